package com.zaldalia.swipecorrection.keyboard;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaldalia.swipecorrection.SoftKeyboard;

import org.robolectric.Robolectric;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs SoftKeyboard on a text field as the system does (BUILD.md): the field in an activity, the
 * service's input view under it. Keys and swipes are touches on the keyboard view.
 */
public class ImeHost {
	/** Field kinds of the start's -Dkeyboard option. */
	public static final String[] KINDS = { "text", "uri", "email", "password", "number", "phone" };
	/**
	 * Same order as KINDS; plain text is multi-line.
	 */
	static final int[] INPUT_TYPES = { InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_CLASS_NUMBER,
			InputType.TYPE_CLASS_PHONE };

	public final Activity activity;
	public final EditText field;
	public final SoftKeyboard ime;
	public final KeyboardView keyboardView;
	public final CandidateView candidates;

	public ImeHost(String kind) {
		// A kind not in KINDS gives index -1 and throws.
		this(INPUT_TYPES[java.util.Arrays.asList(KINDS).indexOf(kind)], EditorInfo.IME_ACTION_UNSPECIFIED);
	}

	public ImeHost(int inputType, int imeOptions) {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		field = new EditText(activity);
		field.setInputType(inputType);
		field.setImeOptions(imeOptions);
		ime = Robolectric.buildService(SoftKeyboard.class).create().get();
		// Child 0 is the candidate bar and child 1 the keyboard; the casts fail if that order
		// changes.
		ViewGroup inputView = (ViewGroup) ime.onCreateInputView();
		candidates = (CandidateView) inputView.getChildAt(0);
		keyboardView = (KeyboardView) inputView.getChildAt(1);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(field);
		// The input view is laid out in the activity so it has the width and height touch scales
		// by.
		root.addView(inputView);
		activity.setContentView(root);
		start();
	}

	/** Starts input on the field (again: as on a new field, reading the settings again). */
	public ImeHost start() {
		// Finishing first makes each start act as on a new field.
		ime.onFinishInputView(true);
		EditorInfo info = new EditorInfo();
		((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
		ime.onStartInputView(info, false);
		idle();
		return this;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public String text() {
		return field.getText().toString();
	}

	public List<String> suggestions() {
		return candidates.getSuggestions();
	}

	Keyboard keyboard() {
		return keyboardView.getKeyboard();
	}

	/** The key of that code, or of that one-character label when code is 0. */
	public Keyboard.Key key(int code, char label) {
		for (Keyboard.Key k : keyboard().getKeys())
			if (code != 0 ? k.codes[0] == code : k.label != null && k.label.length() == 1 && k.label.charAt(0) == label) return k;
		return null;
	}

	boolean shifted() {
		Keyboard.Key shift = ((CustomKeyboard) keyboard()).mShiftKey;
		// Shift counts as on when its text colour or background looks altered, not by a state
		// flag.
		return shift != null && (shift.isKeyTextColorAltered || shift.isKeyBackgroundAltered);
	}

	/** Types the text on the layout shown, shifting for capitals; a character without a key is sent as its code. */
	public ImeHost type(String text) {
		for (char c : text.toCharArray()) {
			// Space and newline are found by code, as their keys may show icons; letters by their
			// lower-case label.
			Keyboard.Key k = c == ' ' ? key(32, c) : c == '\n' ? key(10, c) : key(0, Character.toLowerCase(c));
			if (k == null) {
				ime.onKey(c, new int[] { c });
				continue;
			}
			if (Character.isLetter(c) && ((CustomKeyboard) keyboard()).mShiftKey != null)
				while (shifted() != Character.isUpperCase(c)) press(-1);
			touch(k, 0, 0);
		}
		return this;
	}

	public ImeHost press(int code) {
		touch(key(code, ' '), 0, 0);
		return this;
	}

	/** A drag from the middle of the key by (dx, dy) key widths; 0, 0 is a tap. */
	void touch(Keyboard.Key k, float dx, float dy) {
		// Keyboard units to view pixels, e.g. a total width of 1000 in a 1080-px view gives sx =
		// 1.08.
		float sx = keyboardView.getWidth() / (float) keyboard().mTotalWidth, sy = keyboardView.getHeight() / (float) keyboard().mTotalHeight;
		// A step is a tenth of the view, one key width on a ten-key row.
		float x = (k.x + k.width / 2f) * sx, y = (k.y + k.height / 2f) * sy, step = keyboardView.getWidth() / 10f;
		long t = SystemClock.uptimeMillis();
		keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A move is sent only for drags, so a tap is down and up at one point.
		if (dx != 0 || dy != 0)
			keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx * step, y + dy * step, 0));
		keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx * step, y + dy * step, 0));
		idle();
	}

	/** A swipe "down", "up", "left" or "right" over the middle of the keyboard. */
	public ImeHost swipe(String direction) {
		int i = java.util.Arrays.asList("down", "up", "left", "right").indexOf(direction);
		List<Keyboard.Key> keys = keyboard().getKeys();
		// Horizontal swipes go 1.5 key widths, vertical ones 2.
		touch(keys.get(keys.size() / 2), i < 2 ? 0 : i == 2 ? -1.5f : 1.5f, i == 0 ? 2 : i == 1 ? -2 : 0);
		return this;
	}

	/**
	 * One step of a script: down, up, left, right (swipes), pick<i> (the i-th suggestion), at<n> (the
	 * cursor to n), shift, enter, back, lang, sym (those keys); anything else is typed.
	 */
	public ImeHost step(String step) {
		// Same order as the names: shift -1, enter 10, back -5, lang -2, sym -3.
		int[] codes = { -1, 10, -5, -2, -3 };
		int key = java.util.Arrays.asList("shift", "enter", "back", "lang", "sym").indexOf(step);
		if (key >= 0) press(codes[key]);
		else if (step.matches("down|up|left|right")) swipe(step);
		else if (step.matches("pick\\d+")) ime.onCandidatePicked(Integer.parseInt(step.substring(4)), suggestions().get(Integer.parseInt(step.substring(4))));
		else if (step.matches("at\\d+")) moveCursor(Integer.parseInt(step.substring(2)));
		else type(step);
		idle();
		return this;
	}

	/** A tap in the field: the cursor moves and the system tells the service. */
	public void moveCursor(int pos) {
		int old = field.getSelectionStart();
		field.setSelection(pos);
		// The old cursor is given as both ends of the old selection; the composing span is read
		// from the field's text.
		ime.onUpdateSelection(old, old, pos, pos, BaseInputConnection.getComposingSpanStart(field.getText()),
				BaseInputConnection.getComposingSpanEnd(field.getText()));
	}

	/** Runs the steps of a "|"-separated script and returns the field's text. */
	public String run(String script) {
		// "|" is escaped since split takes a regular expression.
		for (String s : script.split("\\|"))
			step(s);
		return text();
	}
}
