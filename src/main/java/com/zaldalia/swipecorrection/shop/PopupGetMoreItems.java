package com.zaldalia.swipecorrection.shop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.tutorial.TutorialUtils;

/**
 * Dialog-style activity offering to open the com.cogul.planet app, or its market page when it is
 * not installed.
 */
public class PopupGetMoreItems extends Activity {
	
	// 상단타이틀 TextView - 테두리선 있는
	private TextView mTitleView;
	// 이미지 ImageView - 테두리선 있는
	private ImageView mImageView;
	// 본문 내용 TextView
	private TextView mContentView;
	// 확인 버튼
	private Button mBtnConfirm;
	// 취소 버튼
	private Button mBtnCancel;	
	// popupLayout
	private LinearLayout popupLayout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Popup 화면의 크기에 맞게 실행가능한 window 파라미터를 설정
		WindowManager.LayoutParams winLayoutParams = new WindowManager.LayoutParams();
		// FLAG_DIM_BEHIND dims what lies behind; dimAmount below sets how strong the dimming is.
		winLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		winLayoutParams.dimAmount = 0.75f;		// 화면 어둡기 75%
		getWindow().setAttributes(winLayoutParams);	// 어플리케이션 window에 설정값 적용
					
		setContentView(R.layout.shop_popup_get_more_items);
		
		popupLayout = (LinearLayout) findViewById(R.id.popupLayout);
		mTitleView = (TextView) findViewById(R.id.tvTitle);
		mImageView = (ImageView) findViewById(R.id.ivIcon);
		mContentView = (TextView) findViewById(R.id.tvContent);
		mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
		mBtnCancel = (Button) findViewById(R.id.btnCancel);
		
		mTitleView.setTypeface(TutorialUtils.getTypeface(true));	// 타이틀 Typeface
		mImageView.setImageDrawable(getResources().getDrawable(R.drawable.logo_cogul)); // 로고 이미지
		mContentView.setTypeface(TutorialUtils.getTypeface(false));	// 컨텐츠 Typeface
		mBtnConfirm.setTypeface(TutorialUtils.getTypeface(false));	// 확인버튼 Typeface
		mBtnCancel.setTypeface(TutorialUtils.getTypeface(false));	// 취소버튼 Typeface
		
		mBtnConfirm.setOnClickListener(mConfirmListener);
		// Cancel and a tap on the dimmed area share one listener that only closes the popup.
		mBtnCancel.setOnClickListener(mOutsideClickListener);
		
		findViewById(R.id.dimmedArea).setOnClickListener(mOutsideClickListener);
		// Without this, taps inside the popup would fall through to the dimmed area behind it and
		// close the popup.
		popupLayout.setClickable(true);		// popupLayout 클릭이 바깥 영역으로 전달되지 않도록 설정

	}
	
	/**
	 * 확인을 눌러 쿠걸 어플리케이션을 실행하고, 설치되어 있지 않으면 마켓 페이지를 연다.
	 */
	private View.OnClickListener mConfirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Returns null when the package has no launchable activity, which is taken to mean the
			// app is not installed.
			Intent intent = getPackageManager().getLaunchIntentForPackage("com.cogul.planet");
			if(intent == null) {
				Uri uri = Uri.parse("market://details?id=com.cogul.planet");
				intent = new Intent(Intent.ACTION_VIEW, uri);
				// The market intent is given NEW_TASK so the store opens in its own task instead
				// of on top of this popup.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(intent);
			finish();
		}
	};

	/**
	 * 취소를 눌러 액티비티를 종료한다.
	 */
	private View.OnClickListener mOutsideClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
