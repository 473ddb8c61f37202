/*
 * Layouts are held in layout pixels, and mScaleX and mScaleY, recomputed from the view width in
 * onMeasure, onDraw and onTouchEvent, map them to view pixels for both drawing and hit-testing in
 * findKey. setKeyboard reads the size and timing settings, and the theme methods fill mTheme.
 * drawKeys paints the main layout and, while mMiniKeyboard is set, the popup on top of it. Touch
 * handling is a state machine over mCurrentKey, mSwiping, mKeyHandled and the popup fields.
 * mLongPressRunnable and mRepeatRunnable are posted on mHandler and removed on swipe, release,
 * cancel, closing and keyboard change, so they fire only for a key still held.
 */
package com.zaldalia.swipecorrection.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.KeyboardTheme;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager.Feature;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.ZaldaliaSound;
import com.zaldalia.swipecorrection.ZaldaliaSound.ZaldaliaSoundEvent;
import com.zaldalia.swipecorrection.dodoltheme.OneDodolFactory;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.SelectSet;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleCycle;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleItem;

/**
 * Draws a Keyboard with the current KeyboardTheme and turns touches into key and swipe events.
 * The layout is scaled to the view's width; key_size scales the height. A press plays the key
 * sound and vibrates; a key is sent when released. Holding a key opens its popup
 * (popupCharacters, or the popupKeyboard layout), sends its only popup character, or else asks
 * the listener (onKeyLongPress; when the listener then answers isLongPressNum() true, the release
 * sends nothing). Repeatable keys repeat while held. A drag of one key width or more is a swipe:
 * horizontal drags call swipeRight/swipeLeft once per key width moved (dragging back calls the
 * other one) until one returns a negative value; a vertical swipe calls swipeDown or swipeUp on
 * release.
 */
public class KeyboardView extends View {

	public interface OnKeyboardActionListener {
		void onPress(int primaryCode);

		void onRelease(int primaryCode);

		void onKey(int primaryCode, int[] keyCodes);

		void onText(CharSequence text);

		void swipeDown();

		void swipeUp();

		int swipeLeft();

		int swipeRight();

		void onKeyLongPress(int keyCode);

		void endComposing();

		boolean isLongPressNum();

		void setLongPressNum(boolean longPressNum);
	}

	/**
	 * State sets handed to key background drawables, so stateful ones draw their own pressed look.
	 */
	private static final int[] STATE_PRESSED = { android.R.attr.state_pressed };
	private static final int[] STATE_NORMAL = {};
	/**
	 * Milliseconds before a repeatable key first repeats; later repeats use mRepeatInterval.
	 */
	private static final int REPEAT_START_DELAY = 400;

	/** The language key names the only enabled language; it is drawn in the small-text colour. */
	public boolean isNamed;

	private Keyboard mKeyboard;
	private OnKeyboardActionListener mListener;
	private KeyboardTheme mTheme;
	/**
	 * mScaleY also carries the key size percentage, so only heights grow or shrink with it.
	 */
	private float mScaleX = 1, mScaleY = 1;
	/**
	 * These defaults apply until setKeyboard reads the settings.
	 */
	private int mKeySize = 100, mLongPressTimeout = 500, mRepeatInterval = 100;
	private boolean mSmallLabel = true;
	private final Handler mHandler = new Handler();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mRect = new Rect();

	private Keyboard.Key mCurrentKey;
	/**
	 * mKeyHandled means a popup, single popup character or repeat has already acted, so the
	 * release sends nothing. mSwipeStopped means the listener returned a negative value and no
	 * more swipe calls are made this gesture.
	 */
	private boolean mKeyHandled, mSwiping, mSwipeStopped;
	private float mDownX, mDownY;
	/**
	 * Signed count of key widths already reported as swipeRight (+) or swipeLeft (-).
	 */
	private int mSwipeSteps;

	/**
	 * Open popup keyboard, its currently pressed key, and its top-left corner in view pixels.
	 */
	private Keyboard mMiniKeyboard;
	private Keyboard.Key mMiniKey;
	private float mMiniX, mMiniY;

