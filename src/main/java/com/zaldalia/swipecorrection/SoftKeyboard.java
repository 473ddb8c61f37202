package com.zaldalia.swipecorrection;

import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.LinearLayout;

import com.zaldalia.swipecorrection.SettingManager.Feature;
import com.zaldalia.swipecorrection.SettingManager.Function;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.SettingManager.Language;
import com.zaldalia.swipecorrection.database.DBAdapter;
import com.zaldalia.swipecorrection.keyboard.CandidateView;
import com.zaldalia.swipecorrection.keyboard.CustomKeyboard;
import com.zaldalia.swipecorrection.keyboard.EmojiKeyboardView;
import com.zaldalia.swipecorrection.keyboard.KeyboardView;
import com.zaldalia.swipecorrection.keyboard.LatinKeyboard;
import com.zaldalia.swipecorrection.keyboard.PopupManage;
import com.zaldalia.swipecorrection.keyboard.ZaldaliaCorrection;
import com.zaldalia.swipecorrection.keyboard.ZaldaliaEngine;
import com.zaldalia.swipecorrection.keyboard.symbols.SymbolKeyboardView;
import com.zaldalia.swipecorrection.utils.CircularQueue;
import com.zaldalia.swipecorrection.utils.Utils;

import java.util.Locale;

/**
 * The input method: a suggestion strip over the keyboard view. The word being typed is the
 * editor's composing text; it ends at any key that is not a letter, where it is learned or
 * replaced by its shortcut phrase. Swipes go to ZaldaliaEngine: down corrects or pastes, up undoes
 * or deletes, sideways moves the word or repeats its last letter.
 */
