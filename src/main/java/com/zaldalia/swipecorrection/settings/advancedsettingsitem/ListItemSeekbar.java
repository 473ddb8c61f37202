/*
 * Renders a settings row whose slider sets a level for its preference key and whose check icon
 * turns the slider on or off, keeping both in one stored integer. initSetting splits that integer
 * into the enabled flag and the level, then installs one of two change listeners: an active one
 * that follows the thumb, or one that pins it in place. A timer task on a background thread reads
 * mValue and the drag flags every 200 ms to preview the current level as a vibration or a sound.
 */
package com.zaldalia.swipecorrection.settings.advancedsettingsitem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldalia.swipecorrection.ZaldaliaSound;
import com.zaldalia.swipecorrection.R;

import java.util.Timer;
import java.util.TimerTask;

public class ListItemSeekbar extends AbstractListItemView {

	public TextView mName;
	public ImageView mCheckIcon;
	public SeekBar mseekBar;

	private boolean isCheckable;
	/**
	 * Level equal to slider progress plus 9; while disabled, Stopseek adds 100, so a disabled
	 * level of 50 is held and stored as 150.
	 */
	protected int mValue;
	public LinearLayout Backseek;

	private static Drawable checked;
	private static Drawable unChecked;

	boolean isDragging = false;
	boolean isPreviewing = false;
	Timer timer;

	// Periodically previews the current vibration strength or sound volume while the user drags
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// isDragging is true while a drag is live; isPreviewing keeps one more tick after the drag
			// ends so the final value is previewed once before the timer goes quiet.
			if (isDragging || isPreviewing) {
				if (!isDragging)
					isPreviewing = false;
				if (mSettingItem.key.equals("vibration_power")) {
					Vibrator vib = (Vibrator) mContext
							.getSystemService(Context.VIBRATOR_SERVICE);
					// Duration grows with the square of the level: a level of 50 vibrates for
					// 50*50/100 = 25 ms, while a level of 9 gives 0 ms by integer division.
					vib.vibrate(mValue * mValue / 100);
				} else if (mSettingItem.key.equals("sound_volume")) {
					// Subtracting 9 passes the raw slider progress as the volume before playing
					// the typing sound at it.
					ZaldaliaSound.getInstance().setSoundVolume(mValue - 9);

					ZaldaliaSound.getInstance().playSound(
							ZaldaliaSound.ZaldaliaSoundEvent.TYPED);

				}
			}
		}
	};

	public ListItemSeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListItemSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListItemSeekbar(Context context) {
		super(context);
	}

	@Override
	public void setAllTextViewFont() {
		setZaldaliaFont(mName);
	}

	@Override
	protected void initView(Context context) {
		super.initView(context);
	}

	/**
	 * Enables the slider by dropping any +100 disabled marker, saving the bare level, and swapping
	 * in the active listener and the normal drawables.
	 */
	public void Startseek() {
		Backseek.setBackgroundColor(Color.rgb(255, 255, 255));
		// For 150 this gives 50, and an already bare 50 stays 50.
		mValue = (mValue - 1) % 100 + 1;
		setPreference(mSettingItem.key, mValue);
		mseekBar.setOnSeekBarChangeListener(onSeekBar);
		mseekBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(),
				R.drawable.progress_horizontal_custom, null));
		mseekBar.setThumb(ResourcesCompat.getDrawable(getResources(),
				R.drawable.seek_thumb_custom, null));
	}

	/**
	 * Disables the slider by saving the level plus 100 and installing the listener that snaps any
	 * movement back.
	 */
	public void Stopseek() {
		Backseek.setBackgroundColor(Color.rgb(207, 207, 207));
		mValue += 100;
		setPreference(mSettingItem.key, mValue);
		mseekBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(),
				R.drawable.progress_horizontal_custom2, null));
		mseekBar.setThumb(ResourcesCompat.getDrawable(getResources(),
				R.drawable.seek_thumb_custom2, null));
		mseekBar.setOnSeekBarChangeListener(offSeekBar);
	}

	@Override
	public void initSetting() {
		timer = new Timer();
		// Runs on a background thread every 200 ms until the row leaves the window.
		timer.schedule(timerTask, 0, 200);
		Backseek = (LinearLayout) findViewById(R.id.back_seek);
		if (checked == null)
			checked = ResourcesCompat.getDrawable(getResources(),
					R.drawable.btn_checkbox_sel, null);
		if (unChecked == null)
			unChecked = ResourcesCompat.getDrawable(getResources(),
					R.drawable.btn_checkbox_nor, null);

		mValue = getPreference(mSettingItem.key, (Integer) mSettingItem.defValue);
		// Must be read before the modulo below, which erases the disabled marker; 100 itself stays
		// 100.
		isCheckable = mValue <= 100;
		mValue = (mValue - 1) % 100 + 1;
		// Progress is the level minus 9, the inverse of the mapping in onSeekBar.
		mseekBar.setProgress(mValue - 9);
		mCheckIcon.setOnTouchListener(onCheckTouch);

		if (isCheckable)
			Startseek();
		else
			Stopseek();

		mCheckIcon.setImageDrawable(isCheckable ? checked : unChecked);
	}

	/**
	 * Used while disabled: every change resets the progress from the stored value so the thumb
	 * does not follow the user, and isDragging stays false so the timer starts no preview.
	 */
	private SeekBar.OnSeekBarChangeListener offSeekBar = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
			mseekBar.setProgress((mValue - 1) % 100 + 1);
			isDragging = false;
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			isDragging = false;
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// mValue carries +100 here, and the modulo recovers the level: 150 gives 50, which is
			// progress 41.
			mseekBar.setProgress((mValue - 1) % 100 + 1 - 9);
			isDragging = false;
		}
	};

	/**
	 * Used while enabled: the thumb position is copied into mValue on each step, but the value is
	 * saved only when the drag ends.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBar = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
			// Saving here writes once per drag instead of on every progress step.
			setPreference(mSettingItem.key, mValue);
			isDragging = false;
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			isDragging = true;
			isPreviewing = true;
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress 41 gives level 50, and progress 0 gives 9.
			mValue = progress + 9;
			// At zero progress the thumb shows the same drawable as the disabled state.
			if (progress == 0) {
				mseekBar.setThumb(ResourcesCompat.getDrawable(getResources(),
						R.drawable.seek_thumb_custom2, null));
			} else {
				mseekBar.setThumb(ResourcesCompat.getDrawable(getResources(),
						R.drawable.seek_thumb_custom, null));
			}
		}
	};

	private View.OnTouchListener onCheckTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Flips between enabled and disabled and rewrites the stored value through Startseek
			// or Stopseek.
			isCheckable = !isCheckable;

			if (!isCheckable) {
				Stopseek();
				// Ends a live preview cut off by disabling; a set isPreviewing still allows one
				// more tick.
				isDragging = false;
			} else
				Startseek();

			mCheckIcon.setImageDrawable(isCheckable ? checked : unChecked);

			return false;
		}
	};

	@Override
	public void doClick() {
		super.doClick();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the background timer started in initSetting; without this, the task keeps running
		// after the row is gone.
		timer.cancel();
	}

	@Override
	public void recycle() {
	}
}
