/*
 * Holds five strings that travel through a Bundle as a Parcel.
 */
package com.zaldalia.swipecorrection.shop;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An artist row of the shop's artist tab, passed to it in the arguments Bundle.
 */
public class Artist implements Parcelable {

	public String name;
	public String description;
	public String position;
	public String urlImage;
	public String urlIcon;

	/**
	 * Fields are read in the same order writeToParcel writes them, and the two must stay in step;
	 * otherwise values land in the wrong fields. A null string comes back as null.
	 */
	public Artist(Parcel in) {
		name = in.readString();
		description = in.readString();
		position = in.readString();
		urlImage = in.readString();
		urlIcon = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(position);
		dest.writeString(urlImage);
		dest.writeString(urlIcon);
	}

	public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
		public Artist createFromParcel(Parcel in) {
			return new Artist(in);
		}

		public Artist[] newArray(int size) {
			return new Artist[size];
		}
	};
}