	public KeyboardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Shows the keyboard and reads the key size, long-press, repeat and small-label settings. */
	public void setKeyboard(Keyboard keyboard) {
		// Pending timers are dropped so they cannot act on a key of the previous layout.
		mHandler.removeCallbacks(mLongPressRunnable);
		mHandler.removeCallbacks(mRepeatRunnable);
		mMiniKeyboard = null;
		mCurrentKey = null;
		mKeyboard = keyboard;
		Context context = getContext();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		mKeySize = ToggleCycle.getToggleValue(context, R.xml.toggle_key_size, prefInt(pref, Feature.KEY_SIZE));
		// A key size below 50 percent falls back to 100.
		if (mKeySize < 50) mKeySize = 100;
		// The stored setting less one is the position passed to getSelectValue. Results below 100
		// ms, or below 20 ms for the repeat interval, fall back to 500 and 100.
		mLongPressTimeout = SelectSet.getSelectValue(context, R.xml.select_long_press_duration, prefInt(pref, Feature.LONG_PRESS_DURATION) - 1);
		if (mLongPressTimeout < 100) mLongPressTimeout = 500;
		mRepeatInterval = SelectSet.getSelectValue(context, R.xml.select_auto_repeat_speed, prefInt(pref, Feature.AUTO_REPEAT_SPEED) - 1);
		if (mRepeatInterval < 20) mRepeatInterval = 100;
		try {
			mSmallLabel = pref.getBoolean(Feature.SMALL_LABEL.getKey(), true);
		} catch (Exception e) {
		}
		// The key size changes the measured height, so a new layout pass is needed as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	private static int prefInt(SharedPreferences pref, Feature feature) {
		try {
			// getInt throws if the stored value has another type, and then the feature's default
			// is used.
			return pref.getInt(feature.getKey(), (Integer) feature.value);
		} catch (Exception e) {
			return (Integer) feature.value;
		}
	}

