/*
 * Holds the details of one shop item and can be built in two ways: from a JSON object, where
 * numeric fields arrive as strings and the price is turned into display text using a currency
 * rate, or from a Parcel. writeToParcel and readFromParcel must read and write the same fields in
 * the same order, because a parcel carries values by position only, not by name.
 */
package com.zaldalia.swipecorrection.shop;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zaldalia.swipecorrection.general.ZaldaliaApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingItem implements Parcelable {
	
	
	// 아이템에 대한 정보
	public int id;
	public String title;
	public String provider;
	public String artist;
	public String description;
	public String price;
	public int type;
	public int category;
	public String urlIcon;
	public String urlImage;
	public String urlFile;

	
    public ShoppingItem(){      
    }
    
    /**
     * ShopingItem 생성자를 정의한다.
     * @param in
     */
    public ShoppingItem(Parcel in){
    	// This relies on readFromParcel reading fields in the exact order that writeToParcel wrote
    	// them.
    	readFromParcel(in);        
    }
    
    /**
     * JSONObject형태의 결과물을 이용해 ShopingItem 생성자를 정의한다.
     * @param jsonObject
     */
    public ShoppingItem(JSONObject jsonObject, double currencyRate) throws JSONException {
    	try{
			// id, type and category are read as strings and parsed, so a value that is not numeric
			// throws NumberFormatException, which the catch below does not handle.
			id = Integer.parseInt(jsonObject.getString("id"));
			title = jsonObject.getString("title");
			provider = jsonObject.getString("provider");
			artist = jsonObject.getString("artist");
			description = jsonObject.getString("description");
			// price is kept as formatted text, not as a number, so it cannot be used for
			// arithmetic later; the raw integer and currencyRate are both passed to getPriceText.
			price = ZaldaliaApplication.getInstance().getPriceText(	// currencyRate 적용
					Integer.parseInt(jsonObject.getString("price")), currencyRate);
			type = Integer.parseInt(jsonObject.getString("type"));
			category = Integer.parseInt(jsonObject.getString("category"));
			urlIcon = jsonObject.getString("icon"); 
			urlImage = jsonObject.getString("image"); 
			urlFile = jsonObject.getString("file"); 
			
			Log.d("ShopDebug", "urlFile : " + urlFile);
			
    	} catch (JSONException e){
    		// The exception is rethrown unchanged, so a missing key aborts construction and the
    		// caller receives the original JSONException.
    		throw e;
    	}
    }      

	@Override 
	public int describeContents() {
		return 0;
	}
  
    @Override
	public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it in readFromParcel at the same
        // position.
        dest.writeInt(id);
    	dest.writeString(title);
    	dest.writeString(provider);
    	dest.writeString(artist);
    	dest.writeString(description);
    	dest.writeString(price);
    	dest.writeInt(type);
    	dest.writeInt(category);
    	dest.writeString(urlIcon);
    	dest.writeString(urlImage);
    	dest.writeString(urlFile);
    }     
    
    private void readFromParcel(Parcel in){
        id = in.readInt();
    	title = in.readString();
    	provider = in.readString();
    	artist = in.readString();
    	description = in.readString();
    	price = in.readString();
    	type = in.readInt();
    	category = in.readInt();
    	urlIcon = in.readString();
    	urlImage = in.readString();
    	urlFile = in.readString();
    }
       
    /**
     * Android uses this to rebuild items from a parcel, for example when the ITEMLIST argument
     * list is restored.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ShoppingItem createFromParcel(Parcel in) {
            return new ShoppingItem(in);   
        }
  
        public ShoppingItem[] newArray(int size) {
            return new ShoppingItem[size];
        }  
    };
    
};