public class SoftKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener,
		CandidateView.OnCandidatePickListener, Composer.OnComposingListener {

	private SharedPreferences mPref;
	private DBAdapter mDBAdapter;
	private ZaldaliaEngine mEngine;
	private AutoCompletion mAutoCompletion;
	private ShortcutManager mShortcutManager;
	private PopupManage mPopup;
	private KeyboardView mInputView;
	private CandidateView mCandidateView;
	/** The panels of key -7 (tapped: symbols, held: emoji), made when first opened, in the input view. */
	private SymbolKeyboardView mSymbolPanel;
	private EmojiKeyboardView mEmojiPanel;
	private boolean mLongPressNum;
	/** Enabled languages, in the order the language key steps through them. */
	private CircularQueue mLangs = new CircularQueue();
	private StringBuilder mComposing = new StringBuilder();
	/** Korean key letters of the composing word; the engine keeps it with mComposing. */
	private StringBuilder mComposingHangul = new StringBuilder();
	private HangulComposer mHangul = new HangulComposer(this);
	/** The layout on screen, and the field's letters layout (a language's, URI, EMAIL, PASSWORD or NUMBER). */
	private KeyboardType mCurType, mLetterType;
	private int mShiftState = CustomKeyboard.NOT_SHIFTED;
	private boolean mAutoCap, mShortcut, mSwipeCorrection;

	/**
	 * Bound to the main looper, so the popup and the shake run on the UI thread whichever thread
	 * sends the message.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 1818: the corrected word; 1817 failed, 1820 one letter, 1821 nothing to move over, 1822 not editable
			if (msg.what == 1818) {
				if (mPopup != null) mPopup.ShowPopup((String) msg.obj);
			} else if (mInputView != null) {
				Animation shake = new TranslateAnimation(0, 10, 0, 0);
				// CycleInterpolator(3) swings the 10 px offset back and forth three times within
				// the 300 ms.
				shake.setDuration(300);
				shake.setInterpolator(new CycleInterpolator(3));
				mInputView.startAnimation(shake);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		mDBAdapter = DBAdapter.getInstance(this);
		SettingManager.getManager(this);
		// Made for their side effect; ZaldaliaSound is reached later only through getInstance().
		new ZaldaliaSound(this);
		new ZaldaliaCorrection(this);
		mEngine = new ZaldaliaEngine(mHandler);
		// One keyboard per type, built once and reused; setKeyboardType only reloads it. DEFAULT
		// gets none.
		for (KeyboardType type : KeyboardType.values())
			if (type != KeyboardType.DEFAULT) type.keyboard = new LatinKeyboard(this, type.xmlLayoutResID);
		// Starts in English; setKeyboardType switches it to the letters' language.
		mAutoCompletion = AutoCompletion.getAutoCompletion(this, KeyboardType.EN_QWERTY);
		mShortcutManager = ShortcutManager.getManager(this);
	}

	@Override
	public View onCreateInputView() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mCandidateView = new CandidateView(this);
		mCandidateView.setOnCandidatePickListener(this);
		mInputView = new KeyboardView(this, null);
		mInputView.setOnKeyboardActionListener(this);
		layout.addView(mCandidateView);
		layout.addView(mInputView);
		mPopup = new PopupManage(this, mInputView);
		return layout;
	}

	/** Reads the settings again, so what was changed in the settings screens counts from this field on. */
	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		// A new field starts with no composing word, so neither mirror may carry over.
		mComposing.setLength(0);
		mComposingHangul.setLength(0);
		ZaldaliaSound.getInstance().reset();
		ZaldaliaSound.getInstance().initSoundPool(false);
		mLangs.clear();
		for (Language lang : Language.values()) {
			KeyboardType type = SettingManager.mKeyboardTypeMap.get(mPref.getString(lang.getCurKeyboardTypeKey(), ""));
			// A saved layout counts only if it belongs to that language; otherwise curType stays
			// as it was.
			if (type != null && type.language == lang) lang.curType = type;
			if (mPref.getBoolean(lang.getEnabledKey(), lang.enabled)) mLangs.addItem(lang);
		}
		KeyboardType last = SettingManager.mKeyboardTypeMap.get(mPref.getString(SettingManager.PREFKEY_CUR_LANGUAGE_KEYBOARD_TYPE, ""));
		// The language of the last chosen layout. When it is not enabled or none was saved, the
		// cursor is negative and the first enabled language is taken.
		mLangs.setCursor(last == null ? null : last.language);
		if (mLangs.getCursor() < 0) mLangs.setCursor(0);
		// With no language enabled, the letters are English.
		Language lang = mLangs.getSize() == 0 ? Language.ENGLISH : (Language) mLangs.getCurrentItem();
		int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
		int inputClass = info.inputType & InputType.TYPE_MASK_CLASS;
		// The class is checked first because the variation bits mean other things for number
		// classes than for text.
		if (inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE || inputClass == InputType.TYPE_CLASS_DATETIME)
			mLetterType = KeyboardType.NUMBER;
		else if (variation == InputType.TYPE_TEXT_VARIATION_URI)
			mLetterType = KeyboardType.URI;
		else if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)
			mLetterType = KeyboardType.EMAIL;
		else if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				|| variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
			mLetterType = KeyboardType.PASSWORD;
		else
			mLetterType = lang.curType;

		mEngine.enableAutoPeriod(on(SettingManager.getPrefValue(Feature.SPACE_TWICE_TO_PERIOD)));
		mEngine.enableDelete(on(SettingManager.getPrefValue(Function.WORD_DELETION)));
		mEngine.enableCutAndPaste(on(SettingManager.getPrefValue(Function.CUT_PASTE)));
		mEngine.enableContinuousInput(on(SettingManager.getPrefValue(Function.TEXT_REPETITION)));
		mEngine.enableEasyBracketInput(on(SettingManager.getPrefValue(Function.INTO_BRACKETS)));
		mEngine.enableCorrectSimilarWord(on(SettingManager.getPrefValue(Function.COORDINATE_TERMS_REPLACEMENT)));
		mEngine.enableMoveWord(on(SettingManager.getPrefValue(Function.WORD_INSERTION)));
		mEngine.enableMidCorrect(on(SettingManager.getPrefValue(Function.TARGET_CORRECTION)));
		// This setting must be stored as an Integer, or the cast fails.
		mEngine.setCorrectionSensitivity((Integer) SettingManager.getPrefValue(Feature.CORRECTION_SENSITIVITY));
		mSwipeCorrection = on(SettingManager.getPrefValue(Function.SWIPE_CORRECTION));
		mAutoCap = on(SettingManager.getPrefValue(Feature.USE_AUTO_CAPITALIZATION));
		mShortcut = on(SettingManager.getPrefValue(Feature.USE_SHORTCUT));
		mAutoCompletion.setEnabled(on(SettingManager.getPrefValue(Feature.USE_AUTO_COMPLETION)));
		InputConnection ic = getCurrentInputConnection();
		// Without a connection the engine is not started for this field.
		if (ic != null) mEngine.onStartInputView(forEngine(ic));
		// Reset before the layout is shown, so caps lock does not carry into the next field;
		// updateShiftState may then turn shift on.
		mShiftState = CustomKeyboard.NOT_SHIFTED;
		setKeyboardType(mLetterType);
	}

	/**
	 * The engine commits text with cursor position 0 and goes on as if the cursor were after that
	 * text, where 1 puts it (0 leaves it before the text), so 0 is sent as 1.
	 */
	private static InputConnection forEngine(InputConnection ic) {
		return new InputConnectionWrapper(ic, false) {
			@Override
			public boolean commitText(CharSequence text, int newCursorPosition) {
				return super.commitText(text, newCursorPosition == 0 ? 1 : newCursorPosition);
			}
		};
	}

	private static boolean on(Object prefValue) {
		return Boolean.TRUE.equals(prefValue);
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		if (mInputView != null) mInputView.closing();
		mEngine.onFinishInputView();
		mAutoCompletion.onFinishInputView();
		super.onFinishInputView(finishingInput);
	}

	/** The cursor left the composing word (a tap in the field): the word stays as typed. */
	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		// setComposingText leaves the cursor at candidatesEnd, so only a move elsewhere ends the
		// word. It stays as typed: no shortcut, and it is not learned.
		if (mComposing.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
			mComposing.setLength(0);
			mComposingHangul.setLength(0);
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) ic.finishComposingText();
			updateSuggestions();
		}
	}

	/** Shows the layout with the number row, theme, language key, enter action and shift state the settings give. */
	private void setKeyboardType(KeyboardType type) {
		mCurType = type;
		LatinKeyboard keyboard = type.keyboard;
		keyboard.reloadKeyboard(this, type.xmlLayoutResID);
		// With three or more languages the key shows the language drawable; with one or two it
		// shows the next language's layout title.
		if (mLangs.getSize() > 2)
			keyboard.setLangKeyLabel(getResources().getDrawable(R.drawable.language));
		else if (mLangs.getSize() > 0)
			keyboard.setLangKeyLabel(((Language) mLangs.peekNextItem()).curType.title);
		// Completion follows the field's letters, not the page on screen; letters with no language
		// leave it as it was.
		if (mLetterType.language != null) mAutoCompletion.setLanguage(mLetterType.language);
		// The composer must know the layout before it decodes; it keeps the composing word.
		if (type.language == Language.KOREAN) mHangul.setKeyboardType(type);
		// Before onCreateInputView there is no view, so only the state above is set.
		if (mInputView == null) return;
		// Symbol or number pages opened from a panel keep the panel.
		if (type == mLetterType) showPanel(null, false);	// the letters close a panel
		mInputView.isNamed = mLangs.getSize() == 1;
		mInputView.setKeyboard(keyboard);
		mInputView.initThemesWithManyKeyboard(keyboard);
		if (mInputView.getTheme() != null) mInputView.getTheme().setCandidateTheme(mCandidateView);
		// imeOptions belong to the field, so the enter key's action is set again on every switch.
		keyboard.setImeOptions(getResources(), getCurrentInputEditorInfo().imeOptions);
		updateShiftState();
		updateSuggestions();
	}

	private void setShiftState(int state) {
		mShiftState = state;
		// Layouts that are not shiftable are drawn unshifted, but mShiftState keeps the state for
		// the next shiftable one.
		mCurType.keyboard.setShifted(getResources(), mCurType.shiftable ? state : CustomKeyboard.NOT_SHIFTED);
		if (mInputView != null) mInputView.invalidate();
	}

	/** Auto-capitalisation: shift is on where a sentence starts (caps lock stays as it is). */
	private void updateShiftState() {
		InputConnection ic = getCurrentInputConnection();
		// Shift turns on only before a word and only on the layout that is its language's chosen
		// one. CAP_SENTENCES is added so sentence starts count even when the field does not ask
		// for it.
		boolean caps = mAutoCap && ic != null && mComposing.length() == 0 && mLetterType.language != null
				&& mLetterType.language.curType == mLetterType
				&& ic.getCursorCapsMode(getCurrentInputEditorInfo().inputType | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0;
		// Caps lock is kept. Otherwise a one-shot shift drops as soon as the word has a letter,
		// because caps is then false.
		setShiftState(mShiftState == CustomKeyboard.CAPSLOCKED ? mShiftState : caps ? CustomKeyboard.SHIFTED : CustomKeyboard.NOT_SHIFTED);
	}

	private boolean isCompletionOn() {
		// Never in passwords or where the letters have no language; the per-language setting
		// defaults to on.
		return mAutoCompletion.isEnabled() && mLetterType.language != null && mLetterType != KeyboardType.PASSWORD
				&& mPref.getBoolean(mLetterType.language.getAutoCompletionKey(), true);
	}

	private void updateSuggestions() {
		if (mCandidateView != null)
			mCandidateView.setSuggestions(mComposing.length() > 0 && isCompletionOn()
					? mAutoCompletion.getAutoCompletionResult(mComposing.toString()) : null);
	}

	/** The word being typed; a Korean composer hands its syllables in here too. */
	@Override
	public void setComposingText(CharSequence text, int newCursorPosition) {
		// The mirror is updated first, so the suggestions below read the new word.
		mComposing.setLength(0);
		mComposing.append(text);
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) ic.setComposingText(text, newCursorPosition);
		updateSuggestions();
	}

	/** Ends the word being typed: its shortcut phrase replaces it, or it is learned. */
	private void finishWord(InputConnection ic) {
		if (mComposing.length() == 0) return;
		String word = mComposing.toString();
		// Locale.ENGLISH keeps the lower-casing independent of the device locale (e.g. Turkish
		// dotted i).
		String phrase = mShortcut ? mShortcutManager.getShortcut(word.toLowerCase(Locale.ENGLISH)) : null;
		if (phrase != null) {
			// commitText replaces the composing region, so the phrase takes the word's place; a
			// phrase is not learned.
			ic.commitText(phrase, 1);
		} else {
			ic.finishComposingText();
			// Password words are never learned.
			if (mLetterType != KeyboardType.PASSWORD) mAutoCompletion.addInputWord(word);
		}
		mComposing.setLength(0);
		mComposingHangul.setLength(0);
		updateSuggestions();
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) return;
		switch (primaryCode) {
		case -1:	// shift; on the symbol pages and Korean QWERTY the linked layout
			mEngine.onInputToggleKey();
			// Layouts without a linked type step through the three shift states; (mShiftState + 1)
			// % 3 wraps from 2 back to 0.
			if (mCurType.linkedType != null) setKeyboardType(mCurType.linkedType);
			else setShiftState((mShiftState + 1) % 3);
			return;
		case -2:	// next enabled language
			finishWord(ic);
			mEngine.onInputToggleKey();
			// Stepping starts from the letters' language, even when a symbol page is on screen.
			mLangs.setCursor(mLetterType.language);
			Language lang = (Language) mLangs.getNextItem();
			if (lang == null) return;
			mLetterType = lang.curType;
			// commit() writes at once; onStartInputView reads this key to choose the language for
			// the next field.
			mPref.edit().putString(SettingManager.PREFKEY_CUR_LANGUAGE_KEYBOARD_TYPE, mLetterType.name()).commit();
			setKeyboardType(mLetterType);
			return;
		case -3:	// letters <-> symbols, numbers <-> number symbols
			finishWord(ic);
			mEngine.onInputToggleKey();
			// NUMBER and NUMBERSYM swap. A page without a language returns to the letters, and any
			// other layout goes to SYMBOL.
			setKeyboardType(mCurType == KeyboardType.NUMBER ? KeyboardType.NUMBERSYM : mCurType == KeyboardType.NUMBERSYM
					? KeyboardType.NUMBER : mCurType.language == null ? mLetterType : KeyboardType.SYMBOL);
			return;
		case -7:
			onEmojiKey();
			return;
		case -206:
			correct(true);
			return;
		case -5:
			// hangul() syncs the composer first. It takes back one jamo and reports, falling
			// through only when it holds no word.
			if (mCurType.language == Language.KOREAN && hangul().backspace()) break;
			if (mComposing.length() > 0) {
				// With one letter left, this sets an empty composing text and mComposing becomes
				// empty.
				setComposingText(mComposing.substring(0, mComposing.length() - 1), 1);
			} else {
				CharSequence selected = ic.getSelectedText(0);
				// A selection is deleted by replacing it with nothing.
				if (selected != null && selected.length() > 0) ic.commitText("", 1);
				else ic.deleteSurroundingTextInCodePoints(1, 0);	// an emoji is two chars
			}
			break;
		case 10:
			finishWord(ic);
			int action = mCurType.keyboard.mImeAction;
			// 0 means no editor action, so a newline is typed instead.
			if (action != 0) ic.performEditorAction(action);
			else ic.commitText("\n", 1);
			break;
		case 32:	// on Chonjiin and Vega it first ends a key's cycle
			// The space is used up by ending the cycle: nothing is typed and the engine is not
			// told.
			if ((mCurType == KeyboardType.KO_CHONJIIN || mCurType == KeyboardType.KO_VEGA) && hangul().breakCycle()) return;
			finishWord(ic);
			ic.commitText(" ", 1);
			// The engine sees an empty word after a space; isAutoPeriod then handles the
			// space-twice period setting.
			mEngine.onInputKey(ic, "");
			mEngine.isAutoPeriod(forEngine(ic));
			updateShiftState();
			return;
		default:
			// Other special keys (zero or negative codes) do nothing and never reach the engine.
			if (primaryCode <= 0) return;
			if (mShiftState != CustomKeyboard.NOT_SHIFTED && mCurType.shiftable) primaryCode = Character.toUpperCase(primaryCode);
			// toChars keeps code points above U+FFFF whole.
			String text = String.valueOf(Character.toChars(primaryCode));
			if (mCurType.language == Language.KOREAN && Utils.isHangulChunjiin(text)) {
				hangul().handleKeycode(primaryCode, keyCodes);
				// KO_SHIFTED is a one-jamo shift and returns to KO_QWERTY after it.
				if (mCurType == KeyboardType.KO_SHIFTED) setKeyboardType(KeyboardType.KO_QWERTY);
			} else if (Character.isLetter(primaryCode)) {
				setComposingText(mComposing + text, 1);
			} else {
				// Any other character ends the word before it is typed.
				finishWord(ic);
				ic.commitText(text, 1);
				if (!Character.isDigit(primaryCode)) mAutoCompletion.addSpecialLetter((char) primaryCode);
			}
		}
		// Backspace, enter and typed characters all end here, so the engine sees the current word.
		mEngine.onInputKey(ic, mComposing.toString());
		updateShiftState();
	}

	/** The Korean composer, first set to the composing word when that changed outside it (word end, swipes, picks). */
	private HangulComposer hangul() {
		if (!mHangul.getText().equals(mComposing.toString())) mHangul.setText(mComposing);
		return mHangul;
	}

	/** Keys with text (".", ".com"). */
	@Override
	public void onText(CharSequence text) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) return;
		finishWord(ic);
		ic.commitText(text, 1);
		mEngine.onInputKey(ic, "");
		updateShiftState();
	}

	/**
	 * The emoji/symbol key (-7): the symbol panel's strip takes the suggestions' place, over the keys
	 * or its tabs (as in the section last left).
	 */
	protected void onEmojiKey() {
		// all - keys is the height of the suggestion strip, which the panel's own strip takes
		// over.
		int keys = mInputView.getHeight(), all = ((View) mInputView.getParent()).getHeight();
		// Made once and kept; later openings only resize it.
		if (mSymbolPanel == null) mSymbolPanel = (SymbolKeyboardView) addPanel(R.layout.symbol_keyboard, 1);
		mSymbolPanel.setHeightAndWidth(keys, mCandidateView, all - keys, mInputView.getWidth());
		mSymbolPanel.setmEmojiListener(mPanelListener, mDBAdapter);
		mSymbolPanel.setOnKeyboardActionListener(this);
		int section = mSymbolPanel.setKeySize();
		// setKeySize gives the section last left: 1 and 2 cover the keys, and 3 shows the NUMBER
		// keys under the panel's strip.
		showPanel(mSymbolPanel, section == 1 || section == 2);
		if (section == 3) setKeyboardType(KeyboardType.NUMBER);
	}

	/** Holding the emoji/symbol key opens the emoji panel in place of the suggestions and keys. */
	@Override
	public void onKeyLongPress(int keyCode) {
		if (keyCode != -7) return;
		// Marks the hold, so the release does not also open the symbol panel.
		mLongPressNum = true;
		int keys = mInputView.getHeight(), all = ((View) mInputView.getParent()).getHeight();
		// Sized to the whole height, strip and keys together.
		if (mEmojiPanel == null) mEmojiPanel = (EmojiKeyboardView) addPanel(R.layout.emoji_keyboard, 0);
		mEmojiPanel.setHeightAndWidth(all, mInputView.getWidth());
		mEmojiPanel.setmEmojiListener(mPanelListener);
		mEmojiPanel.setOnKeyboardActionListener(this);
		mEmojiPanel.setKeySize(all - keys);
		showPanel(mEmojiPanel, true);
	}

	private View addPanel(int layout, int index) {
		View panel = LayoutInflater.from(this).inflate(layout, null);
		((ViewGroup) mInputView.getParent()).addView(panel, index);
		return panel;
	}

	/** Shows this panel (none: null) instead of the suggestions, and the keys unless it covers them. */
	private void showPanel(View panel, boolean coversKeys) {
		mCandidateView.setVisibility(panel == null ? View.VISIBLE : View.GONE);
		mInputView.setVisibility(coversKeys ? View.GONE : View.VISIBLE);
		if (mSymbolPanel != null) mSymbolPanel.setVisibility(panel == mSymbolPanel ? View.VISIBLE : View.GONE);
		if (mEmojiPanel != null) mEmojiPanel.setVisibility(panel == mEmojiPanel ? View.VISIBLE : View.GONE);
	}

	/** A tapped item is typed; back returns to the letters; the symbol panel's sections show their keys or tabs. */
	private final PanelListener mPanelListener = new PanelListener();

	private class PanelListener implements SymbolKeyboardView.OnEmojiListener, EmojiKeyboardView.OnEmojiListener {
		public void onEmoji(String s) {
			onText(s);
		}

		public void onClose() {
			// Passing mLetterType makes setKeyboardType close the panel as well.
			setKeyboardType(mLetterType);
		}

		public void symbolkey() {
			showPanel(mSymbolPanel, false);
			// SYMBOL is not the letters, so the panel stays with its strip over the symbol keys.
			setKeyboardType(KeyboardType.SYMBOL);
		}

		public void emojikey() {
			showPanel(mSymbolPanel, true);
		}

		public void numberkey() {
			showPanel(mSymbolPanel, false);
			// In a number field NUMBER is the letters, so this also closes the panel.
			setKeyboardType(KeyboardType.NUMBER);
		}
	}

	@Override
	public void onCandidatePicked(int index, String word) {
		InputConnection ic = getCurrentInputConnection();
		// A pick only replaces a word being typed.
		if (ic == null || mComposing.length() == 0) return;
		String typed = mComposing.toString();
		// commitText replaces the composing region with the picked word.
		ic.commitText(word, 1);
		mComposing.setLength(0);
		mAutoCompletion.addInputWord(word);
		mEngine.pickCandidateWord(forEngine(ic), word, typed, mComposingHangul, Language.KOREAN.curType);
		updateSuggestions();
	}

	@Override
	public void swipeDown() {
		if (mSwipeCorrection) correct(false);
	}

	/** Swipe down or the correction key (-206). */
	private void correct(boolean button) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) {
			// 1822 makes the handler shake the keys.
			mHandler.sendEmptyMessage(1822);
			return;
		}
		// The engine gets the two mirrors themselves and may change the composing word, so the
		// suggestions are refreshed after.
		mEngine.onSwipeDown(mLetterType, mComposing, mComposingHangul, Language.KOREAN.curType, forEngine(ic),
				getCurrentInputEditorInfo(), mDBAdapter, this, button);
		updateSuggestions();
	}

	@Override
	public void swipeUp() {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) {
			mHandler.sendEmptyMessage(1822);
			return;
		}
		mEngine.onSwipeUp(mComposing, mComposingHangul, Language.KOREAN.curType, forEngine(ic), getCurrentInputEditorInfo());
		updateSuggestions();
	}

	@Override
	public int swipeLeft() {
		return swipeSideways(true);
	}

	@Override
	public int swipeRight() {
		return swipeSideways(false);
	}

	private int swipeSideways(boolean left) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) {
			mHandler.sendEmptyMessage(1822);
			return -1;
		}
		// -1 without a connection; otherwise the engine's result goes back to the keyboard view.
		int result = mEngine.onSwiping(mComposing, mComposingHangul, forEngine(ic), getCurrentInputEditorInfo(), left, this);
		updateSuggestions();
		return result;
	}

	@Override
	public void endComposing() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) finishWord(ic);
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	/** True after the emoji/symbol key was held: its release opens nothing more. */
	@Override
	public boolean isLongPressNum() {
		return mLongPressNum;
	}

	@Override
	public void setLongPressNum(boolean longPressNum) {
		mLongPressNum = longPressNum;
	}
}