	public Keyboard getKeyboard() {
		return mKeyboard;
	}

	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		mListener = listener;
	}

	/** The theme in use (null before one is set); the service themes its CandidateView with it. */
	public KeyboardTheme getTheme() {
		return mTheme;
	}

	/**
	 * Applies the theme the preferences choose: the THEME item of toggle_theme, then the COLOR
	 * item of that theme's colour cycle, whose ref is the theme XML. The "Cogul" item uses the
	 * external theme saved as CogulName.
	 */
	public void initThemesWithManyKeyboard(LatinKeyboard keyboard) {
		Context context = getContext();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		ToggleItem theme = (ToggleItem) ToggleCycle.getToggleCycle(context, R.xml.toggle_theme)
				.mQueue.getNextItem(prefInt(pref, Feature.THEME));
		if (theme == null) return;
		String cogulName = pref.getString("CogulName", null);
		// The built-in colour cycle is used when the theme is not "Cogul", no name is saved, or
		// the external theme cannot be applied.
		if (!"Cogul".equals(theme.mName) || cogulName == null || !applyExternalTheme(ThemeSelect(cogulName))) {
			if (theme.mRef == 0) return;
			ToggleItem color = (ToggleItem) ToggleCycle.getToggleCycle(context, theme.mRef)
					.mQueue.getNextItem(prefInt(pref, Feature.COLOR));
			if (color != null) setThemeId(color.mRef);
		}
		// The given keyboard also gets the new theme's icons.
		if (keyboard != null && mTheme != null) keyboard.setIconTheme(mTheme);
	}

	/** Applies the theme XML (toggle_color_* item ref). */
	public void setThemeId(int themeXmlResId) {
		if (themeXmlResId != 0)
			applyTheme(KeyboardTheme.getCurrentTheme(getContext(), themeXmlResId));
	}

	/** Index of the external theme of that name in OneDodolFactory's list (0 when not found). */
	public int ThemeSelect(String themeName) {
		try {
			// Any failure reads as index 0, the same as a name not found.
			return new OneDodolFactory(getContext()).ThemeSelect(themeName);
		} catch (Exception e) {
			return 0;
		}
	}

	public void setExternalTheme(int index) {
		applyExternalTheme(index);
	}

	/**
	 * Returns false when no theme was applied, so initThemesWithManyKeyboard falls back to
	 * built-in themes.
	 */
	private boolean applyExternalTheme(int index) {
		try {
			KeyboardTheme theme = new OneDodolFactory(getContext()).getZaldaliaByIndex(getContext(), index);
			if (theme == null) return false;
			applyTheme(theme);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Applies external theme index, saves it as CogulName and shows its name and icon in the row. */
	public void setcogultoggleNext(TextView name, ImageView icon, int index) {
		try {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
			// Any exception here leaves the current theme and the row's text and icon as they
			// were.
			KeyboardTheme theme = new OneDodolFactory(getContext()).getZaldaliaByIndex(getContext(), index, editor);
			name.setText(theme.dodol_name);
			icon.setImageDrawable(theme.icon);
			applyTheme(theme);
		} catch (Exception e) {
		}
	}

	/** Uses the theme here and sets its icons on the shown keyboard and every KeyboardType's one. */
	private void applyTheme(KeyboardTheme theme) {
		mTheme = theme;
		// Every cached layout gets the icons, so switching keyboard types keeps the theme.
		for (KeyboardType type : KeyboardType.values())
			if (type.keyboard != null) type.keyboard.setIconTheme(theme);
		if (mKeyboard instanceof CustomKeyboard) ((CustomKeyboard) mKeyboard).setIconTheme(theme);
		invalidate();
	}

	/** Ends the key, popup and swipe in progress and tells the listener to end composing. */
	public void closing() {
		mHandler.removeCallbacks(mLongPressRunnable);
		mHandler.removeCallbacks(mRepeatRunnable);
		mMiniKeyboard = null;
		// The held key gets onRelease before the listener's endComposing.
		releaseCurrentKey();
		if (mListener != null) mListener.endComposing();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Until a layout with keys is set, the view takes no height.
		if (mKeyboard == null || mKeyboard.mTotalWidth == 0) {
			setMeasuredDimension(width, 0);
			return;
		}
		// With no width limit, the layout's own width is used, so the scale is 1.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) width = mKeyboard.mTotalWidth;
		updateScale(width);
		// Example: a layout 1080 wide and 702 high in a 720-pixel view at key size 120 gives
		// mScaleX 0.667, mScaleY 0.8 and a height of 562.
		setMeasuredDimension(width, Math.round(mKeyboard.mTotalHeight * mScaleY));
	}

	private void updateScale(int width) {
		if (mKeyboard != null && mKeyboard.mTotalWidth > 0 && width > 0) {
			mScaleX = (float) width / mKeyboard.mTotalWidth;
			mScaleY = mScaleX * mKeySize / 100;
		}
	}

	private boolean isShifted() {
		// Shift counts as on only for shiftable types whose CustomKeyboard shift key carries
		// either altered flag.
		if (!(mKeyboard instanceof CustomKeyboard) || mKeyboard.type == null || !mKeyboard.type.shiftable) return false;
		Keyboard.Key shift = ((CustomKeyboard) mKeyboard).mShiftKey;
		return shift != null && (shift.isKeyTextColorAltered || shift.isKeyBackgroundAltered);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mKeyboard == null) return;
		updateScale(getWidth());
		if (mTheme != null && mTheme.keyboardBackgroundRef != null) {
			mTheme.keyboardBackgroundRef.setBounds(0, 0, getWidth(), getHeight());
			mTheme.keyboardBackgroundRef.draw(canvas);
		} else if (mTheme != null) {
			canvas.drawColor(mTheme.keyboardBackgroundColor);
		}
		boolean shifted = isShifted();
		drawKeys(canvas, mKeyboard, 0, 0, shifted);
		if (mMiniKeyboard != null) {
			// A translucent black layer dims the keyboard behind the popup.
			mPaint.setColor(0xA0000000);
			canvas.drawRect(mMiniX, mMiniY, mMiniX + mMiniKeyboard.mTotalWidth * mScaleX,
					mMiniY + mMiniKeyboard.mTotalHeight * mScaleY, mPaint);
			drawKeys(canvas, mMiniKeyboard, mMiniX, mMiniY, shifted);
		}
	}

	private void drawKeys(Canvas canvas, Keyboard keyboard, float left, float top, boolean shifted) {
		KeyboardTheme theme = mTheme;
		// A 2 dp inset on every side leaves visible gaps between neighbouring keys.
		int inset = Math.round(2 * getResources().getDisplayMetrics().density);
		int index = 0;
		for (Keyboard.Key key : keyboard.mKeys) {
			mRect.set(Math.round(left + key.x * mScaleX) + inset, Math.round(top + key.y * mScaleY) + inset,
					Math.round(left + (key.x + key.width) * mScaleX) - inset,
					Math.round(top + (key.y + key.height) * mScaleY) - inset);
			// Number-row keys all use block 0 and do not advance the count, so the other keys get
			// the same block indexes with or without the number row.
			int blockIndex = key.isUpperKey ? 0 : index++;
			Drawable background = null;
			if (theme != null) {
				// The caps-lock background comes first, and keyboards without a type use the plain
				// key background.
				if (key.isKeyBackgroundAltered && theme.keyBackgroundAltShift != null)
					background = theme.keyBackgroundAltShift;
				else
					background = keyboard.type == null ? theme.keyBackground : theme.getBlock(blockIndex, keyboard, key);
			}
			if (background != null) {
				background.setState(key.pressed ? STATE_PRESSED : STATE_NORMAL);
				background.setBounds(mRect);
				background.draw(canvas);
			} else {
				mPaint.setColor(Color.LTGRAY);
				canvas.drawRect(mRect, mPaint);
			}
			// The grey shade is drawn only when the background cannot show the pressed state
			// itself.
			if (key.pressed && (background == null || !background.isStateful())) {
				mPaint.setColor(0x40000000);
				canvas.drawRect(mRect, mPaint);
			}
			int code = key.codes[0];
			// Checked in order: number row, space (32), enter (10), the language key (-2) when
			// isNamed, then the alt colour when exactly one of modifier and altered is true. So an
			// altered modifier key goes back to keyTextColor.
			int color = theme == null ? Color.BLACK
					: key.isUpperKey ? theme.upperKeyTextColor
					: code == 32 ? theme.spaceKeyTextColor
					: code == 10 ? theme.enterKeyTextColor
					: isNamed && code == -2 ? theme.smallKeyTextColor
					: key.isDarkBackground != key.isKeyTextColorAltered ? theme.AltKeyTextColor : theme.keyTextColor;
			if (key.label != null) {
				String label = key.label.toString();
				// Only one-character labels are upper-cased while shifted; longer labels stay as
				// they are.
				if (shifted && label.length() == 1) label = label.toUpperCase();
				int size = theme == null ? 0 : key.isUpperKey ? theme.upperKeyTextSize
						: label.length() <= 2 ? theme.normalKeyTextSize : theme.labelKeyTextSize;
				// A theme size of 0, or no theme, gives half the key's drawn height.
				mPaint.setTextSize(size > 0 ? size : mRect.height() / 2);
				boolean hangul = label.length() > 0
						&& Character.UnicodeScript.of(label.codePointAt(0)) == Character.UnicodeScript.HANGUL;
				mPaint.setTypeface(theme == null ? Typeface.DEFAULT_BOLD : hangul ? theme.koreanFont : theme.alphaFont);
				mPaint.setColor(color);
				// Subtracting half of ascent plus descent centres the glyphs vertically on the
				// key's centre.
				canvas.drawText(label, mRect.exactCenterX(), mRect.exactCenterY() - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
			} else if (key.icon != null) {
				Drawable icon = key.icon;
				int iconWidth = Math.max(1, icon.getIntrinsicWidth()), iconHeight = Math.max(1, icon.getIntrinsicHeight());
				// The icon is fitted into half the key's width and height, keeping its aspect
				// ratio. Example: a 100×80 key and a 40×40 icon give f = min(1.25, 1.0) = 1, so
				// the icon is drawn 40×40.
				float f = Math.min(mRect.width() * 0.5f / iconWidth, mRect.height() * 0.5f / iconHeight);
				int w = Math.round(iconWidth * f / 2), h = Math.round(iconHeight * f / 2);
				icon.setBounds(mRect.centerX() - w, mRect.centerY() - h, mRect.centerX() + w, mRect.centerY() + h);
				// The tint is cleared after drawing, so the same drawable draws untinted
				// elsewhere.
				if (key.isKeyTextColorAltered) icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
				icon.draw(canvas);
				if (key.isKeyTextColorAltered) icon.clearColorFilter();
			}
			CharSequence small = key.popupCharacters;
			// The hint is shown only when the first popup character is a digit, and only that
			// character is drawn, in the key's top-right corner.
			if (mSmallLabel && theme != null && small != null && small.length() > 0 && Character.isDigit(small.charAt(0))) {
				mPaint.setTextSize(theme.smallKeyTextSize);
				mPaint.setColor(theme.smallKeyTextColor);
				canvas.drawText(small, 0, 1, mRect.right - theme.smallKeyTextSize, mRect.top + theme.smallKeyTextSize + inset, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mKeyboard == null) return false;
		updateScale(getWidth());
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// While a popup is open, a touch picks inside it; a touch that hits no popup key
			// closes it without pressing a main key.
			if (mMiniKeyboard != null) {
				selectMiniKey(x, y);
				if (mMiniKey == null) mMiniKeyboard = null;
				break;
			}
			mDownX = x;
			mDownY = y;
			mKeyHandled = mSwiping = mSwipeStopped = false;
			mSwipeSteps = 0;
			// Passing nearest means a touch in a gap still presses the closest key.
			mCurrentKey = findKey(mKeyboard, x, y, true);
			if (mCurrentKey != null) {
				int code = mCurrentKey.codes[0];
				mCurrentKey.pressed = true;
				try {
					// A failure of sound or vibration is ignored, so the press still goes ahead.
					ZaldaliaSound.getInstance().playSound(code == 32 ? ZaldaliaSoundEvent.SPACE : ZaldaliaSoundEvent.TYPED);
					ZaldaliaSound.getInstance().vibrate();
				} catch (Exception e) {
				}
				if (mListener != null) mListener.onPress(code);
				// Repeatable keys never get a long-press action.
				if (mCurrentKey.repeatable)
					mHandler.postDelayed(mRepeatRunnable, REPEAT_START_DELAY);
				else
					mHandler.postDelayed(mLongPressRunnable, mLongPressTimeout);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMiniKeyboard != null) {
				selectMiniKey(x, y);
				break;
			}
			// The swipe threshold is a tenth of the view width, the width of a default key.
			float dx = x - mDownX, dy = y - mDownY, step = getWidth() / 10f;
			// Crossing the threshold on either axis cancels both timers and unpresses the key, so
			// the release will not send it.
			if (!mSwiping && Math.max(Math.abs(dx), Math.abs(dy)) >= step) {
				mSwiping = true;
				mHandler.removeCallbacks(mLongPressRunnable);
				mHandler.removeCallbacks(mRepeatRunnable);
				if (mCurrentKey != null) mCurrentKey.pressed = false;
			}
			if (mSwiping && mListener != null && Math.abs(dx) > Math.abs(dy)) {
				// The cast truncates toward zero. With a step of 72, dx = -150 gives -2, so
				// swipeLeft is called twice; moving back to dx = -80 gives -1, so swipeRight is
				// called once.
				int steps = (int) (dx / step);
				while (steps != mSwipeSteps && !mSwipeStopped) {
					boolean left = steps < mSwipeSteps;
					mSwipeSteps += left ? -1 : 1;
					if ((left ? mListener.swipeLeft() : mListener.swipeRight()) < 0) mSwipeStopped = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mHandler.removeCallbacks(mLongPressRunnable);
			mHandler.removeCallbacks(mRepeatRunnable);
			if (mMiniKeyboard != null) {
				selectMiniKey(x, y);
				if (mMiniKey != null) {
					Keyboard.Key key = mMiniKey;
					mMiniKeyboard = null;
					mMiniKey = null;
					sendKey(key);
				}
			} else if (mSwiping) {
				// A vertical swipe is reported only if no horizontal steps were sent and the
				// finger moved more vertically than horizontally by the time it lifted.
				if (mListener != null && mSwipeSteps == 0 && Math.abs(y - mDownY) > Math.abs(x - mDownX)) {
					if (y > mDownY)
						mListener.swipeDown();
					else
						mListener.swipeUp();
				}
			} else if (mCurrentKey != null && !mKeyHandled && mListener != null) {
				// When the listener flagged its own long-press handling, this release is swallowed
				// and the flag is reset for the next key.
				if (mListener.isLongPressNum())
					mListener.setLongPressNum(false);
				else
					sendKey(mCurrentKey);
			}
			// Every path ends the press here, so onRelease follows the earlier onPress.
			releaseCurrentKey();
			break;
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(mLongPressRunnable);
			mHandler.removeCallbacks(mRepeatRunnable);
			mMiniKeyboard = null;
			releaseCurrentKey();
			break;
		}
		invalidate();
		return true;
	}

	private void releaseCurrentKey() {
		// Does nothing when no key is held, for example after a popup touch.
		if (mCurrentKey == null) return;
		mCurrentKey.pressed = false;
		if (mListener != null) mListener.onRelease(mCurrentKey.codes[0]);
		mCurrentKey = null;
	}

	private void sendKey(Keyboard.Key key) {
		if (mListener == null) return;
		// Keys with output text go to onText; others send their first code along with the whole
		// codes array.
		if (key.text != null)
			mListener.onText(key.text);
		else
			mListener.onKey(key.codes[0], key.codes);
	}

	/** The key at view point (x, y), or with nearest the closest key when none is under it. */
	private Keyboard.Key findKey(Keyboard keyboard, float x, float y, boolean nearest) {
		// The view point is turned into layout pixels. The first key that contains it wins at
		// once; otherwise, with nearest, the key whose centre is closest is returned, and without
		// it the result is null.
		float kx = x / mScaleX, ky = y / mScaleY, best = Float.MAX_VALUE;
		Keyboard.Key found = null;
		for (Keyboard.Key key : keyboard.mKeys) {
			if (kx >= key.x && kx < key.x + key.width && ky >= key.y && ky < key.y + key.height) return key;
			float dx = key.x + key.width / 2f - kx, dy = key.y + key.height / 2f - ky;
			if (nearest && dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				found = key;
			}
		}
		return found;
	}

	private void selectMiniKey(float x, float y) {
		// Coordinates are taken relative to the popup's corner, and nearest is off, so a touch
		// outside every popup key selects nothing.
		Keyboard.Key key = findKey(mMiniKeyboard, x - mMiniX, y - mMiniY, false);
		if (mMiniKey != null) mMiniKey.pressed = false;
		mMiniKey = key;
		if (key != null) key.pressed = true;
	}

	/** Opens the key's popup over the keyboard, or sends its single popup character. */
	private boolean openPopup(Keyboard.Key key) {
		CharSequence chars = key.popupCharacters;
		Keyboard mini;
		// A single popup character is typed at once instead of opening a popup.
		if (chars != null && chars.length() == 1) {
			if (mListener != null) mListener.onKey(chars.charAt(0), new int[] { chars.charAt(0) });
			return true;
		} else if (chars != null && chars.length() > 1) {
			// The popup template is the key's own popupResId, then the layout type's popup layout,
			// then the English QWERTY popup.
			int template = key.popupResId;
			if (template == 0)
				template = mKeyboard.type != null && mKeyboard.type.xmlPopLayoutResID > 0
						? mKeyboard.type.xmlPopLayoutResID : R.xml.zaldalia_english_qwerty_pop;
			mini = new Keyboard(getContext(), template, chars, -1, 0);
		} else if (key.popupResId != 0) {
			mini = new Keyboard(getContext(), key.popupResId);
		} else {
			return false;
		}
		// Copying the type makes drawKeys use the layout's key backgrounds for the popup.
		mini.type = mKeyboard.type;
		float w = mini.mTotalWidth * mScaleX, h = mini.mTotalHeight * mScaleY;
		// The popup is centred over the key, kept inside the view's width, and placed just above
		// the key with its top not above 0. Example: a key centred at 360 and a popup 300 wide in
		// a 720 view give x = 210.
		mMiniX = Math.max(0, Math.min(getWidth() - w, (key.x + key.width / 2f) * mScaleX - w / 2));
		mMiniY = Math.max(0, key.y * mScaleY - h);
		mMiniKeyboard = mini;
		mMiniKey = null;
		return true;
	}

	private final Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			Keyboard.Key key = mCurrentKey;
			// Once a swipe has started, a long press does nothing.
			if (key == null || mSwiping) return;
			// If no popup opens, the listener's onKeyLongPress runs instead and the release can
			// still send the key unless isLongPressNum() is true.
			if (key.isLongPressable && openPopup(key))
				mKeyHandled = true;
			else if (mListener != null)
				mListener.onKeyLongPress(key.codes[0]);
			invalidate();
		}
	};

	private final Runnable mRepeatRunnable = new Runnable() {
		@Override
		public void run() {
			if (mCurrentKey == null || mSwiping) return;
			// Marking the key handled keeps the release from sending it once more. The runnable
			// reposts itself until release, cancel, a swipe or a keyboard change removes it.
			mKeyHandled = true;
			sendKey(mCurrentKey);
			mHandler.postDelayed(this, mRepeatInterval);
		}
	};
}
