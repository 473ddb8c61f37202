/*
 * A CandidateView subclass that adds nothing, built from a Context only.
 */
package com.zaldalia.swipecorrection.settings;

import android.content.Context;

import com.zaldalia.swipecorrection.keyboard.CandidateView;

public class DummyCandidateView extends CandidateView{

	public DummyCandidateView(Context context) {
		super(context);
	}
}
