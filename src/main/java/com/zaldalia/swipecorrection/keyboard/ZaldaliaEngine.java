/*
 * Turns swipe gestures into edits of the focused field. Swipe down replaces a near-matching span
 * before or around the cursor with the typed word, and repeated swipes step through ranked
 * candidates. Swipe up undoes the last correction, completion or auto period, or cuts a word or
 * selection for a later paste. Sideways swipes move the composing word or repeat its last
 * character. Candidates are scored with the key-distance edit table of getFinalSimilarityArray and
 * kept sorted in the static mCorrectList. Each action saves the text around the cursor and
 * mFuncState, and the next gesture continues that action only while the live text still matches
 * that snapshot.
 */
package com.zaldalia.swipecorrection.keyboard;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zaldalia.swipecorrection.ZaldaliaSound;
import com.zaldalia.swipecorrection.ZaldaliaSound.ZaldaliaSoundEvent;
import com.zaldalia.swipecorrection.KeyboardTheme.KeyboardThemeType;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.billing.ZaldaliaAuth;
import com.zaldalia.swipecorrection.database.DBAdapter;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.keyboard.Keyboard.KeyPosition;
import com.zaldalia.swipecorrection.utils.CompareFactor;
import com.zaldalia.swipecorrection.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class ZaldaliaEngine {
	/**
	 * Keyboard whose layout and language drive every similarity calculation. It is static so the
	 * static scoring methods can read its keyboard, themeType, language and name. onSwipeDown sets
	 * it before any scoring runs, and it stays null until the first swipe down with a non-null
	 * type.
	 */
	static public KeyboardType engineType = null;
	/**
	 * Cost weights per keyboard, keyed by KeyboardType.name(). getFinalSimilarityArray looks up
	 * the entry for engineType and reads its fields directly, so an entry must exist for every
	 * keyboard that can reach a swipe down.
	 */
	static public HashMap<String, CompareFactor> weights = new HashMap<String, CompareFactor>();

	//	Function state
	private enum FuncState {
		/**
		 * Last action taken, used to decide what a repeated gesture does while the text is
		 * unchanged. EndCorrect and MidCorrect advance to the next candidate on swipe down. Swipe
		 * up undoes EndCorrect, MidCorrect, AutoCompletion and AutoPeriod. ContinuousInput and
		 * MoveWord continue on sideways swipes.
		 */
		None, EndCorrect, MoveWord, MidCorrect, Delete, AutoPeriod, ContinuousInput, AutoCompletion, Paste
	}

	/**
	 * Chunk size for reading the field: the text readers ask for 1, 2, 3... times this many
	 * characters until a read comes back shorter than requested.
	 */
	public final int UNIT_GET_TEXT = 10000;
	/**
	 * Milliseconds that delay() sleeps, which is how long a highlighted replacement stays visible
	 * before it is rewritten as plain text.
	 */
	public final int DELAY_TIME = 100;

	// Debug Option
	private final String TAG = "ZaldaliaEngine";
	private static final boolean DEBUG = false;
	private static final boolean LOG = false;
	private static final boolean bMaintainEffect = false;

	// extra similarity allowance by word distance from the cursor
	static final int DISTANCE_FROM_CURSOR_POINT[] = { 9, 9, 6, 6, 2 };
	/**
	 * Caps a learned substitution count from studyMap. The count divided by this value, times 0.3,
	 * is subtracted from mistypeWeight, so the cost can drop by at most 0.3.
	 */
	static final int BROKEN_HANGUL_CUTLINE = 10;
	static final int BROKEN_HANGUL_ORDER = 50;
	/**
	 * Parallel lookup tables: the character at index i of KOR_KEY corresponds to the character at
	 * index i of ENG_KEY. Both restructHangulComposing and the double-consonant check index
	 * ENG_KEY with a position found in KOR_KEY, so the two strings must stay the same length and
	 * order.
	 */
	static final String KOR_KEY = "\u3131\u3132\u3134\u3137\u3138\u3139\u3141\u3142\u3143\u3145\u3146\u3147\u3148\u3149\u314a\u314b\u314c\u314d\u314e\u314f\u3150\u3151\u3152\u3153\u3154\u3155\u3156\u3157\u315b\u315c\u3160\u3161\u3163\u3162\u318d\uff1a";
	static final String ENG_KEY = "rRseEfaqQtTdwWczxvgkoiOjpuPhynbml\u3162\u318d\uff1a";
	/**
	 * Bonus taken off a candidate's score when putting the typed word into the target produces a
	 * dictionary word. Lower scores sort first, so such candidates move ahead.
	 */
	static final int SCORE_DICTIONARY_MATCHED = 50;
	/**
	 * Number of characters repeated by continuous input that a left swipe may still remove. A
	 * right swipe adds one and a left swipe removes one, and any key press resets it to zero.
	 */
	static int continuousCount = 0;

	/**
	 * Word boundary set used by every word scan here: space, no-break space, tab and newline.
	 * Punctuation is not in the set, so it counts as part of a word for these scans.
	 */
	private final String mWordSeparator = " \u00a0\t\n";
	/**
	 * Opening and closing characters that isMovePossible and moveWord check before asking
	 * isPairBracket whether two adjacent characters form a pair.
	 */
	private final String mLeftBracket = "([{<'\"";
	private final String mRightBracket = ")]}>'\"";
	private final String mSpace = " \u00a0";
	/**
	 * Text removed by the last swipe-up delete or selection cut. swipeDownPaste inserts it, and an
	 * empty value makes paste fail.
	 */
	private CharSequence mPasteText;
	/**
	 * Regex for one Latin-script or Hangul character. findTarget treats anything else, such as
	 * digits or punctuation, as a gap between words, and isAutoPeriod requires it before the two
	 * spaces.
	 */
	private String mLetter;

	/**
	 * Snapshot of the text before the cursor as it stood after the engine's last edit. Gestures
	 * compare the live text with this snapshot and the after-text snapshot to decide whether to
	 * continue the previous action. Clearing it forces the next gesture to start over.
	 */
	private StringBuilder mPreBeforeText = new StringBuilder();
	private StringBuilder mPreAfterText = new StringBuilder();
	private Handler mHandler;

	/**
	 * Effective delete switch. It is on while either the user's delete setting (mIsPreDelete) or
	 * cut-and-paste is on.
	 */
	private boolean mIsDelete;
	private boolean mIsPreDelete;
	private boolean mIsCutAndPaste;
	private boolean mIsSound;

	private Stack<String> undoStack;

	/**
	 * Static because the static testSameWord reads it. When false, the same-word dictionary lookup
	 * is skipped entirely.
	 */
	private static boolean mIsSimilarWord;
	private boolean mIsMidCorrect;
	private boolean mIsAutoPeriod;
	private boolean mIsContinuousInput;
	private boolean mIsMoveWord;
	private boolean mIsEasyBracketInput;

	/**
	 * Current action. Set only through setFuncState so that the None state also clears
	 * mIsInsertingBlank.
	 */
	private FuncState mFuncState;

	/**
	 * Text removed by the last in-word delete, taken from the word before the cursor together with
	 * its leading separators, plus the word part after the cursor.
	 */
	private CharSequence mUndoDeleteLeftText;
	private CharSequence mUndoDeleteRightText;
	/**
	 * Word the user typed that a correction moved into the target. Undo puts it back at
	 * mUndoSrcPosStart, and continued corrections reuse it for each new candidate.
	 */
	private CharSequence mUndoSrcText;
	private int mUndoSrcPosStart;
	/**
	 * Field offset where an auto period replaced two spaces, so that undo can turn ". " back into
	 * two spaces.
	 */
	private int mUndoAutoPeriodPosStart;

	/**
	 * New and old word of the last candidate pick. AutoCompletion undo swaps the new word back for
	 * the old one.
	 */
	private CharSequence mCompletionNewText;
	private CharSequence mCompletionOldText;

	/**
	 * Working copy of the whole field while moving a word. It is kept in step with each edit so
	 * that offsets can be computed without reading the editor again.
	 */
	private StringBuilder mMoveMidText = new StringBuilder();
	/**
	 * Cursor offset inside mMoveMidText. It is shifted whenever the moved word crosses it.
	 */
	private int mMoveMidPos;
	/**
	 * Start and end, exclusive, of the word being moved, as offsets into mMoveMidText.
	 */
	private int mMoveMidSrcStart;
	private int mMoveMidSrcEnd;

	/**
	 * Start offset of the composing source word, or -1 when there is none.
	 */
	private int mSrcPosStart;
	/**
	 * Field offset where the target text passed to testOneWord begins. Candidate starts are this
	 * value plus their index in the target, and findTarget leaves it at the start of the last word
	 * it scanned so that a later search resumes to the left of that word.
	 */
	private static int mTargetPosStart;
	/**
	 * How many words away from the cursor the current target lies. It indexes
	 * DISTANCE_FROM_CURSOR_POINT.
	 */
	private int mTargetDistance;
	/**
	 * Index in mCorrectList of the candidate currently applied. Continued corrections gray-restore
	 * this one before applying the next.
	 */
	private int mCorrectListIndex;
	/**
	 * Set when the applied candidate added a space. The gray restore then widens the original text
	 * by one space so that the extra space is removed too.
	 */
	private boolean mIsInsertingBlank;

	/**
	 * ARGB colors for the highlight that marks newly applied text (orange) and restored or removed
	 * text (gray).
	 */
	private static int mOrangeForegroundColor;
	private static int mOrangeBackgroundColor;
	private int mGrayForegroundColor;
	private int mGrayBackgroundColor;

	/**
	 * Analytics tracker that receives one event per swipe outcome.
	 */
	private Tracker mTracker;

	/**
	 * Extra threshold passed to makeReplaceWords as adjustPoint. setCorrectionSensitivity resets
	 * it to 0.
	 */
	private int mDefaultPoint;

	//compare source string and target string character by character
	//generate the matching table of two string
	/**
	 @param target 대상이 되는 단어(사전의 단어,혹은 자동완성 단어<신조어>)
	 @param source 쓴 단어(원본단어,입력단어)
	 @param headAndTail 첫단어나 끝단어의 거리를 계산할것이냐
	 @return 그만큼 떨어진 거리
	 */ 
	public static float[] getFinalSimilarityArray(String target, String source, boolean headAndTail, HashMap<String, Integer> studyMap) {
		// Returns, for each end position i of target, the cost of turning target's first i+1
		// characters into all of source, plus penalties for far-apart first keys and far-apart
		// last keys. testWholeSimilarity reads this array by candidate length minus one.
		final int dx_factor;
		final CompareFactor currentWeight = weights.get(engineType.name());  

		// On these themes horizontal key distance is halved, so keys count as neighbours (squared
		// distance below 2) with an x gap of up to 2. For example, x gap 2 and y gap 0 gives dx 1
		// and squared distance 1, which is a neighbour, while x gap 3 gives 2.25, which is not.
		if(engineType.themeType == KeyboardThemeType.QWERTY || engineType.themeType == KeyboardThemeType.KO_DAN)                                 
			dx_factor = 2;                                     
		else                                                
			dx_factor = 1;

		final float transposeWeight = currentWeight.transposeWeight;
		final float surplusWeight = currentWeight.surplusWeight;
		final float deletionWeight = currentWeight.deletionWeight;  
		final float insertionWeight = currentWeight.insertionWeight;
		final float substitutionWeight = currentWeight.substitutionWeight; 
		final float mistypeWeight = currentWeight.mistypeWeight; 
		final float headtailWeight = currentWeight.headtailWeight; 

		final char t[] = target.toLowerCase(Locale.ENGLISH).toCharArray();  
		final char s[] = source.toLowerCase(Locale.ENGLISH).toCharArray();


		final int lenTarget = target.length();                         
		final int lenSource = source.length();
		// score - tail key distance penalty for each target end position
		float[] score = new float[lenTarget];                   		                            
		// headPoint - head key distance penalty, added to every position
		float headPoint = 0.0f;

		Arrays.fill(score, 0.0f);
		// Head and tail penalties are skipped when the caller turns them off or when source is
		// exactly 2 characters long.
		if(headAndTail == true && lenSource != 2){
			try{
				KeyPosition p1 = engineType.keyboard.getKeyPosition(t[0]);
				int p1x = p1.getX(); 
				int p1y = p1.getY();

				KeyPosition p2 = engineType.keyboard.getKeyPosition(s[0]);
				int p2x = p2.getX(); 
				int p2y = p2.getY();
				float dx = (float) Math.abs(p1x - p2x) / dx_factor;
				float dy = Math.abs(p1y - p2y);
				// The first letters of target and source sit on keys that are not neighbours, so
				// this penalty is added to every end position.
				if((dx*dx+dy*dy) >= 2) {
					headPoint += headtailWeight;
				}
			}catch(Exception e){}

			// score[i] is penalised when target character i, as a possible last character, is not
			// next to the key of source's last character. An exception, such as a character
			// missing from the layout, stops the loop and leaves the remaining positions at 0.
			for(int i=0; i<lenTarget; i++)                               
			{                            	
				if(i==lenTarget)                       	 
					continue;                          

				try{
					KeyPosition p1 = engineType.keyboard.getKeyPosition(t[i]);
					int p1x = p1.getX(); 
					int p1y = p1.getY();

					KeyPosition p2 = engineType.keyboard.getKeyPosition(s[lenSource-1]);
					int p2x = p2.getX();
					int p2y = p2.getY();

					float dx = (float) Math.abs(p1x - p2x) / dx_factor;
					float dy = Math.abs(p1y - p2y);
					if((dx*dx+dy*dy) >= 2) {
						score[i] += headtailWeight;
					}
				}catch(Exception e){
					break;
				}                            
			}       
		}

		//matching table with levenshtein distance
		final float[][] d = new float[lenTarget+1][lenSource+1];         //distance or dissimilarity between each of source and target string   
		final int[][] dd = new int[lenTarget+1][lenSource+1];        //delete how many before      
		final int[][] di = new int[lenTarget+1][lenSource+1];      //insert how many before

		//distance between string and empty string(""), increase score as the length of string
		for(int i=1 ; i<lenTarget+1; i++){
			if(i==lenTarget){
				d[i][0] = d[i-1][0]+ i*surplusWeight;	     
			}
			else if(t[i] == t[i-1]){
				d[i][0] = d[i-1][0]+ i*deletionWeight;           
			} 
			else{
				d[i][0] = d[i-1][0] + i*surplusWeight;
			}
			dd[i][0] = dd[i][0] + 1;
		} 

		// First row: cost of inserting source characters, triangular in insertionWeight. For
		// example j=3 gives 1+2+3 = 6 times insertionWeight.
		for(int j=1; j<lenSource+1; j++) {  
			d[0][j] = d[0][j-1] + j*insertionWeight;                   //distance to make empty string to source  
			di[0][j] = di[0][j] + 1; 
		} 

		for (int j=1; j<lenSource+1; j++)                           
		{              
			for (int i=1; i<lenTarget+1; i++)                               
			{
				// Substitution cost from key positions. Neighbouring keys cost mistypeWeight times
				// the key distance (plus 1 for a double-consonant pair). A different character on
				// the very same key costs half of mistypeWeight. Keys that are not neighbours, or
				// any lookup error, cost substitutionWeight.
				float substitution; 
				try{
					KeyPosition p1 = engineType.keyboard.getKeyPosition(t[i-1]);
					int p1x = p1.getX(); 
					int p1y = p1.getY();

					KeyPosition p2 = engineType.keyboard.getKeyPosition(s[j-1]);
					int p2x = p2.getX();
					int p2y = p2.getY();

					float dx = (float) Math.abs(p1x - p2x) / dx_factor;
					float dy = Math.abs(p1y - p2y);
					int dz = (t[i-1]==s[j-1])?0:1;
					int adjustDoubleConsonant= 0;
					if((dx*dx+dy*dy) < 2) {
						int index1 = KOR_KEY.indexOf(t[i-1]);
						int index2 = KOR_KEY.indexOf(s[j-1]);

						if( index1 >= 0 && index2>=0) {
							char key1 = ENG_KEY.charAt(index1);
							char key2 = ENG_KEY.charAt(index2);

							// lower/upper case pair on the English layout is a consonant and its double form
							if (Math.abs(key1 - key2) == 32)  
								adjustDoubleConsonant = 1;                                         
						}

						// studyMap counts learned confusions of the target character with the
						// source character. For example, a count of 5 lowers mistypeWeight by 5/10
						// × 0.3 = 0.15, and counts above 10 are capped at 10.
						int adjustmentValue;
						if(studyMap != null){
							Integer sim = studyMap.get(""+t[i-1]+s[j-1]);   
							if (sim== null) adjustmentValue = 0;
							else adjustmentValue = sim;
							if(adjustmentValue>BROKEN_HANGUL_CUTLINE) adjustmentValue = BROKEN_HANGUL_CUTLINE; 
						}else{
							adjustmentValue = 0;
						}

						if(dx == 0 && dy == 0 && dz!=0 )
							substitution = (mistypeWeight - ((float)adjustmentValue/BROKEN_HANGUL_CUTLINE)*0.3f)*0.5f;
						else
							substitution = (mistypeWeight - ((float)adjustmentValue/BROKEN_HANGUL_CUTLINE)*0.3f)*((float) Math.sqrt(dx*dx+dy*dy)+adjustDoubleConsonant);

					} else{
						substitution = substitutionWeight;
					}
				}catch(Exception e){
					substitution = substitutionWeight;
				}
				float costUp;
				float costLeft;            

				// Cost of dropping target character i-1. The weight is multiplied by the current
				// run of deletions plus one, and dropping one of a doubled letter uses
				// deletionWeight instead of surplusWeight.
				if(i == lenTarget)                       	 
					costUp   = d[i-1][j] +  (dd[i-1][j]+1)*(surplusWeight);
				else if(t[i] == t[i-1])
					costUp   = d[i-1][j] +  (dd[i-1][j]+1)*(deletionWeight);
				else                    
					costUp   = d[i-1][j] +  (dd[i-1][j]+1)*(surplusWeight);

				// Cost of inserting source character j-1, multiplied by the current run of
				// insertions plus one, so long runs of extra typed letters grow more costly.
				costLeft = d[i][j-1]+ (di[i][j-1]+1)*(insertionWeight);

				float costDiag = d[i-1][j-1] + substitution;

				// An exact character match always takes the diagonal at no cost, even if another
				// move would be cheaper, and it keeps the path's run counters.
				if(t[i-1] == s[j-1]){
					d[i][j] = d[i-1][j-1];
					di[i][j] =di[i-1][j-1];
					dd[i][j] =dd[i-1][j-1];
				}else if((i>1 && j>1)){
					// Two adjacent characters swapped between target and source are priced as one
					// transposition, but only when that is strictly cheaper than delete, insert
					// and substitute.
					if(i>1 && j>1 && t[i-1] == s[j-1-1] && t[i-1-1] == s[j-1]){
						float costSwap =  d[i-2][j-2] + transposeWeight;
						if( costSwap< costUp && costSwap < costLeft && costSwap < costDiag )                           
						{                                	                                     		
							d[i][j]  = d[i-2][j-2] + transposeWeight;
							dd[i][j]  = dd[i-2][j-2];
							di[i][j]  = di[i-2][j-2];
						}                
						else if( costUp < costLeft && costUp < costDiag )                           
						{                                	                                    		
							d[i][j]  = costUp; 
							dd[i][j]  = dd[i-1][j]+1;                           
							di[i][j]  = dd[i-1][j];  
						}                			
						else  if( costLeft < costDiag)
						{                                		                          	
							d[i][j]  = costLeft;
							dd[i][j]  = dd[i][j-1];
							di[i][j]  = di[i][j-1]+1;
						}                                 
						else                                
						{						    		
							d[i][j]  = costDiag; 
							dd[i][j]  = dd[i-1][j-1];  
							di[i][j]  = di[i-1][j-1];
						}
					}else  if( costUp < costLeft && costUp < costDiag )                           
					{                                	                                    		
						d[i][j]  = costUp; 
						dd[i][j]  = dd[i-1][j]+1;                           
						di[i][j]  = dd[i-1][j];  
					}                			
					else  if( costLeft < costDiag)
					{                                		                          	
						d[i][j]  = costLeft;
						dd[i][j]  = dd[i][j-1];
						di[i][j]  = di[i][j-1]+1;
					}                                 
					else                                
					{						    		
						d[i][j]  = costDiag; 
						dd[i][j]  = dd[i-1][j-1];  
						di[i][j]  = di[i-1][j-1];
					}	
				}
				else                    
				{
					if( costUp < costLeft && costUp < costDiag )                           
					{                                	                                    		
						d[i][j]  = costUp; 
						dd[i][j]  = dd[i-1][j]+1;                            
						di[i][j]  = dd[i-1][j];  
					}                			
					else  if( costLeft < costDiag)
					{                                		                          	
						d[i][j]  = costLeft;
						dd[i][j]  = dd[i][j-1];
						di[i][j]  = di[i][j-1]+1;
					}    
					else                                
					{						    		
						d[i][j]  = costDiag; 
						dd[i][j]  = dd[i-1][j-1];  
						di[i][j]  = di[i-1][j-1];
					}
				}
			}//outer for                 
		}

		//final matching table - target letter to source letter (target - source)
		float[] ans = new float[lenTarget];
		// The last column gives the cost of matching all of source against each prefix of target.
		// The tail penalty for that end position and the head penalty are then added.
		for (int i=0; i<lenTarget ; i++){
			ans[i] = score[i] + headPoint + d[i+1][lenSource];
		} 	    
		return ans;
	}
	
	/**
	 * Whole field text: the part before the cursor followed by the part after it.
	 */
	public String getText(InputConnection ic) {
		return getTextBeforeCursor(ic).toString()+getTextAfterCursor(ic).toString();
	}

	public CharSequence getTextBeforeCursor(InputConnection ic) {
		CharSequence beforeText = null;
		int i = 0;
		// Asks for growing multiples of UNIT_GET_TEXT until the editor returns fewer characters
		// than requested, which means the whole text before the cursor was read. For example,
		// 12000 characters take a 10000 read and then a 20000 read.
		while (true) {
			i += 1;
			try {
				beforeText = ic.getTextBeforeCursor(i*UNIT_GET_TEXT, 0);
				// A NullPointerException from the connection ends the loop and keeps the last text
				// read, and a null result becomes an empty string.
				if (beforeText != null && beforeText.length() >= i*UNIT_GET_TEXT)
					continue;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		}
		if (beforeText == null) {
			beforeText = "";
		}
		return beforeText;
	}

	/**
	 * Same growing read as getTextBeforeCursor, for the text after the cursor.
	 */
	public CharSequence getTextAfterCursor(InputConnection ic) {
		CharSequence afterText = null;
		int i = 0;
		while (true) {
			i += 1;
			try {
				afterText = ic.getTextAfterCursor(i*UNIT_GET_TEXT, 0);
				if (afterText != null && afterText.length() >= i*UNIT_GET_TEXT)
					continue;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		}
		if (afterText == null) {
			afterText = "";
		}
		return afterText;
	}	

	/**
	 * Candidate list shared by all correction steps. makeReplaceWords and findTarget refill it,
	 * and the swipe handlers index it with mCorrectListIndex.
	 */
	private static List<CorrectInfo> mCorrectList = new ArrayList<CorrectInfo>();
	
	// collects replace candidates for source in target and drops the ones overlapped by a better candidate
	private static boolean makeReplaceWords(CharSequence target, CharSequence source, int distance, int adjustPoint, DBAdapter dbadapter){
		// Clearing here means every search replaces the previous candidates, which is why the
		// end-correction fallback saves a copy first.
		mCorrectList.clear();
		
		//테스트 해보는구나 한 단어를
		testOneWord(target, 0, target.length(), source, distance, adjustPoint, dbadapter);
		if(mCorrectList.size() == 0) 
			return false; 

		logShow("makeReplaceWords mCorrectList size = " + mCorrectList.size());

		// Ascending by score, so the best candidates come first. Collections.sort is stable, so
		// equal scores keep the order testOneWord added them in.
		Collections.sort(mCorrectList, new WordComparator());	

		// Integer division by the source length: a 4-letter source gives a cut line of 120/4/2 =
		// 15 and a window of 2 on each side. An empty source would throw ArithmeticException here.
		int similarityCutLine = 120 / source.toString().length() / 2;  
		int giveUpDistance= (source.toString().length()/2);
		int simPointList[] = new int[target.toString().length()];
		int distanceList[] = new int[target.toString().length()];

		// simPointList holds, for each target position, the score of the best candidate that
		// claimed it, with 999 meaning unclaimed. distanceList holds the last index of that claim.
		Arrays.fill(simPointList, 999);
		for(int i = 0 ; i < mCorrectList.size() ; i++){
			int nCurrentPosition = mCorrectList.get(i).mStart-mTargetPosStart;
			if( simPointList[nCurrentPosition]+similarityCutLine > mCorrectList.get(i).mAsim){
				int leftStart = Math.max(0,nCurrentPosition-giveUpDistance);
				int rightEnd = Math.min(target.toString().length(),nCurrentPosition+giveUpDistance);
				for(int j=leftStart;j<rightEnd;j++){  
					// Already claimed cells are skipped by jumping to the end of their claim, so
					// only unclaimed cells take the new score. A one-letter source has a window of
					// 0, so it claims nothing and every candidate stays.
					if(distanceList[j]!=0) j = distanceList[j];
					else {
						simPointList[j] = mCorrectList.get(i).mAsim;
						distanceList[j] = rightEnd-1;						
					}
				}
			}else{
				// The index is stepped back after removal so the next element, which has moved
				// into this slot, is not skipped.
				mCorrectList.remove(i);
				i--;
			}
		}
		logShow("makeReplaceWords mCorrectList size = " + mCorrectList.size());
		return true;
	}

	/**
	 * Adds every part of target that can be replaced by source to mCorrectList.
	 * @param distance   distance from cursor position to target
	 * @return boolean returns false If there is no word to change.
	 */
	private static boolean testOneWord(CharSequence target, int tarStart, int tarEnd, CharSequence source, int distance, int adjustPoint, DBAdapter dbadapter){
		String currentWord;
		// Each language branch appends candidates to mCorrectList, each with a field offset
		// (mTargetPosStart plus its index in target), the target span it would replace, and a
		// score where lower is better.
		switch(engineType.language){
		case ENGLISH:
			// The English branch runs only when the letters of source are English. Non-letters are
			// stripped before the check.
			if(Utils.isEnglish(source.toString().replaceAll("[\\P{L}]",""))){
				
				//TEST SAMEWORD PROCESS
				//SOURCE단어가 사전에 있고,source단어와 매칭되는 단어가 존재 하는지 test
				if(testSameWord(target.toString(),source.toString(),dbadapter)){
					mCorrectList.add(new CorrectInfo(mTargetPosStart,target,0));
					return true;
				} //===SAMEWORD PROCESS END=======================================================
				
				// A target that already equals source, ignoring case, yields no candidates.
				String lowerTarget = target.toString().toLowerCase(Locale.ENGLISH); 
				if(!lowerTarget.equals(source.toString().toLowerCase(Locale.ENGLISH))){
					// Windows start from the right and move left. Each window is the source length
					// plus one character, clipped at the end of target. For target "hello" and
					// source "helo", starts run 2, 1, 0, and the window at 0 is "hello". A source
					// longer than target plus one makes the start negative, so no window is tried.
					for(int i=target.length()-source.length()+1; i>=0; i--) {
						try{
							int offset = 1;
							if ( source.length()+offset > 1 ) {
								String currentSrcWord = target.toString().substring(
										i, Math.min(source.length()+i+offset, target.length()));
								if(Utils.isEnglish(currentSrcWord.replaceAll("[\\P{L}]",""))){
									int[] scores = testWholeSimilarity(currentSrcWord, source.toString(), distance, adjustPoint,false);
									// Tries spans of the source length, one shorter and one longer
									// (for "helo": 4, 3, 5). scores[len-1] is the cost of the
									// window's first len characters.
									for ( int k=0 ; k<3; k++ ) {
										int offset2 = (k==0)?0:(k==1?-1:1);
										int wordLength = source.length()+offset2;
										if(i+wordLength>target.length() || wordLength<=0 || wordLength > scores.length)
											continue;

										// 1000 marks a span that failed the threshold in
										// testWholeSimilarity.
										if(scores[wordLength-1]<1000) {
											StringBuffer temp = new StringBuffer(target);
											temp.replace(i, i+wordLength, source.toString());
											// Puts source into a copy of target at this span and
											// checks the dictionary. A real word gets
											// SCORE_DICTIONARY_MATCHED taken off.
											if(Utils.existInDictionary(engineType, temp.toString(), dbadapter))    scores[wordLength-1] -= SCORE_DICTIONARY_MATCHED;
											mCorrectList.add(new CorrectInfo(mTargetPosStart+i,target.subSequence(i, i+wordLength),scores[wordLength-1]));
										}
									}
								}
							}
						}catch(Exception e){}
					}
				}
			}
			break;
		case KOREAN:
			// Korean source is compared as its key sequence from Utils.korTypeToEng, not as
			// composed syllables.
			currentWord = Utils.korTypeToEng(engineType,source.toString());
			if(engineType == KeyboardType.KO_QWERTY || engineType == KeyboardType.KO_DANMOUM){   
				
				// The source keys followed by one of two extra keys, converted back to syllables.
				// Any place where target contains either form becomes a score-0 candidate that
				// replaces that span with source plus a space and is flagged to insert a space.
				String wrongSpaced1 = Utils.engTypeToKor(currentWord+"\u315c");
				String wrongSpaced2 = Utils.engTypeToKor(currentWord+"\u3160");
				String targetString = target.toString();
				if(targetString.contains(wrongSpaced1) ||targetString.contains(wrongSpaced2)){
					int cursorIndex1 = 0;
					int cursorIndex = 0;
					while(cursorIndex!=-1){
						int lIndex1 = targetString.indexOf(wrongSpaced1,cursorIndex);
						int lIndex2 = targetString.indexOf(wrongSpaced2,cursorIndex);
				
						if(lIndex1 == -1) cursorIndex1 = lIndex2;
						else if(lIndex2 == -1) cursorIndex1 = lIndex1;
						else cursorIndex1 = Math.min(lIndex1,lIndex2);

						cursorIndex = cursorIndex1;
						
						if(cursorIndex == -1) break;
						// The span length is taken from wrongSpaced1 even when the match was for
						// wrongSpaced2.
						mCorrectList.add(new CorrectInfo(mTargetPosStart+cursorIndex1,target.subSequence(cursorIndex1,wrongSpaced1.length()+cursorIndex1),source+" ",0,false,true));
						cursorIndex += wrongSpaced1.length();
					}
				}
				
				// When the source's last key unit is one of the four in this string and target
				// ends with the rest of source, the end of target becomes a score-0 candidate.
				String lastTwoString = "\u314a\u314d\u315c\u3160";
				if(lastTwoString.contains(currentWord.substring(currentWord.length() - 1, currentWord.length()))) {
					String realWordWide = currentWord.substring(0, currentWord.length()-1);
					String realword = Utils.engTypeToKor(realWordWide);
					
					if(targetString.endsWith(realword)) {
						mCorrectList.add(new CorrectInfo(mTargetPosStart+targetString.length()-realword.length(),realword+" ",source,0));
					}
				}			
			}
			
			
			
			// Korean windows are the source length plus 3, clipped at the end of target, so longer
			// syllable spans can be compared by their key units.
			for(int i=target.length()-source.length()+1; i>=0; i--) {
				try{
					int offset = 3;
					if ( source.length()+offset > 0 ) {
						String currentWord2 = target.toString().substring(
							i, source.length() + i + offset >  target.length() ? target.length()  : source.length() + i + offset );
						
						// Converts the window to key units and records, for each unit position, a
						// count that lowers the score by 30 where it is not zero.
						Utils.BrokenHangulAndCount brokenWord = Utils.korTypeToEng2(engineType,currentWord2);
						int[] scores = testWholeSimilarity(brokenWord.mBroken, currentWord, distance, adjustPoint,true);
						List<Integer> countList = brokenWord.mCount;
						for(int q=0;q<scores.length;q++) {
							scores[q]-= 10*(countList.get(q)==0?0:3);
						}
						// Tries span lengths of the source length plus 0, -1, +1, +2 and +3
						// characters. Each is scored at the length of its key units, because
						// scores are per key unit and not per syllable.
						for ( int k=0 ; k<5; k++ ) {
							int offset2 = (k==0)?0:(k==1?-1:(k==2?1:(k==3?2:3)));
							
							if(source.length()+i+offset2 <= target.length()){
	                        	    int korEngLength = Utils.korTypeToEng(engineType,target.toString().substring(i, source.length()+i+offset2)).length();
	        							if(korEngLength>0 && korEngLength<=scores.length) {
	        								// Korean spans pass below 970 rather than 1000, and a
	        								// span equal to source is never added.
	        								if(scores[korEngLength-1]<970){
	        									if(!target.toString().substring(i, source.length()+i+offset2).equals(source.toString()))
	        									mCorrectList.add(new CorrectInfo(mTargetPosStart+i,target.subSequence(i, source.length()+i+offset2),scores[korEngLength-1]));
	        								}
	        						}
							}
						}
					}
				}catch(Exception e){}
			}
			break;
			
			//==Korean Process End=================================================
			

		default :
			// Other languages use the English steps with a Latin-script check in place of the
			// English one.
			if(Utils.isLatin(source.toString().replaceAll("[\\P{L}]",""))){

				if(testSameWord(target.toString(),source.toString(),dbadapter)){
					mCorrectList.add(new CorrectInfo(mTargetPosStart,target,0));
					return true;
				} 
				
				String lowerTarget = target.toString().toLowerCase(Locale.ENGLISH); 
				if(!lowerTarget.equals(source.toString().toLowerCase(Locale.ENGLISH))){
					for ( int i=target.length()-source.length()+1; i>=0; i-- ) {

						try{
							int offset = 1;
							if ( source.length()+offset > 1 ) {
								String currentSrcWord = target.toString().substring(
										i, Math.min(source.length()+i+offset, target.length()));
								if(Utils.isLatin(currentSrcWord.replaceAll("[\\P{L}]",""))){
									int[] scores = testWholeSimilarity(currentSrcWord, source.toString(), distance, adjustPoint,false);
									for ( int k=0 ; k<3; k++ ) {
										int offset2 = (k==0)?0:(k==1?-1:1);
										int wordLength = source.length()+offset2;
										if(i+wordLength>target.length() || wordLength<=0 || wordLength > scores.length)
											continue;

										if(scores[wordLength-1]<1000) {	
											
											StringBuffer temp = new StringBuffer(target);
											temp.replace(i, i+wordLength, source.toString());
											if(Utils.existInDictionary(engineType, temp.toString(), dbadapter))    scores[wordLength-1] -= SCORE_DICTIONARY_MATCHED;
											mCorrectList.add(new CorrectInfo(mTargetPosStart+i,target.subSequence(i, i+wordLength),scores[wordLength-1]));
										}
									}

								}
							}
						}catch(Exception e){}
					}
				}
			}
			break;
		}

		return mCorrectList.size()>=1;
	}

	// similarity of source to each leading part of target; 1000 where it is over the threshold
	private static int[] testWholeSimilarity(String target, String source, int distance, int adjustPoint, boolean exact){    
		// Returns one normalised score per prefix length of target. A prefix that fails the
		// threshold gets 1000.
		int[] finalCompare;
		finalCompare = new int[target.length()];                            
		// mAddThres is 35 only when onSwipeDown saw the KO_NARATGUL keyboard. A source longer than
		// 3 lowers it to 25 for the rest of that swipe.
		if(source.length()>3 &&mAddThres ==35) {
			mAddThres=25;
		}

		float[] distances = getFinalSimilarityArray(target,source,true,null);
		for(int i=0; i<finalCompare.length; i++) {
			// Cost per 100 characters of the shorter word. For example, a cost of 0.6 with a
			// 4-letter source and a 5-letter window gives 0.6 × 100 / 4 = 15.
			finalCompare[i] = (int) (distances[i] * 100/ Math.min(source.length(), target.length()));   	
		}

		int addWholeness = 0;
		// Distances past the end of the table add nothing.
		if(distance<DISTANCE_FROM_CURSOR_POINT.length)      	
			addWholeness = DISTANCE_FROM_CURSOR_POINT[distance];
		for(int i=0; i<finalCompare.length; i++) {
			boolean isCorrectError = false;
			// Threshold = sensitivity value + mAddThres + distance allowance + adjustPoint. With
			// sensitivity 2 (35), mAddThres 0, the nearest word (9) and adjustPoint 0, it is 44,
			// so the score of 15 above passes.
			if (finalCompare[i]<= ZaldaliaCorrection.mSimilarityEasyRetyping+mAddThres+addWholeness+adjustPoint){
				// Exact mode, used for Korean, accepts any passing score. Otherwise a score of 0,
				// meaning a span identical to source, is rejected.
				if(exact == true) {
					isCorrectError = true;
				}

				else if(exact == false&&finalCompare[i] > 0) {
					isCorrectError = true;
				}				

			}
			if(isCorrectError ==false) {
				finalCompare[i] = 1000;
			}
		}
		return finalCompare;
	}
	/**
	 * Extra threshold. onSwipeDown sets it to 35 or 0 on each swipe down, and testWholeSimilarity
	 * may lower 35 to 25.
	 */
	private static int mAddThres =35;

	/**
	 * Cache of the last dictionary lookup: the escaped, lowercased target word and its list of
	 * same words, so repeated checks against one target skip the query.
	 */
	private static String preSameWordSrc = new String();
	private static List<String> mSameWordTarList = new ArrayList<String>();
	
	// checks whether src is listed in the dictionary as a same word of tar
	public static boolean testSameWord(String tar, String src, DBAdapter dbAdapter){
		// Returns false without any lookup when similar-word correction is off.
		if (mIsSimilarWord == false) {
			return false;
		}

		
		// Single quotes are doubled so the word can sit inside the quoted SQL literal below.
		CharSequence replaceString = "'";
		CharSequence changeString = "''";
		String targetWordGet = tar.replace(replaceString, changeString).toLowerCase(Locale.ENGLISH);
		String sourceWordGet = src.replace(replaceString, changeString).toLowerCase(Locale.ENGLISH);
		// A target equal to the cached one is answered from the cached list.
		if(targetWordGet.equals(preSameWordSrc)){
			for(int i =0;i<mSameWordTarList.size();i++){
				if(sourceWordGet.equals(mSameWordTarList.get(i))){
					return true;
				}
			}
			return false;
		}			
		String compareWordListString = ""; 
		Cursor cursor = null; 
		try {
			// The coordinates column holds the target's same words as one comma-separated string,
			// which is split and cached before source is looked for in it.
			String getWordListString = "SELECT coordinates FROM en WHERE keyword = '"+targetWordGet+"'";
			cursor = dbAdapter.execSelection(getWordListString,null); 
			// No row, or any error, returns false and leaves the cache unchanged.
			if ( cursor.moveToNext() ) { 
				preSameWordSrc = targetWordGet; 
				compareWordListString = cursor.getString(0); 
				boolean isExistWord = false;
				String[] compareWordList =  compareWordListString.split(",");
				mSameWordTarList.clear(); 
				for(int i=0; i< compareWordList.length; i++) { 
					String currentWord = compareWordList[i];
					mSameWordTarList.add(currentWord); 
					if (currentWord.equals(sourceWordGet)) {
						isExistWord = true;
					}
				}
				return isExistWord;
			}
		}
		catch (Exception ex) { 
		}
		finally { 
			if(cursor!=null)cursor.close();
		}
		return false;
	}

	/**
	 * Records a candidate pick so that the next swipe up, with the text unchanged, can restore
	 * oldText. Picking the word already present records nothing.
	 */
	public void pickCandidateWord(InputConnection ic, String newText, String oldText
			, StringBuilder composingHangul, KeyboardType curKoreanKeyboardType) {        	
		if(newText.equals(oldText)) return;

		mCompletionNewText = newText;
		mCompletionOldText = oldText;

		setFuncState(FuncState.AutoCompletion);		
		// Rebuilds the key sequence of the new word so that composingHangul matches the text now
		// in the field.
		restructHangulComposing(newText, composingHangul, curKoreanKeyboardType);

		// The snapshot is taken after the pick, so only a swipe up made before any further edit
		// counts as an undo.
		mPreBeforeText.setLength(0);
		mPreBeforeText.append(getTextBeforeCursor(ic));
		mPreAfterText.setLength(0);
		mPreAfterText.append(getTextAfterCursor(ic));

		logShow("pickCandidateWord");
	}

	private void restructHangulComposing(String newText,
			StringBuilder composingHangul, KeyboardType curKoreanKeyboardType) {
		// The Hangul test depends on the keyboard: KO_CHONJIIN uses its own check. Non-Hangul text
		// leaves composingHangul unchanged.
		boolean isHangul; 
		if ( curKoreanKeyboardType == KeyboardType.KO_CHONJIIN ) { 
			if ( Utils.isHangulChunjiin(newText) )
				isHangul = true;
			else
				isHangul = false;
		}
		else {
			if ( Utils.isHangul(newText) )
				isHangul = true;
			else
				isHangul = false;
		}

		if ( isHangul ) {
			String units = Utils.korTypeToEngQwerty(newText); 
			composingHangul.setLength(0);
			for ( int i=0 ; i<units.length(); i++ ) {
				// Each Hangul unit is mapped through the KOR_KEY and ENG_KEY tables. A unit
				// missing from KOR_KEY gives index -1, and charAt then throws.
				int idx = KOR_KEY.indexOf(units.charAt(i));
				composingHangul.append(ENG_KEY.charAt(idx));
			}
		}
	}

	/**
	 * Any key input ends the composing word and the current action, so the next swipe starts
	 * fresh.
	 */
	public void onInputToggleKey() {
		mSrcPosStart = -1;
		setFuncState(FuncState.None);
	}

	/**
	 * A typed key also ends continuous input, so a following left swipe cannot remove repeated
	 * characters.
	 */
	public void onInputKey(InputConnection ic, String composing) {
		setFuncState(FuncState.None);
		continuousCount = 0;
	}

	/**
	 * Deletes each side with its own call and skips zero lengths.
	 */
	private void deleteSurroundingText(InputConnection inputConnection, int beforeTextLength, int afterTextLength){
		if ( beforeTextLength > 0 )
			inputConnection.deleteSurroundingText(beforeTextLength, 0);
		if ( afterTextLength > 0 )
			inputConnection.deleteSurroundingText(0, afterTextLength);

	}

	/**
	 * The handler receives the engine's numbered messages and its text feedback.
	 */
	public ZaldaliaEngine(Handler handler) {
		mHandler = handler;
		// One Latin or Hangul character, matched one character at a time.
		mLetter = "[\\p{sc=Latin}\\p{sc=Hangul}]";
		
		initVariable();
		mPasteText = "";
		mSameWordTarList.clear();
		mIsSound = true;

		// ARGB colors. The backgrounds have partial alpha, so the text stays readable under the
		// highlight.
		mOrangeForegroundColor = 0xff000000;
		mOrangeBackgroundColor = 0xbbff5500;
		mGrayForegroundColor = 0xff000000;
		mGrayBackgroundColor = 0xbb373737;

		mDefaultPoint = 0;

		// Analytics hits carry the user id whenever the application has one.
		mTracker = ZaldaliaApplication.getInstance().getDefaultTracker();
		if ( ZaldaliaApplication.userID != null )
			mTracker.set("&uid", ZaldaliaApplication.userID);
	}

	private static void logShow(final String str){
	}
	
	/**
	 * Clears the correction and undo state. It does not touch the enable flags, mPasteText or
	 * mMoveMidText.
	 */
	private void initVariable() {
		mSrcPosStart = -1;

		mPreBeforeText.setLength(0);
		mPreAfterText.setLength(0);
		setFuncState(FuncState.None);

		mUndoDeleteLeftText = "";
		mUndoDeleteRightText = "";
		mUndoSrcText = "";

		mTargetPosStart = 0;
		mTargetDistance = 0;
		mCorrectList.clear();
		mCorrectListIndex = 0;
		mIsInsertingBlank = false;		
	}

	/**
	 * Leaving for None also drops the pending space insertion.
	 */
	private void setFuncState(FuncState funcState) {		
		mFuncState = funcState;
		switch (funcState) {	
		case None:
			mIsInsertingBlank = false;

		default:
			break;
		}
	}
	
	/**
	 * Plays the sound only when mIsSound is set, vibrates on every call, and shakes the keyboard
	 * on FAILED.
	 */
	private void playSoundWithShake(ZaldaliaSoundEvent event) {
		if ( mIsSound )
			ZaldaliaSound.getInstance().playSound(event);
		ZaldaliaSound.getInstance().vibrate();

		if ( event == ZaldaliaSoundEvent.FAILED )
			shakeKeyboard();
	}
	
	/**
	 * Message 1817 goes to the handler with no data.
	 */
	private void shakeKeyboard() {
		mHandler.sendEmptyMessage(1817);
	}

	/**
	 * Sends the text to the handler as message 1818.
	 */
	private void floatingFeedback(String text) {
		Message msg = Message.obtain(mHandler, 1818, text);
		msg.sendToTarget();
	}

	/**
	 * Blocks the calling thread for DELAY_TIME so the highlighted text stays visible before it is
	 * replaced.
	 */
	private void delay() { try {
		Thread.sleep(DELAY_TIME);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	}

	/**
	 * Both spans cover the whole text with the composing flag, applied to a new SpannableString of
	 * str.
	 */
	private SpannableString getEffectTextOrange(CharSequence str) {
		SpannableString spannableString = new SpannableString(str);

		int highlightTextLength = str.length();
		spannableString.setSpan(new ForegroundColorSpan(mOrangeForegroundColor), 0 , highlightTextLength, Spanned.SPAN_COMPOSING);	
		spannableString.setSpan(new BackgroundColorSpan(mOrangeBackgroundColor), 0 , highlightTextLength, Spanned.SPAN_COMPOSING);	

		return spannableString;
	}

	private SpannableString getEffectTextGray(CharSequence str) {
		SpannableString spannableString = new SpannableString(str);

		int highlightTextLength = str.length();
		spannableString.setSpan(new ForegroundColorSpan(mGrayForegroundColor), 0 , highlightTextLength, Spanned.SPAN_COMPOSING);	
		spannableString.setSpan(new BackgroundColorSpan(mGrayBackgroundColor), 0 , highlightTextLength, Spanned.SPAN_COMPOSING);	

		return spannableString;
	}

	/**
	 * Starts each new field with cleared state and a snapshot of its text, so the first gesture is
	 * never taken as a continuation.
	 */
	public void onStartInputView(InputConnection ic) {
		initVariable();
		mPreBeforeText.setLength(0);
		mPreBeforeText.append(getTextBeforeCursor(ic));
		mPreAfterText.setLength(0);
		mPreAfterText.append(getTextAfterCursor(ic));
	}

	public void onFinishInputView() {
	}

	// replaces "letter + two spaces" before the cursor with "letter. "
	public boolean isAutoPeriod(InputConnection ic) {
		// Example: "Hi  " becomes "Hi. ". The check needs at least 3 characters, a letter third
		// from the end and a space second from the end. The last character is not checked, and the
		// last two characters are replaced.
		CharSequence beforeText = getTextBeforeCursor(ic);
		int beforeTextLength = beforeText.length();
		if (mIsAutoPeriod && beforeTextLength > 2
				&& beforeText.subSequence(beforeTextLength-3, beforeTextLength-2).toString().matches(mLetter)
				&& beforeText.subSequence(beforeTextLength-2, beforeTextLength-1).equals(" ")) {
			logShow("AutoPeriod");
			ic.beginBatchEdit();
			deleteSurroundingText(ic, 2, 0);
			ic.commitText(". ", 0);
			ic.endBatchEdit();
			// Start of ". ", which AutoPeriod undo turns back into two spaces.
			mUndoAutoPeriodPosStart = beforeTextLength-2;
			setFuncState(FuncState.AutoPeriod);
			// The snapshot is built from known text instead of reading the editor again, so the
			// next swipe up sees it as unchanged.
			mPreBeforeText.setLength(0);
			mPreBeforeText.append(beforeText.subSequence(0, beforeTextLength-2));
			mPreBeforeText.append(". ");
			mPreAfterText.setLength(0);
			mPreAfterText.append(getTextAfterCursor(ic));
			return true;
		}
		return false;
	}

	public void enableCorrectSimilarWord(boolean b) {
		mIsSimilarWord = b;
	}

	public void enableMidCorrect(boolean b) {
		mIsMidCorrect = b;
	}

	/**
	 * The requested value is kept in mIsPreDelete so that turning cut-and-paste off can restore
	 * it.
	 */
	public void enableDelete(boolean b) {
		mIsPreDelete = b;
		if (!mIsCutAndPaste)
			mIsDelete = b;
	}

	public void enableAutoPeriod(boolean b) {
		mIsAutoPeriod = b;
	}

	public void enableMoveWord(boolean b) {
		mIsMoveWord = b;
	}

	public void enableContinuousInput(boolean b) {
		mIsContinuousInput = b;
	}

	public void enableEasyBracketInput(boolean b) {
		mIsEasyBracketInput = b;
	}

	// cut and paste needs delete, so delete stays on while cut and paste is on
	public void enableCutAndPaste(boolean b) {
		// Turning cut-and-paste off keeps delete on only if delete was requested.
		if (b) {
			mIsDelete = b;
			mIsCutAndPaste = b;
		}
		else {
			mIsCutAndPaste = b;
			if (!mIsPreDelete)
				mIsDelete = b;
		}
	}
	
	
	/**
	 * One replacement candidate. mStart is its field offset, mText the span it replaces, and mAsim
	 * its score, where lower is better. mDestText is the replacement for space-fixing candidates
	 * and is null otherwise. The flags tell swipeDownEndCorrect to use mDestText.
	 */
	private static class CorrectInfo {
		public CharSequence mText;		
		public int mStart;
		public int mAsim;
		public CharSequence mDestText;
		public boolean isDeletingSpace;
		public boolean isInsertingSpace;

		public CorrectInfo(int start, CharSequence text, int asim) {
			this(start,text,null,asim);
		}
		public CorrectInfo(int start, CharSequence text, CharSequence desttext, int asim, boolean isdeletingspace, boolean isinsertingspace) {
			mStart = start;
			mText = text;       			
			mAsim = asim;
			mDestText = desttext;
			isDeletingSpace = isdeletingspace;
			isInsertingSpace = isinsertingspace;
		}
		public CorrectInfo(int start, CharSequence text,CharSequence desttext, int asim) {
			this(start,text,desttext,asim,false,false);
		}
	};

	/**
	 * Orders candidates by ascending score.
	 */
	private static class WordComparator implements Comparator<CorrectInfo> {
		@Override		
		public int compare(CorrectInfo obj1, CorrectInfo obj2) {
			return  (obj1.mAsim>obj2.mAsim ? 1 : (obj1.mAsim<obj2.mAsim ? -1 : 0));
		}
	}

	/**
	 * Returns the word before the cursor together with the separators in front of it. "ab cd"
	 * gives " cd". If the cursor follows separators, only those separators are returned: "ab  "
	 * gives "  ".
	 */
	private CharSequence getBeforeTextUntilNextLetter(CharSequence beforeText) {
		int beforeTextLength = beforeText.length();
		int index = beforeTextLength;
		//using mWordSeparator to calculate the case of continuous space
		while (index > 0 && mWordSeparator.indexOf(beforeText.subSequence(index-1, index).toString()) == -1) {
			index--;				
		}
		while (index > 0 && mWordSeparator.indexOf(beforeText.subSequence(index-1, index).toString()) != -1) {
			index--;
		}	

		return beforeText.subSequence(index, beforeTextLength);
	}

	/**
	 * Returns the characters after the last separator. "ab cd" gives "cd", and null or text ending
	 * in a separator gives "".
	 */
	public CharSequence getBeforeTextUntilSeparator(CharSequence beforeText) {
		if(beforeText == null) return "";
		int beforeTextLength = beforeText.length();
		int index = beforeTextLength;

		while (index > 0 && !mWordSeparator.contains(beforeText.subSequence(index-1, index))) {
			index--;				
		}
		return beforeText.subSequence(index, beforeTextLength);
	}

	/**
	 * Returns the characters up to the first separator, or the whole text if it has none.
	 */
	private CharSequence getAfterTextUntilSeparator(CharSequence afterText) {
		int index = 0;

		while (index < afterText.length() && mWordSeparator.indexOf(afterText.subSequence(index, index+1).toString()) == -1) {
			index++;				
		}
		return afterText.subSequence(0, index);
	}

	/**
	 * True when the character before the cursor is not a separator. Empty text gives false.
	 */
	private boolean isCursorFrontLetter(CharSequence beforeText) {
		int sequenceLength = beforeText.length();
		if (sequenceLength == 0){
			return false;
		}
		return (mWordSeparator.indexOf(beforeText.subSequence(sequenceLength-1, sequenceLength).toString())==-1);
	}
	private boolean isCursorNextLetter(CharSequence afterText) {
		int sequenceLength = afterText.length();
		if (sequenceLength == 0)
			return false;
		return (mWordSeparator.indexOf(afterText.subSequence(0, 1).toString())==-1);
	}

	/**
	 * True when the text after the cursor is empty or holds only separators.
	 */
	private boolean isCursorEndOfText(CharSequence afterText) {
		if(afterText.length() == 0)
			return true;
		else{
			for(int i = 0; i < afterText.length(); i++){
				CharSequence letter = afterText.subSequence(i, i + 1);
				if(mWordSeparator.contains(letter))					
					continue;
				else return false;
			}
			return true;
		}
	}

	private boolean isComposingFrontLetter(CharSequence headText, int tailIndex) {
		if(tailIndex == 0) return false;
		if (mWordSeparator.contains(headText.subSequence(tailIndex-1, tailIndex)))
			return false;
		return true;
	}

	private boolean isComposing() {
		return (mSrcPosStart != -1);
	}


	/**
	 * Puts replaceText at pos, shows it highlighted for DELAY_TIME, and updates curBeforeText to
	 * match. curBeforeText must cover the whole field up to the end of originalText.
	 */
	private void textReplaceWithEffectOrange(InputConnection inputConnection
			, EditorInfo attribute, int pos, CharSequence originalText, CharSequence replaceText
			, StringBuilder curBeforeText) {

		int curBeforeLength = curBeforeText.length();
		int diffLength = replaceText.length() - originalText.length();
		StringBuilder tmpBeforeText = new StringBuilder(curBeforeText);
		SpannableString orangeText = getEffectTextOrange(replaceText);

		int inputType = attribute.inputType;

		inputConnection.beginBatchEdit();
		// For web text fields, everything from pos to the cursor is deleted and recommitted as the
		// highlighted word followed by the unchanged rest.
		if ( (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
				&& (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT ) {
			CharSequence afterText = curBeforeText.subSequence(originalText.length()+pos, curBeforeLength);  
			deleteSurroundingText(inputConnection, curBeforeLength-pos, 0);
			inputConnection.commitText(orangeText, 0);
			inputConnection.commitText(afterText, 0);
			delay();
		}
		else {
			// Other fields edit in place: the cursor is moved to pos, the old word is deleted
			// forward and the highlighted word is committed.
			inputConnection.setSelection(pos,pos);
			inputConnection.endBatchEdit();
			inputConnection.beginBatchEdit();
			deleteSurroundingText(inputConnection, 0, originalText.length());

			inputConnection.setSelection(pos,pos);
			inputConnection.endBatchEdit();
			inputConnection.beginBatchEdit();
			inputConnection.commitText(orangeText,0);

			// The cursor is moved to the end of the field while the highlight shows, then the
			// highlighted word is replaced with plain text.
			int currAfterTextLen = getTextAfterCursor(inputConnection).length();

			inputConnection.setSelection(curBeforeLength+diffLength + currAfterTextLen,	curBeforeLength+diffLength + currAfterTextLen);

			delay();

			inputConnection.setSelection(pos,pos);
			deleteSurroundingText(inputConnection, 0, replaceText.length());
			inputConnection.commitText(replaceText,0);

			// Ends with the cursor where it was, shifted by the length change.
			inputConnection.setSelection(curBeforeLength+diffLength + currAfterTextLen,	curBeforeLength+diffLength + currAfterTextLen);
			inputConnection.setSelection(curBeforeLength+diffLength,	curBeforeLength+diffLength);                			
		}
		inputConnection.endBatchEdit();

		// Splices the same change into the caller's copy so that it matches the field without
		// another read.
		CharSequence tmpRear = tmpBeforeText.subSequence(originalText.length()+pos, tmpBeforeText.length());
		tmpBeforeText.setLength(pos);
		tmpBeforeText.append(replaceText);
		tmpBeforeText.append(tmpRear);
		curBeforeText.setLength(0);
		curBeforeText.append(tmpBeforeText.toString());

	}

	/**
	 * Variant for a cursor in the middle of the text. The before and after texts are joined, the
	 * change is applied at pos, and the split point is moved to just after the replacement.
	 */
	private void textReplaceWithEffectOrange(InputConnection inputConnection, int pos, CharSequence originalText, CharSequence replaceText, StringBuilder curBeforeText, StringBuilder curAfterText) {
		SpannableString orangeText = getEffectTextOrange(replaceText);

		inputConnection.beginBatchEdit();
		inputConnection.setSelection(pos,pos);
		deleteSurroundingText(inputConnection, 0, originalText.length());
		inputConnection.commitText(orangeText,0);
		delay();

		// The plain word replaces the highlight by deleting backward from the cursor, which sits
		// just after it.
		deleteSurroundingText(inputConnection,replaceText.length(), 0);
		inputConnection.commitText(replaceText,0);			
		inputConnection.endBatchEdit();

		// Afterwards curBeforeText ends with replaceText and curAfterText holds what followed
		// originalText.
		StringBuilder sb = new StringBuilder(curBeforeText);
		sb.append(curAfterText);
		curBeforeText.setLength(0);
		curBeforeText.append(sb.subSequence(0, pos));
		curBeforeText.append(replaceText);
		curAfterText.setLength(0);
		curAfterText.append(sb.subSequence(originalText.length() + pos, sb.length()));
	}

	/**
	 * Gray version used for undo and for restoring a candidate before the next one is applied.
	 * Same offset rules as the orange version.
	 */
	private void textReplaceWithEffectGray(
			InputConnection inputConnection, EditorInfo attribute, int pos, CharSequence originalText, CharSequence replaceText, StringBuilder curBeforeText) {
		
		// If the applied candidate added a space, the text to remove is one character longer.
		if(mIsInsertingBlank)
			originalText = originalText + " ";

		int curBeforeLength = curBeforeText.length();
		int diffLength = replaceText.length() - originalText.length();
		StringBuilder tmpBeforeText = new StringBuilder(curBeforeText);
		SpannableString grayText = getEffectTextGray(replaceText);		

		int inputType = attribute.inputType;

		CharSequence editorBeforeText = getTextBeforeCursor(inputConnection);
		CharSequence editorAfterText = getTextAfterCursor(inputConnection);

		inputConnection.beginBatchEdit();
		// The web branch mirrors the orange version. The two extra reads fetch the text again and
		// discard the result.
		if ( (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
				&& (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT ) {
			CharSequence afterText = curBeforeText.subSequence(originalText.length()+pos, curBeforeLength);  
			deleteSurroundingText(inputConnection, curBeforeLength-pos, 0);    		
			getTextBeforeCursor(inputConnection);
			getTextAfterCursor(inputConnection);
			inputConnection.commitText(grayText,0);
			inputConnection.commitText(afterText,0);

			delay();

		}
		else {		
			// The cursor is moved to the end of the field while the gray word shows, then placed
			// right after it, so the backward delete removes exactly the highlight.
			inputConnection.setSelection(pos,pos);
			inputConnection.endBatchEdit();
			inputConnection.beginBatchEdit();
			deleteSurroundingText(inputConnection, 0, originalText.length());
			inputConnection.commitText(grayText,0);
			inputConnection.setSelection(editorBeforeText.length() + editorAfterText.length() - originalText.length() + grayText.length(),editorBeforeText.length() + editorAfterText.length() - originalText.length() + grayText.length());

			inputConnection.endBatchEdit();	
			inputConnection.beginBatchEdit();
			inputConnection.setSelection(grayText.length()+pos,grayText.length()+pos);

			inputConnection.endBatchEdit();

			inputConnection.beginBatchEdit();
			delay();
			deleteSurroundingText(inputConnection,replaceText.length(), 0);
			inputConnection.commitText(replaceText,0);

			inputConnection.setSelection(curBeforeLength+diffLength,curBeforeLength+diffLength);
		}
		inputConnection.endBatchEdit();
		// The flag is cleared after use, so it applies to only one restore.
		CharSequence tmpRear = tmpBeforeText.subSequence(originalText.length()+pos, tmpBeforeText.length());
		tmpBeforeText.setLength(pos);
		tmpBeforeText.append(replaceText);
		tmpBeforeText.append(tmpRear);
		curBeforeText.setLength(0);
		curBeforeText.append(tmpBeforeText.toString());

		//inserting blank complete
		mIsInsertingBlank = false;

	}

	private void textReplaceWithEffectGray(InputConnection inputConnection, int pos, CharSequence originalText, CharSequence replaceText, StringBuilder curBeforeText, StringBuilder curAfterText) {

		// Same widening as the other gray version, for the mid-cursor case.
		if(mIsInsertingBlank)
			originalText = originalText + " ";

		SpannableString grayText = getEffectTextGray(replaceText);

		inputConnection.beginBatchEdit();

		inputConnection.setSelection(pos,pos);
		inputConnection.endBatchEdit();


		inputConnection.beginBatchEdit();
		deleteSurroundingText(inputConnection, 0, originalText.length());
		inputConnection.commitText(grayText,0);
		delay();
		deleteSurroundingText(inputConnection,replaceText.length(), 0);
		inputConnection.commitText(replaceText,0);			
		inputConnection.endBatchEdit();

		StringBuilder sb = new StringBuilder(curBeforeText);
		sb.append(curAfterText);
		curBeforeText.setLength(0);
		curBeforeText.append(sb.subSequence(0, pos));
		curBeforeText.append(replaceText);
		curAfterText.setLength(0);
		curAfterText.append(sb.subSequence(originalText.length() + pos, sb.length()));

	}

	/**
	 * Removes a word into mPasteText after a short gray flash. The cursor may sit inside or at the
	 * edge of a word, or only after separators, and each case is handled separately.
	 */
	private void swipeUpDelete(StringBuilder composing, StringBuilder composingHangul, InputConnection inputConnection, CharSequence curBeforeText, CharSequence curAfterText) {
		if(mIsDelete == false) {
			playSoundWithShake(ZaldaliaSoundEvent.FAILED);
		}

		else {		
			logShow("swipe up delete");
			// Cursor touching a word: for "see th|e cat", the word "the" is cut and " the" is
			// removed, leaving "see cat".
			if(isCursorFrontLetter(curBeforeText)|| isCursorNextLetter(curAfterText)){
				logShow("cursor is in letters");

				// The left part includes the separators before the word, so the final delete also
				// removes the gap that the word leaves.
				mUndoDeleteLeftText = getBeforeTextUntilNextLetter(curBeforeText);
				mUndoDeleteRightText = getAfterTextUntilSeparator(curAfterText);

				mSrcPosStart = -1;
				setFuncState(FuncState.None);

				int leftTextLen = mUndoDeleteLeftText.length();
				int rightTextLen = mUndoDeleteRightText.length();			

				inputConnection.beginBatchEdit();
				inputConnection.finishComposingText();

				CharSequence beforeWord1 = getTextBeforeCursor(inputConnection);
				CharSequence afterWord1 = getTextAfterCursor(inputConnection);

				CharSequence leftLetter = getBeforeTextUntilSeparator(curBeforeText);

				// Only the letters of the word are saved for pasting, without the separators.
				mPasteText = leftLetter + mUndoDeleteRightText.toString();

				SpannableString grayText = getEffectTextGray(mPasteText);

				// The whole word is deleted, then the gray copy is committed and removed together
				// with the separators before it.
				deleteSurroundingText(inputConnection, leftLetter.length(), mUndoDeleteRightText.length());

				inputConnection.setSelection(beforeWord1.length()+ afterWord1.length() - leftLetter.length() - mUndoDeleteRightText.length(), beforeWord1.length()+ afterWord1.length() - leftLetter.length() - mUndoDeleteRightText.length());
				inputConnection.setSelection(beforeWord1.length() -leftLetter.length(),beforeWord1.length() -leftLetter.length());

				inputConnection.endBatchEdit();

				inputConnection.beginBatchEdit();
				inputConnection.commitText(grayText,0);
				inputConnection.setSelection(beforeWord1.length() + afterWord1.length(), beforeWord1.length() + afterWord1.length());						
				inputConnection.setSelection(beforeWord1.length() + mUndoDeleteRightText.length(), beforeWord1.length() + mUndoDeleteRightText.length());
				inputConnection.endBatchEdit();

				inputConnection.beginBatchEdit();
				delay();				
				inputConnection.deleteSurroundingText(leftTextLen + rightTextLen,0);

				inputConnection.setSelection(beforeWord1.length() - leftTextLen,beforeWord1.length() - leftTextLen);																					
				inputConnection.endBatchEdit();

				// Clearing the snapshot means the next swipe is never taken as an undo of this
				// delete.
				composing.setLength(0);
				composingHangul.setLength(0);
				mPreBeforeText.setLength(0);
				mPreAfterText.setLength(0);

				playSoundWithShake(ZaldaliaSoundEvent.CANCEL);				

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Swipe")
						.setAction("Up")
						.setLabel("InCursor.Delete")
						.build()); 
			}
			else if(!isCursorFrontLetter(curBeforeText) && !isCursorNextLetter(curAfterText)){
				// Cursor after separators only: for "see the |", the previous word "the" is cut,
				// and it is removed along with the separator before it and the separators after
				// it, leaving "see".
				logShow("cursor is not in letters");
				CharSequence newLeftLetter = getBeforeTextUntilNextLetter(curBeforeText);
				int newLeftTextLen = newLeftLetter.length();

				// First drops the separators right before the cursor, then takes the word and its
				// leading separators from what is left.
				CharSequence tmpBeforeText1 = curBeforeText.subSequence(0, curBeforeText.length()-newLeftTextLen);		
				CharSequence newLeftLetter1 = getBeforeTextUntilNextLetter(tmpBeforeText1);
				int newLeftTextLen1 = newLeftLetter1.length();

				setFuncState(FuncState.None);
				String beforePasteText = new String(mPasteText.toString());

				// With no word before the cursor, the previous paste text is kept and the swipe
				// fails.
				mPasteText = getBeforeTextUntilSeparator(tmpBeforeText1);

				if(mPasteText.length() == 0) {
					logShow("not exist string front cursor");
					mPasteText = beforePasteText;
					setFuncState(FuncState.None);
					playSoundWithShake(ZaldaliaSoundEvent.FAILED);
					return;							
				}

				SpannableString grayText = getEffectTextGray(mPasteText);

				inputConnection.beginBatchEdit();
				
				// Deletes the word and the trailing separators, flashes the word in gray, then
				// removes it together with the separator in front of it.
				deleteSurroundingText(inputConnection, mPasteText.length() + newLeftTextLen, 0);	
				
				
				CharSequence beforeWord = getTextBeforeCursor(inputConnection);
				CharSequence afterWord = getTextAfterCursor(inputConnection);
				
				inputConnection.commitText(grayText,0);
				delay();

				deleteSurroundingText(inputConnection,newLeftTextLen1, 0);									

				inputConnection.setSelection(beforeWord.length()+ afterWord.length() + grayText.length() - newLeftTextLen1,   beforeWord.length()+ afterWord.length() + grayText.length() - newLeftTextLen1);						

				inputConnection.endBatchEdit();

				mPreBeforeText.setLength(0);
				mPreAfterText.setLength(0);
				composing.setLength(0);
				composingHangul.setLength(0);

				playSoundWithShake(ZaldaliaSoundEvent.CANCEL);

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Swipe")
						.setAction("Up")
						.setLabel("NotInCursor.Delete")
						.build());
			}
			else if(isCursorFrontLetter(curBeforeText) && isCursorNextLetter(curAfterText)){
				logShow("delete failed");
				playSoundWithShake(ZaldaliaSoundEvent.FAILED);
			}
		}
	}

	/**
	 * Returns true only after an undo or a selection cut. A plain delete, a failure or an
	 * exception returns false.
	 */
	public boolean onSwipeUp( StringBuilder composing, StringBuilder composingHangul, KeyboardType curKoreanKeyboardType, InputConnection inputConnection, EditorInfo editorInfo ) {
		if(isCanNotEditText(editorInfo)) {
			mHandler.sendEmptyMessage(1822);
			return false;
		}

		try {
			CharSequence checkText = inputConnection.getSelectedText(0);
			// A selection is cut into mPasteText with a gray flash. This needs either
			// cut-and-paste or delete to be on.
			if(checkText != null && checkText.length() > 0) {
				logShow("selected state");
				if(mIsCutAndPaste == false && mIsDelete == false) {
					playSoundWithShake(ZaldaliaSoundEvent.FAILED);
					mPreBeforeText.setLength(0);
					mPreAfterText.setLength(0);
					return false;
				}
				logShow("delete selection area");
				mPasteText = checkText;
				SpannableString grayText = getEffectTextGray(mPasteText);
				inputConnection.beginBatchEdit();
				inputConnection.finishComposingText();
				inputConnection.commitText("", 0);
				// The selection is first replaced by an empty commit, then the gray copy is
				// inserted and deleted backward after the delay.
				inputConnection.commitText(grayText, 0);
				delay();

				deleteSurroundingText(inputConnection, mPasteText.length(), 0);
				inputConnection.endBatchEdit();
				composing.setLength(0);
				composingHangul.setLength(0);
				mPreBeforeText.setLength(0);
				mPreAfterText.setLength(0);
				playSoundWithShake(ZaldaliaSoundEvent.CANCEL);
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Swipe")
						.setAction("Up")
						.setLabel("Delete")
						.build());
				return true;
			}

			CharSequence curBeforeText = getTextBeforeCursor(inputConnection);
			CharSequence curAfterText = getTextAfterCursor(inputConnection);
			// Unchanged text since the last action means this swipe undoes that action, if it is
			// one of the four states handled below. Otherwise it falls through to delete.
			if(curBeforeText.toString().equals(mPreBeforeText.toString()) && curAfterText.toString().equals(mPreAfterText.toString())) {
				logShow("same before/after text");
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Swipe")
						.setAction("Up")
						.setLabel("Undo")
						.build());

				// Undoing an end correction takes two gray steps: the candidate span returns to
				// its original text, then the typed word is appended back at the cursor and marked
				// as composing again.
				if(mFuncState == FuncState.EndCorrect) {
					logShow("end correct undo");
					CorrectInfo correct = mCorrectList.get(mCorrectListIndex);
					int tarPos = correct.mStart;
					// mPreBeforeText is passed as the working copy, so each step updates it and
					// the second step appends at its new end.
					textReplaceWithEffectGray(inputConnection,editorInfo,tarPos, mUndoSrcText, correct.mText, mPreBeforeText);					
					textReplaceWithEffectGray(inputConnection,editorInfo,mPreBeforeText.length(), "", mUndoSrcText, mPreBeforeText);	
					mSrcPosStart = mUndoSrcPosStart;
					mTargetPosStart = 0;
					mTargetDistance = 0;
					mCorrectList.clear();
					mCorrectListIndex = 0;
					mIsInsertingBlank = false;
					String str_src = mUndoSrcText.toString();
					inputConnection.beginBatchEdit();
					inputConnection.setComposingRegion(mSrcPosStart, mSrcPosStart+str_src.length());
					inputConnection.endBatchEdit();
					setFuncState(FuncState.None);
					playSoundWithShake(ZaldaliaSoundEvent.CANCEL);
					restructHangulComposing(str_src, composingHangul, curKoreanKeyboardType);
					composing.setLength(0);
					composing.append(str_src);
					mPreBeforeText.setLength(0);
					mPreAfterText.setLength(0);
					return true;				
				}
				else if(mFuncState == FuncState.AutoCompletion) {  		
					logShow("auto completion undo");

					// The snapshot ends with the new word, so cutting its length and appending the
					// old word gives the text before the pick.
					CharSequence originalWord = mCompletionOldText;
					CharSequence replaceWord = mCompletionNewText;

					// The old word is restored and set as the composing region, so typing
					// continues on it.
					mPreBeforeText.setLength(mPreBeforeText.length()-replaceWord.length());
					mPreBeforeText.append(originalWord);
					SpannableString grayText = getEffectTextGray(originalWord);

					inputConnection.beginBatchEdit();
					inputConnection.finishComposingText();
					deleteSurroundingText(inputConnection,replaceWord.length(), 0);							
					inputConnection.commitText(grayText,0);
					delay();
					deleteSurroundingText(inputConnection,originalWord.length(), 0);  
					inputConnection.commitText(originalWord,0);
					inputConnection.setComposingRegion(mPreBeforeText.length()-originalWord.length(), mPreBeforeText.length());
					inputConnection.endBatchEdit();
					setFuncState(FuncState.None);

					playSoundWithShake(ZaldaliaSoundEvent.CANCEL);						
					String str_src = originalWord.toString();
					restructHangulComposing(str_src, composingHangul, curKoreanKeyboardType);
					composing.setLength(0);
					composing.append(str_src);														
					mPreBeforeText.setLength(0);
					mPreAfterText.setLength(0);
					return true;
				}				
				else if(mFuncState == FuncState.MidCorrect) {			
					logShow("mid correct undo");
					CorrectInfo correct = mCorrectList.get(mCorrectListIndex);
					int tarPos = correct.mStart;

					// Mid-correction undo: restore the candidate span, then reinsert the typed
					// word at its old offset and make it composing again.
					textReplaceWithEffectGray(inputConnection,tarPos, mUndoSrcText, correct.mText,mPreBeforeText,mPreAfterText);
					textReplaceWithEffectGray(inputConnection,mUndoSrcPosStart, "", mUndoSrcText, mPreBeforeText, mPreAfterText);
					setFuncState(FuncState.None);
					mSrcPosStart = mUndoSrcPosStart;
					mTargetPosStart = 0;
					mTargetDistance = 0;
					mCorrectList.clear();
					mCorrectListIndex = 0;
					playSoundWithShake(ZaldaliaSoundEvent.CANCEL);
					String str_src = mUndoSrcText.toString();
					restructHangulComposing(str_src, composingHangul, curKoreanKeyboardType);
					composing.setLength(0);
					composing.append(str_src);

					inputConnection.beginBatchEdit();
					inputConnection.setComposingRegion(mSrcPosStart, mSrcPosStart+str_src.length());
					inputConnection.endBatchEdit();

					mPreBeforeText.setLength(0);
					mPreAfterText.setLength(0);
					return true;									
				}
				else if(mFuncState == FuncState.AutoPeriod) {
					// Turns ". " back into two spaces at the recorded offset.
					logShow("auto period undo");
					textReplaceWithEffectGray(inputConnection, editorInfo, mUndoAutoPeriodPosStart, ". ", "  ",mPreBeforeText);
					setFuncState(FuncState.None);
					mUndoAutoPeriodPosStart = 0;
					playSoundWithShake(ZaldaliaSoundEvent.CANCEL);
					mPreBeforeText.setLength(0);
					mPreAfterText.setLength(0);
					return true;
				}
			}	

			// Any other case deletes a word.
			swipeUpDelete(composing, composingHangul, inputConnection, curBeforeText, curAfterText);											
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true when a correction was applied. Fails, pastes and early exits return false.
	 */
	public boolean onSwipeDown(KeyboardType keyboardType, StringBuilder composing, StringBuilder composingHangul, KeyboardType curKoreanKeyboardType, InputConnection inputConnection, EditorInfo editorInfo, DBAdapter dbadapter, Context context, boolean keukeybutton) {  
		logShow("onSwipeDown");

		mTracker.send(new HitBuilders.EventBuilder() 
		.setCategory("Swipe")
		.setAction("Down")
		.setLabel("Correction")
		.build());

		// Titles are compared by reference. KO_NARATGUL gets a looser threshold (35, or 25 for
		// sources over 3 keys), and every other keyboard gets 0.
		if(keyboardType != null && keyboardType.title == KeyboardType.KO_NARATGUL.title) {
			mAddThres = 35;
		}
		else {
			mAddThres = 0;
		}		
		
		// engineType is set before any scoring, because the static scorers read it.
		if(keyboardType == null){
			return false;
		}
		else
			engineType = keyboardType;

		if(isCanNotEditText(editorInfo)) {
			mHandler.sendEmptyMessage(1822);
			return false;
		}

		try {
			// A selection blocks correction: the swipe fails and the composing state is cleared.
			CharSequence checkText = inputConnection.getSelectedText(0);
			if(checkText != null && checkText.length() > 0) {
				logShow("selected state");
				playSoundWithShake(ZaldaliaSoundEvent.FAILED);
				mPreBeforeText.setLength(0);
				mPreAfterText.setLength(0);
				composing.setLength(0);
				composingHangul.setLength(0);
				return false;
			}

			CharSequence curBeforeText = getTextBeforeCursor(inputConnection);
			CharSequence curAfterText = getTextAfterCursor(inputConnection);
		
			// Unchanged text after a correction means this swipe should step to the next candidate
			// of that correction.
			if(curBeforeText.toString().equals(mPreBeforeText.toString()) && curAfterText.toString().equals(mPreAfterText.toString())) {
				logShow("same before/after text");
				if ( mFuncState == FuncState.EndCorrect ) {
					if (swipeDownEndCorrect(inputConnection,editorInfo,composing,composingHangul,curKoreanKeyboardType,mPreBeforeText,false,dbadapter)) {
						logShow("end correct success");
						composing.setLength(0);
						composingHangul.setLength(0);
						return true;	
					}
					else {
						Correctfail(context, keukeybutton);
						return false;
					}
				}
				else if ( mFuncState == FuncState.MidCorrect ) {
					if (swipeDownMidCorrect(inputConnection,editorInfo,composing,composingHangul,curKoreanKeyboardType,mPreBeforeText,mPreAfterText,false,dbadapter)) {
						logShow("mid correct success");
						composing.setLength(0);
						composingHangul.setLength(0);
						return true;
					}
					else {
						Correctfail(context, keukeybutton);
						return false;
					}
				}
			}

			// Trims composing to what really sits before the cursor before it is used as the
			// source.
			if (composing.length() > 0)  
				check34Composing(composing,curBeforeText);

			setFuncState(FuncState.None);		
			mPreBeforeText.setLength(0);
			mPreBeforeText.append(curBeforeText);
			mPreAfterText.setLength(0);
			mPreAfterText.append(curAfterText);

			boolean isCursorFrontLetter = isCursorFrontLetter(curBeforeText);					
			boolean isCursorEndOfText = isCursorEndOfText(curAfterText);

			// Cursor after a word with only separators after it: paste when nothing is composing
			// and cut-and-paste is on, otherwise correct earlier text with the last word.
			if ( isCursorFrontLetter && isCursorEndOfText ) {
				if ( composing.length() == 0 && mIsCutAndPaste ) {
					if (!swipeDownPaste(inputConnection,mPreBeforeText,mPreAfterText))
						playSoundWithShake(ZaldaliaSoundEvent.FAILED);
					return false;
				}

				// A last word of one letter or one Hangul unit is refused, so correction never
				// starts from it.
				if (isLastInputOneWord(curBeforeText)) {
					mPreBeforeText.setLength(0);
					mPreAfterText.setLength(0);
					return false;		
				}

				if (swipeDownEndCorrect(inputConnection,editorInfo,composing,composingHangul,curKoreanKeyboardType,mPreBeforeText,true,dbadapter)) {
					composing.setLength(0);
					composingHangul.setLength(0);

					PreferenceManager.getDefaultSharedPreferences(context);
					ZaldaliaAuth.init(context);	
					return true;
				}
				else {
					Correctfail(context, keukeybutton);
					return false;
				}
			}
			else if ( composing.length() > 0 ) { 
				// A composing word with letters right after the cursor, or with a letter right
				// before the composing text, is corrected inside its own word. Otherwise earlier
				// words are searched.
				if (isInputOneWord(composing.toString())) {
					mPreBeforeText.setLength(0);
					mPreAfterText.setLength(0);
					return false;
				}

				boolean isCursorNextLetter = isCursorNextLetter(curAfterText);
				boolean isComposingFrontLetter = isComposingFrontLetter(composing.toString(), curBeforeText);

				if ( isCursorNextLetter || isComposingFrontLetter ) {			                        
					if ( swipeDownMidCorrect(inputConnection,editorInfo,composing,composingHangul,curKoreanKeyboardType,mPreBeforeText,mPreAfterText,true,dbadapter) ) {
						composing.setLength(0);
						composingHangul.setLength(0); 

						PreferenceManager.getDefaultSharedPreferences(context);
						ZaldaliaAuth.init(context);
						return true;
					}
					else {
						Correctfail(context, keukeybutton);
						return false;
					}
				}
				else {
					if ( swipeDownEndCorrect(inputConnection,editorInfo,composing,composingHangul,curKoreanKeyboardType,mPreBeforeText,true,dbadapter) ) {
						composing.setLength(0);
						composingHangul.setLength(0); 

						PreferenceManager.getDefaultSharedPreferences(context);
						ZaldaliaAuth.init(context);
						return true;
					}
					else {
						Correctfail(context, keukeybutton);
						return false;
					}
				}
			}	
			else if ( !swipeDownPaste(inputConnection,mPreBeforeText,mPreAfterText) )
				playSoundWithShake(ZaldaliaSoundEvent.FAILED);		
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// Clears the snapshot so that a failed swipe is never continued.
		mPreBeforeText.setLength(0);
		mPreAfterText.setLength(0);	
		return false;
	}

	private void Correctfail(Context context, boolean keukeybutton) {
		PreferenceManager.getDefaultSharedPreferences(context);
		ZaldaliaAuth.init(context);
	}

	private boolean isCanNotEditText(EditorInfo editorInfo) {
		return false;
	}

	private boolean isComposingFrontLetter(String composing,
			CharSequence beforeText) {
		int composingLength = composing.length();
		int beforeTextLength = beforeText.length();
		int diffLength = beforeTextLength - composingLength;

		// Tests the character just before the composing text, assuming the composing text ends at
		// the cursor. Composing that fills all of the text before the cursor gives false.
		if ( composingLength == beforeTextLength)
			return false;

		if (mWordSeparator.contains(beforeText.subSequence(diffLength-1, diffLength)))
			return false;
		return true;
	}

	/**
	 * For the last word before the cursor: a single English letter, or a single Hangul unit, is
	 * refused. The function sends message 1820, plays the failure sound and returns true.
	 * Lowercase "i" and "a" pass while similar-word correction is on.
	 */
	private boolean isLastInputOneWord(CharSequence text) {
		String word = getBeforeTextUntilSeparator(text).toString();
		if (word.length() == 1) {
			if (Utils.isEnglish(word)) {
				if (mIsSimilarWord && (word.endsWith("i")||word.endsWith("a"))) return false; 
				// a or I -> continuous input	
				mHandler.sendEmptyMessage(1820);
				playSoundWithShake(ZaldaliaSoundEvent.FAILED); 
				return true;
			}
			else if (Utils.isHangul(word)) {   
				if (Utils.countKoreanUnitsInString(word) == 1) {							
					mHandler.sendEmptyMessage(1820);
					playSoundWithShake(ZaldaliaSoundEvent.FAILED);
					return true;
				}
			}				    	
		}
		return false;
	}

	/**
	 * Same test as isLastInputOneWord, applied to the composing word itself.
	 */
	private boolean isInputOneWord(String word) {
		if (word.length() == 1) {          
			if (Utils.isEnglish(word)) {
				if (mIsSimilarWord && (word.endsWith("i")||word.endsWith("a"))) return false;
				// a or I -> continuous input	

				mHandler.sendEmptyMessage(1820);
				playSoundWithShake(ZaldaliaSoundEvent.FAILED);
				return true;
			}
			else if (Utils.isHangul(word)) {
				if(Utils.countKoreanUnitsInString(word) == 1){
					mHandler.sendEmptyMessage(1820);
					playSoundWithShake(ZaldaliaSoundEvent.FAILED);
					return true;
				}
			}				    	
		}
		return false;
	}
	
	

	/**
	 * Checks whether moveWord would find something in the given direction (true scans left from
	 * start, false scans right). It looks past separators for a non-empty word when word moving is
	 * on, or for a bracket pair when easy bracket input is on.
	 */
	private boolean isMovePossible(boolean direction, StringBuilder input, int start) {
		boolean result;
		int margin;
		CharSequence letter;
		int beforeTextLength;
		CharSequence beforeLetter;
		String separator = mWordSeparator;

		// The first loop skips separators and stops at the first letter. The second loop runs to
		// the next separator. A word exists when the two stop points differ.
		if (direction == true) {
			for ( margin = start; margin > 0 ; margin--) { 
				letter = input.subSequence(margin-1, margin);					
				if (mIsMoveWord && mWordSeparator.indexOf(letter.toString()) == -1) {
					break;
				}
				else if ( mIsEasyBracketInput && mRightBracket.contains(letter) && margin > 1 ) {
					beforeLetter= input.subSequence(margin-2, margin-1);
					if (isPairBracket(beforeLetter, letter))
						return true;
				}
			}
			// With word moving off, the loops run to the start of the text unless a bracket pair
			// returns early, so the two stop points match and the result is false.
			int tail = margin;

			for ( ; margin > 0 ; margin--) {
				letter = input.subSequence(margin-1, margin);
				if (mIsMoveWord && separator.indexOf(letter.toString()) != -1 ) {
					break;
				}
				else if ( mIsEasyBracketInput && mRightBracket.contains(letter) && margin > 1 ) {
					beforeLetter= input.subSequence(margin-2, margin-1);
					if (isPairBracket(beforeLetter, letter))
						return true;
				}
			}
			int head = margin;

			if (head == tail)
				result = false;
			else
				result = true;
		}
		else {
			beforeTextLength = input.length();
			for ( margin = start; margin < beforeTextLength ; margin++) {
				letter = input.subSequence(margin, margin+1);
				if (mIsMoveWord && mWordSeparator.indexOf(letter.toString()) == -1 ) {
					break;
				}
				else if ( mIsEasyBracketInput && mLeftBracket.contains(letter) && margin < beforeTextLength-1 ) {
					beforeLetter= input.subSequence(margin+1, margin+2);
					if (isPairBracket(letter, beforeLetter))
						return true;
				}
			}
			int head = margin;

			for ( ; margin < beforeTextLength; margin++) {
				letter = input.subSequence(margin, margin+1);
				if (mIsMoveWord && separator.indexOf(letter.toString()) != -1 ) {
					break;
				}
				else if ( mIsEasyBracketInput && mLeftBracket.contains(letter) && margin < beforeTextLength-1 ) {
					beforeLetter= input.subSequence(margin+1, margin+2);
					if (isPairBracket(letter, beforeLetter))
						return true;
				}
			}
			int tail = margin;

			if (head == tail)
				result = false;
			else
				result = true;
		}

		return result;
	}

	/**
	 * Quotes pair with themselves, so two adjacent identical quote marks count as a pair.
	 */
	private boolean isPairBracket(CharSequence beforeLetter, CharSequence letter) {
		return beforeLetter.equals("(") && letter.equals(")")
				|| beforeLetter.equals("[") && letter.equals("]")
				|| beforeLetter.equals("<") && letter.equals(">")
				|| beforeLetter.equals("{") && letter.equals("}")
				|| beforeLetter.equals("'") && letter.equals("'")
				|| beforeLetter.equals("\"") && letter.equals("\"")
				;		
	}

	/**
	 * Inserts mPasteText at the cursor with a space before it if a letter precedes the cursor and
	 * a space after it if a letter follows. "the|dog" with "cat" becomes "the cat dog", and the
	 * cursor ends right after "cat".
	 */
	private boolean swipeDownPaste(InputConnection ic,
			StringBuilder curPreBeforeText, StringBuilder curPreAfterText) {
		if (!mIsCutAndPaste || mPasteText.length() == 0) return false;
		
		boolean isCursorFrontLetter = isCursorFrontLetter(curPreBeforeText);
		boolean isCursorNextLetter = isCursorNextLetter(curPreAfterText);
		int addTextLength = 0;

		// Shows the orange copy, then deletes it and the trailing space and commits the plain
		// text. The leading space stays.
		ic.beginBatchEdit();
		if(isCursorFrontLetter)
			ic.commitText(" ", 0);

		SpannableString originalMessageText = getEffectTextOrange(mPasteText);
		ic.commitText(originalMessageText, 0);
		if ( isCursorNextLetter ) {
			ic.commitText(" ", 0);
			addTextLength += 1;			
		}
		delay();
		deleteSurroundingText(ic, originalMessageText.length() + addTextLength, 0);

		ic.commitText(mPasteText, 0);
		if ( isCursorNextLetter )
			ic.commitText(" ", 0);
		if(isCursorFrontLetter)
			mPreBeforeText.append(" ");
		mPreBeforeText.append(mPasteText);
		if ( isCursorNextLetter ) {
			String temp = mPreAfterText.toString();
			mPreAfterText.setLength(0);
			mPreAfterText.append(" ");
			mPreAfterText.append(temp);
		}

		// The cursor goes to the end of the pasted word and the snapshot is updated to match, so
		// the pasted word becomes the composing source for a later action.
		int tailTextBefore = mPreBeforeText.length();

		ic.setSelection(tailTextBefore, tailTextBefore);
		ic.endBatchEdit();
		mSrcPosStart = tailTextBefore - mPasteText.length();			
		setFuncState(FuncState.Paste);
		playSoundWithShake(ZaldaliaSoundEvent.CORRECT);
		return true;
	}
	
	/**
	 * direction true means left. The result is 1 when a character was repeated, 2 when one was
	 * removed, 0 when a word move was handled or continuous input is off, and -1 when the swipe
	 * failed.
	 */
	public int onSwiping(StringBuilder composing, StringBuilder composingHangul, InputConnection inputConnection,
			EditorInfo editorInfo, boolean direction, Context c) {

		if(isCanNotEditText(editorInfo)) {
			mHandler.sendEmptyMessage(1822);
			return -1;
		}

		try {
			CharSequence checkText = inputConnection.getSelectedText(0);
			if(checkText != null && checkText.length() > 0) {
				logShow("selected state");
				playSoundWithShake(ZaldaliaSoundEvent.FAILED);
				mPreBeforeText.setLength(0);
				mPreAfterText.setLength(0);
				composing.setLength(0);
				return -1;
			}

			// The state continues only while the field still matches the snapshot left by the last
			// sideways action.
			CharSequence beforeText = getTextBeforeCursor(inputConnection);
			CharSequence afterText = getTextAfterCursor(inputConnection);

			if ( beforeText.toString().equals(mPreBeforeText.toString()) 
					&& afterText.toString().equals(mPreAfterText.toString()) ) {

				logShow("same before/after text - continuous action : "+mFuncState);
				// Continuous input: a right swipe repeats the last character again, and a left
				// swipe removes one repeated character while any remain.
				if(mFuncState == FuncState.ContinuousInput) {
					logShow("isLeft = "+direction+", funcState = ContinuousInput");
					if (!direction&& swipingContinuousInput(inputConnection,mPreBeforeText,mPreAfterText,false)) {
						composing.setLength(0);
						return 1;
					}else if(direction && continuousCount!=0) {
						int idx = mPreBeforeText.length();
						// Reads the code point that starts two characters back, so a trailing
						// surrogate pair counts as 2 characters. For "ab" it is 1. This needs at
						// least 2 characters before the cursor.
						int codecount = Character.charCount(mPreBeforeText.codePointAt(idx-2));
						inputConnection.beginBatchEdit();
						inputConnection.finishComposingText();
						inputConnection.deleteSurroundingText(codecount, 0);
						inputConnection.endBatchEdit();
						continuousCount-- ;
						playSoundWithShake(ZaldaliaSoundEvent.TYPED);
						setFuncState(FuncState.ContinuousInput);
						return 2;
					}
					else {
						setFuncState(FuncState.None);
						return -1;
					}
				}
				else if(mFuncState == FuncState.MoveWord) {							
					logShow("isLeft = "+direction+", funcState = MoveWord");
					// A move in progress goes on from the saved word span in either direction.
					swipingMoveWord(composing, composingHangul, inputConnection, editorInfo, direction, isCursorEndOfText(afterText),false);
					return 0;
				}	
			}	

			if (composing.length() > 0) 
				check34Composing(composing,beforeText);

			setFuncState(FuncState.None);
			mPreBeforeText.setLength(0);
			mPreBeforeText.append(beforeText);
			mPreAfterText.setLength(0);
			mPreAfterText.append(afterText);					

			if (composing.length() > 0 ) { 
				logShow("composing state");

				// With a composing word, the first sideways swipe tries to move it. Success is
				// read from mFuncState, which becomes MoveWord only when a move was possible.
				swipingMoveWord(composing, composingHangul, inputConnection, editorInfo, direction, isCursorEndOfText(afterText),true);
				if(mFuncState == FuncState.MoveWord) {
					logShow("first move success");
					PreferenceManager.getDefaultSharedPreferences(c);
					ZaldaliaAuth.init(c);
					return 0;
				}
				else {
					logShow("first move failed");
					if (!isCursorEndOfText(afterText))
						mHandler.sendEmptyMessage(1821);
					// The move failed, so the composing start is restored from the span recorded
					// for it.
					mSrcPosStart = mMoveMidSrcStart;
				}
			}

			// After a failed move, continuous input is only tried when it is enabled.
			if (!mIsContinuousInput || mFuncState == FuncState.MoveWord ) {
				logShow("(cant move because front or end) or (continuousinput off)");
				return 0;
			}	
			// continuous input
			if (!direction && swipingContinuousInput(inputConnection,mPreBeforeText,mPreAfterText, true)) {                		
				// A new run of repeats starts at 1.
				continuousCount = 1;
				ZaldaliaAuth.init(c);
				composing.setLength(0);
				composingHangul.setLength(0);
				setPasteText();
				return 1;
			}else if(direction && continuousCount!=0) {
				int idx = mPreBeforeText.length();
				int codecount = Character.charCount(mPreBeforeText.codePointAt(idx-2));
				inputConnection.beginBatchEdit();
				inputConnection.finishComposingText();
				inputConnection.deleteSurroundingText(codecount, 0);
				inputConnection.endBatchEdit();
				continuousCount-- ;
				playSoundWithShake(ZaldaliaSoundEvent.TYPED);
				setFuncState(FuncState.ContinuousInput);
				return 2;
			} else {
				return -1;
			}
		} catch (Exception e) {
			Log.i("Exception","\tat com.zaldalia.swipecorrection.keyboard.ZaldaliaEngine.onSwiping(boolean isLeft)");
		}
		return -1;
	}

	/**
	 * Repeats the last character at the cursor. This works only when the cursor is at the end of
	 * the text and follows a letter, so "hel" becomes "hell".
	 */
	private boolean swipingContinuousInput(InputConnection inputConnection,
			StringBuilder curPreBeforeText, StringBuilder curPreAfterText, boolean firstinput) {
		logShow("swipingContinuousInput");
		boolean result = false;
		if (isCursorEndOfText(curPreAfterText) && isCursorFrontLetter(curPreBeforeText)) {             
			logShow("cursor is end of text and front is letter");
			if(firstinput){
				logShow("first continuous input");
				setFuncState(FuncState.ContinuousInput);
			}
			// The last character is copied as one code point, taking 2 characters for a surrogate
			// pair. A one-character text copies that character.
			int idx = curPreBeforeText.length();
			int length = 1;
			if(idx==1) {
				length=1;
			}else if(idx>1) {
				int codecount = Character.charCount(curPreBeforeText.codePointAt(idx-2));
				length = codecount;
			}else {
				return result;
			}
			// Committed text is also appended to the snapshot so that the next swipe sees the
			// field as unchanged.
			CharSequence text = curPreBeforeText.subSequence(idx - length, idx);
			inputConnection.beginBatchEdit();
			inputConnection.finishComposingText();
			inputConnection.commitText(text, 0);
			inputConnection.endBatchEdit();
			mPreBeforeText.append(text);
			playSoundWithShake(ZaldaliaSoundEvent.TYPED);   
			continuousCount++;
			result = true;  
		}
		else {
			logShow("state is not continuous input (failed)");				
			result = false;                    
		}		                	   
		return result;
	}

	/**
	 * Moves the word span in mMoveMidText one word or one bracket pair in the given direction. On
	 * the first swipe (wholeMove), it first takes the composing word at the cursor as the span and
	 * copies the whole field into mMoveMidText.
	 */
	private void swipingMoveWord(StringBuilder composing, StringBuilder composingHangul,
			InputConnection inputConnection, EditorInfo editorInfo,
			boolean correctDirection, boolean isCursorEndOfText, boolean wholeMove) {

		if(mIsMoveWord == false && mIsEasyBracketInput == false) {
			logShow("option is off");
			playSoundWithShake(ZaldaliaSoundEvent.FAILED);
		}

		else {			
			if(wholeMove == true) {

				// The composing word ends at the cursor, so its span is the cursor offset minus
				// its length.
				mMoveMidPos = mPreBeforeText.length();
				mMoveMidSrcStart = mMoveMidPos - composing.length();
				mMoveMidSrcEnd = mMoveMidPos;
				mMoveMidText.setLength(0);
				mMoveMidText.append(mPreBeforeText.toString());
				mMoveMidText.append(mPreAfterText.toString());

				
				mSrcPosStart = -1;

			}

			if (correctDirection == true){
				// Leaves without any change when no word or bracket pair lies in that direction.
				// The state then stays None, which onSwiping reads as failure.
				if (isMovePossible(correctDirection, mMoveMidText, mMoveMidSrcStart) == true) {
					logShow("isMovePossible left");
				}
				else
					return;
			}
			else {
				if (isMovePossible(correctDirection, mMoveMidText, mMoveMidSrcEnd) == true) {
					logShow("isMovePossible right");
				}
				else
					return;
			}


			// MoveWord is only set after the check passes, so onSwiping can tell success from
			// failure.
			if(wholeMove == true) {
				setFuncState(FuncState.MoveWord);
			}

			// first left move: put a space after the source word
			if(wholeMove == true && correctDirection == true) {
				// First left move: the model gets a space after the word, matching the space the
				// editor will receive. The cursor offset shifts by one if it was at or after the
				// word's end.
				CharSequence afterText = "";
				if(mMoveMidSrcEnd<mMoveMidText.length())
					afterText = mMoveMidText.subSequence(mMoveMidSrcEnd, mMoveMidText.length());
				mMoveMidText.setLength(mMoveMidSrcEnd);
				mMoveMidText.append(" ");
				mMoveMidText.append(afterText);


				if(mMoveMidSrcStart<mMoveMidPos && mMoveMidSrcEnd<=mMoveMidPos)
					mMoveMidPos++;		
			}

			composing.setLength(0);
			composingHangul.setLength(0);
			moveWord(inputConnection, correctDirection, wholeMove);
		}
	}	
	/**
	 * Finds the neighbour span on the chosen side of the word (the next word, or a bracket pair
	 * when easy bracket input is on) and hands its bounds to moveWordText. An empty span does
	 * nothing.
	 */
	private void moveWord(InputConnection inputConnection, boolean correctDirection, boolean wholeMove) {
		int margin;
		CharSequence letter;
		int tail;
		String separator = mWordSeparator;
		String moveText = mMoveMidText.toString();

		int currMoveTargetStart = 0;
		int currMoveTargetEnd = 0;
		boolean isBracket = false;

		// Left: first skip separators left of the word, then the letters of the neighbour word. A
		// matching bracket pair found on the way stops the scan and becomes a one-position target
		// between its two characters.
		if (correctDirection == true) {
			for ( margin = mMoveMidSrcStart; margin > 0 ; margin--) { 
				letter = moveText.subSequence(margin-1, margin); 
				if (mIsMoveWord && mWordSeparator.indexOf(letter.toString()) == -1 ) {
					break;
				}
				else if ( mIsEasyBracketInput && mRightBracket.contains(letter.toString()) && margin > 1 ) {
					CharSequence beforeLetter= moveText.subSequence(margin-2, margin-1);					
					if (isPairBracket(beforeLetter, letter)) {
						isBracket = true;

						currMoveTargetEnd = margin-1;
						currMoveTargetStart = margin;
						break;
					}
				}
			}
			if(isBracket) {
				moveWordText(inputConnection,correctDirection,currMoveTargetEnd, currMoveTargetStart, true, wholeMove);
				return;
			}
			// The first letter found from the right is the neighbour word's end. For "one two"
			// with the word at 4..7, this is 3.
			currMoveTargetStart = margin;

			for ( ; margin > 0 ; margin--) {
				letter = moveText.subSequence(margin-1, margin);
				if (mIsMoveWord && separator.indexOf(moveText.subSequence(margin-1, margin).toString()) != -1 ) {
					break;
				}
				else if ( mIsEasyBracketInput && mRightBracket.contains(letter.toString()) && margin > 1 ) {
					CharSequence beforeLetter= moveText.subSequence(margin-2, margin-1);					
					if (isPairBracket(beforeLetter, letter)) {
						isBracket = true;

						currMoveTargetEnd = margin-1;
						currMoveTargetStart = margin;
						break;
					}
				}
			}
			if(isBracket) {
				moveWordText(inputConnection,correctDirection,currMoveTargetEnd, currMoveTargetStart, true, wholeMove);
				return;
			}
			// Neighbour word start. For "one two" it is 0, so the target is "one" at 0..3.
			currMoveTargetEnd = margin;

			if (currMoveTargetEnd == currMoveTargetStart)
				return;

			moveWordText(inputConnection,correctDirection,currMoveTargetEnd, currMoveTargetStart, false, wholeMove);
		} 

		else {
			// Right: the same scans forward from the word's end. The target bounds default to the
			// text length when nothing is found.
			for ( margin = mMoveMidSrcEnd, tail = moveText.length(), currMoveTargetStart = tail, currMoveTargetEnd = tail; margin < tail; margin++) {
				letter = moveText.subSequence(margin, margin+1);
				if (mIsMoveWord && separator.indexOf(letter.toString()) == -1 ) {					
					break;					
				}
				else if ( mIsEasyBracketInput && mLeftBracket.contains(moveText.subSequence(margin, margin+1)) && margin < tail-1 ) {
					CharSequence beforeLetter= moveText.subSequence(margin+1, margin+2);					
					if (isPairBracket(letter, beforeLetter)) {
						isBracket = true;

						currMoveTargetStart = margin;
						currMoveTargetEnd = margin+1;
						break;
					}
				}
			}
			if(isBracket) {
				moveWordText(inputConnection,correctDirection,currMoveTargetStart, currMoveTargetEnd, true, wholeMove);				
				return;
			}
			currMoveTargetStart = margin;

			for ( ; margin < tail; margin++) {
				letter = moveText.subSequence(margin, margin+1);
				if (mIsMoveWord && separator.indexOf(letter.toString()) != -1 ) {
					break;
				}
				else if ( mIsEasyBracketInput && mLeftBracket.contains(moveText.subSequence(margin, margin+1)) && margin < tail-1 ) {
					CharSequence beforeLetter= moveText.subSequence(margin+1, margin+2);					
					if (isPairBracket(letter, beforeLetter)) {
						isBracket = true;

						currMoveTargetStart = margin;
						currMoveTargetEnd = margin+1;
						break;
					}
				}
			}
			if(isBracket) {
				moveWordText(inputConnection,correctDirection,currMoveTargetStart, currMoveTargetEnd, true, wholeMove);				
				return;
			}
			currMoveTargetEnd = margin;

			if (currMoveTargetStart == currMoveTargetEnd)
				return;

			moveWordText(inputConnection,correctDirection,currMoveTargetStart, currMoveTargetEnd, false, wholeMove);
		}	
	}

	/**
	 * Performs the move in the editor with an orange flash and rewrites mMoveMidText, the cursor
	 * offset, the snapshots and the word span to match. For left moves the callers pass the
	 * target's start first and its end second.
	 */
	private void moveWordText(InputConnection inputConnection, boolean correctDirection,
			int currMoveTargetStart, int currMoveTargetEnd, boolean isBracket, boolean wholeMove) {
		if (!isBracket) {
			if(correctDirection == true) {
				// Left word move. For "one two " with the word at 4..7 and the target at 0..3, the
				// model becomes "two one ", the word span moves to 0..3 and the cursor stays at 8.
				String w = mMoveMidText.substring(mMoveMidSrcStart,mMoveMidSrcEnd);
				int wlength = w.length();

				SpannableString text = getEffectTextOrange(w);
				// The cursor sat inside the target word, which moves right by the word and one
				// space.
				if(currMoveTargetStart<=mMoveMidPos && mMoveMidPos<currMoveTargetEnd) { 
					mMoveMidPos = mMoveMidPos + wlength+1;
				}

				// A ")" right after the word means a space is inserted in place of the one that
				// would be deleted.
				boolean beforebracket = false;
				if(mMoveMidText.length()>mMoveMidSrcStart+wlength) {
					beforebracket = mMoveMidText.substring(mMoveMidSrcStart+wlength, mMoveMidSrcStart+wlength+1).equals(")");
				}

				inputConnection.beginBatchEdit();
				inputConnection.finishComposingText();
				inputConnection.setSelection(mMoveMidSrcStart, mMoveMidSrcStart);
				inputConnection.endBatchEdit();

				inputConnection.beginBatchEdit();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Deletes the word and the character before it, after adding a space first on the
				// first move or before ")".
				if ( !wholeMove && !beforebracket) {
					deleteSurroundingText(inputConnection, 1, wlength);
				}
				else {
					inputConnection.commitText(" ",1);  
					inputConnection.finishComposingText();				
					deleteSurroundingText(inputConnection, 1, wlength);

				}
				if(beforebracket && currMoveTargetStart<mMoveMidPos) {
					mMoveMidPos=mMoveMidPos+1;
				}
				inputConnection.setSelection(currMoveTargetStart,currMoveTargetStart);

				inputConnection.finishComposingText();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				inputConnection.commitText(text,1);
				inputConnection.setSelection(mMoveMidText.length()-1,mMoveMidText.length()-1);				
				inputConnection.endBatchEdit();

				inputConnection.beginBatchEdit();
				delay();
				inputConnection.finishComposingText();
				inputConnection.setSelection(currMoveTargetStart,currMoveTargetStart);
				inputConnection.endBatchEdit();

				inputConnection.beginBatchEdit();
				deleteSurroundingText(inputConnection, 0, wlength);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				inputConnection.commitText(w+" " ,1);
				inputConnection.finishComposingText();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				inputConnection.setSelection(mMoveMidPos,mMoveMidPos);
				inputConnection.endBatchEdit();

				// Rebuilds the model as text before the target, the word, a space, the text from
				// the target up to the word, and the rest after the word and its following space
				// (or after the word alone when ")" follows).
				CharSequence tmp1 = mMoveMidText.subSequence(currMoveTargetStart, mMoveMidSrcStart);

				CharSequence tmp2;
				if(mMoveMidSrcEnd<mMoveMidText.length())
				{ 
					if(beforebracket) {
						tmp2 = mMoveMidText.subSequence(mMoveMidSrcEnd, mMoveMidText.length());
					}
					else {
						tmp2 = mMoveMidText.subSequence(mMoveMidSrcEnd+1, mMoveMidText.length());
					}
					mMoveMidText.setLength(currMoveTargetStart);
					mMoveMidText.append(w); 					
					mMoveMidText.append(" ");
					mMoveMidText.append(tmp1); 
					mMoveMidText.append(tmp2); 
				}	                  	
				else{ 
					mMoveMidText.setLength(currMoveTargetStart);

					mMoveMidText.append(w);         		                		    
					mMoveMidText.append(" ");
					mMoveMidText.append(tmp1);
				}

				// The snapshots are cut from the updated model at the cursor offset, so the next
				// swipe is recognised as a continuation.
				mPreBeforeText.setLength(0);
				if (mMoveMidPos > 0)
					mPreBeforeText.append(mMoveMidText.subSequence(0,mMoveMidPos));
				mPreAfterText.setLength(0);
				if (mMoveMidPos < mMoveMidText.length())
					mPreAfterText.append(mMoveMidText.subSequence(mMoveMidPos, mMoveMidText.length()));

				mMoveMidSrcStart = currMoveTargetStart;
				mMoveMidSrcEnd = mMoveMidSrcStart + wlength;

				playSoundWithShake(ZaldaliaSoundEvent.CORRECT);
			}
			else {
				// Right word move: the word and one neighbouring space are removed, the word is
				// placed after the next word with a space in front, and the model is rebuilt to
				// match.
				String w = mMoveMidText.substring(mMoveMidSrcStart,mMoveMidSrcEnd);
				int wlength = w.length();

				// The cursor lay between the word and the target end, so it moves left by the word
				// and a space.
				if(mMoveMidSrcStart<mMoveMidPos && mMoveMidPos<=currMoveTargetEnd)
					mMoveMidPos = mMoveMidPos - wlength-1; 

				SpannableString text = getEffectTextOrange(w);

				inputConnection.beginBatchEdit();
				inputConnection.finishComposingText(); 

				// The first move adds a space first, so the target bounds and the cursor shift by
				// one. Later moves instead widen the removal by the space before the word, or
				// after it when the word starts the text.
				if(wholeMove) {
					inputConnection.commitText(" ",1); 
					currMoveTargetEnd++;
					currMoveTargetStart++;
					mMoveMidPos++;
				}
				else {
					if(mMoveMidSrcStart==0) {
						mMoveMidSrcEnd++;
					}
					else {
						mMoveMidSrcStart--;
					}  
				}					
				// A newline in front is kept, so the removal starts after it.
				if(mMoveMidText.substring(mMoveMidSrcStart,mMoveMidSrcStart+1).equals("\n"))
				{
					mMoveMidSrcStart++;
					mMoveMidSrcEnd++;
				}
				// A "(" in front is kept and the word is taken out after it, so text inside
				// brackets stays bracketed.
				boolean beforebracket = mMoveMidText.substring(mMoveMidSrcStart,mMoveMidSrcStart+1).equals("(");

				if(beforebracket) {
					mMoveMidSrcStart++;
					currMoveTargetEnd = currMoveTargetEnd+1; 

					if(currMoveTargetEnd-wlength-1<mMoveMidPos)
						mMoveMidPos++;
					inputConnection.setSelection(mMoveMidSrcStart+1,mMoveMidSrcStart+1);
					deleteSurroundingText(inputConnection, 1, wlength-1);
				}

				else {
					inputConnection.setSelection(mMoveMidSrcStart+1,mMoveMidSrcStart+1);
					deleteSurroundingText(inputConnection, 1, wlength);
				}


				inputConnection.endBatchEdit();						

				inputConnection.beginBatchEdit();
				inputConnection.setSelection(currMoveTargetEnd-wlength-1,currMoveTargetEnd-wlength-1);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				inputConnection.commitText(" ",1);  
				inputConnection.finishComposingText();
				inputConnection.commitText(text,1);
				inputConnection.endBatchEdit();

				inputConnection.beginBatchEdit();

				inputConnection.setSelection(mMoveMidText.length(),mMoveMidText.length());
				inputConnection.endBatchEdit();

				inputConnection.beginBatchEdit();

				delay();

				inputConnection.setSelection(currMoveTargetEnd-wlength,currMoveTargetEnd-wlength);
				deleteSurroundingText(inputConnection, 0, wlength);	
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				inputConnection.commitText(w,1); 
				inputConnection.finishComposingText();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				inputConnection.setSelection(mMoveMidPos,mMoveMidPos);
				inputConnection.endBatchEdit();

				if(wholeMove)						
					currMoveTargetEnd--;

				// The model becomes the text before the word, the text between the word and the
				// target end, the word with its space (after it for a "(" case, before it
				// otherwise), and the rest.
				CharSequence tmp1 = mMoveMidText.subSequence(mMoveMidSrcEnd, currMoveTargetEnd);
				CharSequence tmp2 = mMoveMidText.subSequence(currMoveTargetEnd, mMoveMidText.length());
				mMoveMidText.setLength(mMoveMidSrcStart);            		

				mMoveMidText.append(tmp1);
				if(beforebracket) {
					mMoveMidText.append(w); 
					mMoveMidText.append(" ");
				}
				else{ 
					mMoveMidText.append(" ");
					mMoveMidText.append(w);         		                		    
				}    		  
				mMoveMidText.append(tmp2);
				mPreBeforeText.setLength(0);
				if (mMoveMidPos > 0)
					mPreBeforeText.append(mMoveMidText.subSequence(0,mMoveMidPos));
				mPreAfterText.setLength(0);
				if (mMoveMidPos < mMoveMidText.length())
					mPreAfterText.append(mMoveMidText.subSequence(mMoveMidPos, mMoveMidText.length()));

				if(beforebracket) {
					mMoveMidSrcStart--;
				}
				// The new span starts where the word was placed: the old start plus the length of
				// the text it passed, plus one for the space.
				mMoveMidSrcStart = mMoveMidSrcStart+ currMoveTargetEnd-mMoveMidSrcEnd+1;
				mMoveMidSrcEnd = mMoveMidSrcStart + wlength;

				playSoundWithShake(ZaldaliaSoundEvent.CORRECT);
			}

		}
		else { 		
			// Bracket moves take the word into or out of a pair: left places it at the target
			// position in front of the closing character and drops the space next to it.
			if(correctDirection == true) {
				String w = mMoveMidText.substring(mMoveMidSrcStart, mMoveMidSrcEnd);
				int wlength = w.length();

				// Adjusts the cursor offset: inside the passed range it moves right by the word
				// length, and after the word it moves left by one for the dropped space.
				if(currMoveTargetStart<=mMoveMidPos && mMoveMidPos<mMoveMidSrcEnd) { 
					mMoveMidPos = mMoveMidPos + wlength;
				}
				else if(currMoveTargetStart<mMoveMidPos && mMoveMidSrcStart<=mMoveMidPos)
					mMoveMidPos = mMoveMidPos - 1;


				SpannableString text = getEffectTextOrange(w);

				inputConnection.beginBatchEdit();
				inputConnection.finishComposingText();
				inputConnection.setSelection(mMoveMidSrcStart, mMoveMidSrcStart);

				// The first move commits a space before deleting, so only the word and one
				// character are removed. Later moves delete the word and the space after it.
				if ( wholeMove ) {
					inputConnection.commitText(" ",1);
					inputConnection.finishComposingText();
					deleteSurroundingText(inputConnection, 1, wlength);				
				}
				else {
					deleteSurroundingText(inputConnection, 0, wlength+1);				
				}
				inputConnection.endBatchEdit();

				inputConnection.beginBatchEdit();

				inputConnection.setSelection(currMoveTargetStart,currMoveTargetStart);
				inputConnection.finishComposingText();
				inputConnection.commitText(text,1);
				inputConnection.setSelection(mMoveMidText.length()-1,mMoveMidText.length()-1);
				inputConnection.endBatchEdit();

				inputConnection.beginBatchEdit();
				delay();
				inputConnection.finishComposingText();
				inputConnection.setSelection(currMoveTargetStart,currMoveTargetStart);
				inputConnection.endBatchEdit();
				inputConnection.beginBatchEdit();

				deleteSurroundingText(inputConnection, 0, wlength);	
				inputConnection.commitText(w ,1);
				inputConnection.finishComposingText();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				inputConnection.setSelection(mMoveMidPos,mMoveMidPos);
				inputConnection.endBatchEdit();

				// Model: text before the target, the word, the text between, then everything after
				// the word's trailing space.
				CharSequence tmp1 = mMoveMidText.subSequence(currMoveTargetStart, mMoveMidSrcStart);
				CharSequence tmp2 = mMoveMidText.subSequence(mMoveMidSrcEnd+1, mMoveMidText.length());
				mMoveMidText.setLength(currMoveTargetStart);            		

				mMoveMidText.append(w); 
				mMoveMidText.append(tmp1);
				mMoveMidText.append(tmp2); 
				
				mPreBeforeText.setLength(0);
				if (mMoveMidPos > 0)
					mPreBeforeText.append(mMoveMidText.subSequence(0,mMoveMidPos));
				mPreAfterText.setLength(0);
				if (mMoveMidPos < mMoveMidText.length())
					mPreAfterText.append(mMoveMidText.subSequence(mMoveMidPos, mMoveMidText.length()));

				mMoveMidSrcStart = currMoveTargetStart;
				mMoveMidSrcEnd = mMoveMidSrcStart + wlength;

				playSoundWithShake(ZaldaliaSoundEvent.CORRECT);
			}
			else {
				// Bracket move to the right, placing the word after the opening character of the
				// pair.
				String w = mMoveMidText.substring(mMoveMidSrcStart, mMoveMidSrcEnd);
				int wlength = w.length();

				// A cursor inside the passed range moves left by the word and a space, and a
				// cursor past the target moves left by one.
				if(mMoveMidSrcStart<mMoveMidPos && mMoveMidPos<=currMoveTargetEnd)
					mMoveMidPos = mMoveMidPos - wlength-1;
				else if(mMoveMidSrcEnd<mMoveMidPos && currMoveTargetEnd<=mMoveMidPos)
					mMoveMidPos = mMoveMidPos-1;
				
				SpannableString text = getEffectTextOrange(w);

				inputConnection.beginBatchEdit();
				inputConnection.setSelection(mMoveMidSrcStart, mMoveMidSrcStart);				

				inputConnection.endBatchEdit();
				inputConnection.beginBatchEdit();

				if ( wholeMove ) {		
					mMoveMidPos = mMoveMidPos+1;				
					inputConnection.finishComposingText();
					inputConnection.commitText(" ",1);
					inputConnection.finishComposingText();
					deleteSurroundingText(inputConnection, 1, wlength);
					inputConnection.setSelection(currMoveTargetEnd-wlength,currMoveTargetEnd-wlength);				
				}
				else {
					deleteSurroundingText(inputConnection, 0, wlength+1);
					inputConnection.setSelection(currMoveTargetEnd-(wlength+1),currMoveTargetEnd-(wlength+1) );
				}

				inputConnection.endBatchEdit();

				inputConnection.beginBatchEdit();

				inputConnection.commitText(text,1);
				inputConnection.finishComposingText();
				delay();
				deleteSurroundingText(inputConnection, wlength, 0);
				inputConnection.commitText(w,1);
				delay();
				inputConnection.setSelection(mMoveMidPos,mMoveMidPos);
				inputConnection.endBatchEdit();

				// Model: text before the word minus one character, the text between the word and
				// the target, the word, then the rest.
				CharSequence tmp1 = mMoveMidText.subSequence(mMoveMidSrcEnd, currMoveTargetEnd);
				CharSequence tmp2 = mMoveMidText.subSequence(currMoveTargetEnd, mMoveMidText.length());
				mMoveMidText.setLength(mMoveMidSrcStart-1);

				mMoveMidText.append(tmp1);
				mMoveMidText.append(w);
				mMoveMidText.append(tmp2);
				mPreBeforeText.setLength(0);
				if (mMoveMidPos > 0)
					mPreBeforeText.append(mMoveMidText.subSequence(0,mMoveMidPos));
				mPreAfterText.setLength(0);
				if (mMoveMidPos < mMoveMidText.length())
					mPreAfterText.append(mMoveMidText.subSequence(mMoveMidPos, mMoveMidText.length()));

				// The new span starts at the target minus the part of the word longer than the
				// target span, then shifts left by one for the removed character.
				mMoveMidSrcStart = currMoveTargetStart - (wlength-(currMoveTargetEnd-currMoveTargetStart));
				mMoveMidSrcEnd = mMoveMidSrcStart + wlength;
				mMoveMidSrcStart--;
				mMoveMidSrcEnd--;

				playSoundWithShake(ZaldaliaSoundEvent.CORRECT);
			}
		}

		setPasteText();
	}

	private boolean isNextSpace(StringBuilder beforeText, int index) {
		return ((index < beforeText.length()) && mSpace.contains(beforeText.subSequence(index, index+1).toString()));
	}

	private boolean isFrontSpace(StringBuilder afterText, int index) {
		return ((index > 0) && mSpace.contains(afterText.subSequence(index-1, index).toString()));
	}

	/**
	 * Corrects inside the word at the cursor using the composing word as the source. The first
	 * swipe finds candidates, and later swipes with unchanged text step to the next one.
	 */
	private boolean swipeDownMidCorrect( InputConnection inputConnection, EditorInfo editorInfo, StringBuilder composing,
			StringBuilder composingHangul, KeyboardType curKoreanKeyboardType,
			StringBuilder curBeforeText, StringBuilder curAfterText, boolean firstSwipe, DBAdapter dbadapter ) 
	{
		logShow("swipeDownMidCorrect");
		// With mid correction off the swipe fails without any edit.
		if(mIsMidCorrect == false) {
			logShow("mid correct is off");
			playSoundWithShake(ZaldaliaSoundEvent.FAILED);
			return false;
		}	

		else if(firstSwipe == true) {
			logShow("first mid correct");
			// The composing word ends at the cursor, so it starts at the cursor offset minus its
			// length. That offset is kept for undo.
			mUndoSrcPosStart = curBeforeText.length()-composing.length();
			mUndoSrcText = composing.toString();
			int undoSrcLength = mUndoSrcText.length();
			mSrcPosStart = -1;
			setFuncState(FuncState.MidCorrect);
			inputConnection.beginBatchEdit();
			inputConnection.finishComposingText(); 
			deleteSurroundingText(inputConnection, undoSrcLength, 0);
			inputConnection.endBatchEdit();

			// curBeforeText is shortened the same way as the field, so it stays the same as the
			// editor.
			int tmpCurBeforeLength = curBeforeText.length()-undoSrcLength;					
			curBeforeText.setLength(tmpCurBeforeLength);
			CharSequence beforeTarget = getBeforeTextUntilSeparator(curBeforeText);
			CharSequence afterTarget = getAfterTextUntilSeparator(curAfterText);

			// The target is the whole word touching the cursor after the source is removed, and
			// its start offset places the candidates in the field.
			mTargetPosStart = tmpCurBeforeLength - beforeTarget.length(); 
			mTargetDistance = 0;
			mCorrectList.clear();		
			mCorrectListIndex = 0;
			CharSequence finalLetter = beforeTarget.toString() + afterTarget.toString();
			logShow("findTarget tar = " + finalLetter + ", src = " + mUndoSrcText);
			// Distance 0 gives this target the full nearest-word allowance of 9.
			boolean isFind = makeReplaceWords(finalLetter, mUndoSrcText, mTargetDistance, mDefaultPoint,dbadapter);
			if (isFind) {
				logShow("success");
				Collections.sort(mCorrectList, new WordComparator());
				mCorrectListIndex = 0;
				CorrectInfo correct = mCorrectList.get(mCorrectListIndex);      
				// The case pattern of the target span is applied to the typed word before it is
				// inserted.
				String replaceText = checkUpperCase(correct.mText.toString(),mUndoSrcText.toString());
				textReplaceWithEffectOrange(inputConnection,correct.mStart, correct.mText, replaceText, curBeforeText, curAfterText);                  
				setPasteText();			
				String replaceWordCandi = curBeforeText.toString()+curAfterText.toString();
				// Feedback shows the whole word that now contains the candidate's start.
				String substring = getBeforeTextUntilSeparator(replaceWordCandi,correct.mStart).toString()+getAfterTextUntilSeparator(replaceWordCandi,correct.mStart).toString();      		                		            		
				floatingFeedback(substring);
				playSoundWithShake(ZaldaliaSoundEvent.CORRECT);   
				return true;
			}
			else { 
				// No candidate: the source is committed back and set as composing again, and the
				// cleared snapshot keeps the next swipe from counting as a continuation.
				logShow("cant find target");
				mSrcPosStart = mUndoSrcPosStart;
				setFuncState(FuncState.None);
				inputConnection.beginBatchEdit();
				inputConnection.commitText(mUndoSrcText, 0); 
				delay();
				inputConnection.setComposingRegion(mUndoSrcPosStart, mUndoSrcPosStart+mUndoSrcText.length());
				inputConnection.endBatchEdit();
				String str_src = mUndoSrcText.toString();
				restructHangulComposing(str_src, composingHangul, curKoreanKeyboardType);
				curBeforeText.append(mUndoSrcText);
				curBeforeText.setLength(0); 
				curAfterText.setLength(0);
				playSoundWithShake(ZaldaliaSoundEvent.FAILED);
				return false;
			}        			
		}
		else { 
			logShow("continuous mid correct");
			// Restores the current candidate's span in gray, then applies the typed word to the
			// next candidate in orange.
			mCorrectListIndex++;
			if(mCorrectListIndex < mCorrectList.size()){
				CorrectInfo correct = mCorrectList.get(mCorrectListIndex-1);
				textReplaceWithEffectGray(inputConnection,correct.mStart, mUndoSrcText, correct.mText,curBeforeText,curAfterText);

				correct = mCorrectList.get(mCorrectListIndex);      
				textReplaceWithEffectOrange(inputConnection,correct.mStart, correct.mText, mUndoSrcText,curBeforeText,curAfterText);

				setPasteText();			
				String replaceWordCandi = curBeforeText.toString()+curAfterText.toString();

				String substring = getBeforeTextUntilSeparator(replaceWordCandi,correct.mStart).toString()+getAfterTextUntilSeparator(replaceWordCandi,correct.mStart).toString();      		                		            		
				floatingFeedback(substring);
				playSoundWithShake(ZaldaliaSoundEvent.CORRECT);   						             			
				return true;
			}else {
				mCorrectListIndex--;
				logShow("cant find next target");
				playSoundWithShake(ZaldaliaSoundEvent.FAILED);					
				return false;
			}
		}	 
	}

	private void setPasteText() {
	}

	/**
	 * Corrects an earlier word using the last word before the cursor as the source. The first
	 * swipe searches leftward word by word, and later swipes step through candidates and then
	 * continue into words further left.
	 */
	private boolean swipeDownEndCorrect( InputConnection inputConnection, EditorInfo editorInfo, StringBuilder composing,
			StringBuilder composingHangul, KeyboardType curKoreanKeyboardType,
			StringBuilder curBeforeText, boolean firstSwipe, DBAdapter dbadapter ) 
	{ 
		logShow("swipeDownEndCorrect");
		if(firstSwipe == true) {
			logShow("first end correct");
			// The source is the last word before the cursor, and its start is kept for undo.
			mUndoSrcText = getBeforeTextUntilSeparator(curBeforeText);
			mUndoSrcPosStart = curBeforeText.length()-mUndoSrcText.length();           
			int undoSrcTextLen = mUndoSrcText.length();
			
			setFuncState(FuncState.EndCorrect);
			int tmpCurBeforeLength = curBeforeText.length()-undoSrcTextLen;             
			curBeforeText.setLength(tmpCurBeforeLength);
			mTargetPosStart = tmpCurBeforeLength;
			// Starting at -1 lets findTarget's first increment give the nearest word distance 0.
			mTargetDistance = -1;
			mCorrectList.clear();
			mCorrectListIndex = 0;
			// The source is deleted from the field only after a target was found, so a failed
			// search leaves the text unchanged.
			if (findTarget(inputConnection,curBeforeText,dbadapter) == true) {
				logShow("find target");
				composing.setLength(0);
				inputConnection.beginBatchEdit();
				inputConnection.finishComposingText(); 
				deleteSurroundingText(inputConnection, undoSrcTextLen, 0);
				inputConnection.finishComposingText();
				inputConnection.endBatchEdit();


				CorrectInfo correct = mCorrectList.get(mCorrectListIndex);   
				String replaceText;
				// Space-fixing candidates insert their own mDestText instead of the source word,
				// and an inserted space is flagged so that the gray restore removes it too.
				if ( correct.isInsertingSpace ) {
					replaceText = checkUpperCase(correct.mText.toString(),correct.mDestText.toString());
					mIsInsertingBlank = true;
				}
				else if ( correct.isDeletingSpace ) { 
					replaceText = checkUpperCase(correct.mText.toString(),correct.mDestText.toString());
				}
				else {
					replaceText = checkUpperCase(correct.mText.toString(),mUndoSrcText.toString());
					mIsInsertingBlank = false;
				}
				textReplaceWithEffectOrange(inputConnection,editorInfo,correct.mStart, correct.mText, replaceText, curBeforeText);		
				setPasteText();
				String replaceWordCandi = curBeforeText.toString();
	
				String substring = getBeforeTextUntilSeparator(replaceWordCandi,correct.mStart).toString()+getAfterTextUntilSeparator(replaceWordCandi,correct.mStart).toString();      		                		            		
				floatingFeedback(substring);
				playSoundWithShake(ZaldaliaSoundEvent.CORRECT);  
				return true;
			}
			else {
				logShow("dont find target");
				setFuncState(FuncState.None);
				playSoundWithShake(ZaldaliaSoundEvent.FAILED);
				return false;
			}
		}
		else { 
			logShow("continuous end correct");
			// Another candidate in the same word: the previous one is restored in gray (index
			// stepped back and then forward) before the next is applied.
			mCorrectListIndex++;			
			if(mCorrectListIndex < mCorrectList.size()) { 
				logShow("target in same letter");
				CorrectInfo correct = mCorrectList.get(--mCorrectListIndex);
				textReplaceWithEffectGray(inputConnection,editorInfo,correct.mStart, mUndoSrcText, correct.mText, curBeforeText);

				correct = mCorrectList.get(++mCorrectListIndex);   
				String replaceText;
				if ( correct.isInsertingSpace ) {
					replaceText = checkUpperCase(correct.mText.toString(),correct.mDestText.toString());
					mIsInsertingBlank = true;
				}
				else if ( correct.isDeletingSpace ) { 
					replaceText = checkUpperCase(correct.mText.toString(),correct.mDestText.toString());
				}
				else {
					replaceText = checkUpperCase(correct.mText.toString(),mUndoSrcText.toString());
					mIsInsertingBlank = false;
				}
				textReplaceWithEffectOrange(inputConnection,editorInfo,correct.mStart, correct.mText, replaceText, curBeforeText);		
				setPasteText();								
				String replaceWordCandi = curBeforeText.toString();
				String substring = getBeforeTextUntilSeparator(replaceWordCandi,correct.mStart).toString()+getAfterTextUntilSeparator(replaceWordCandi,correct.mStart).toString();      		                		            		
				floatingFeedback(substring);
				playSoundWithShake(ZaldaliaSoundEvent.CORRECT);  							
				return true;
			}
			else { 		
				// This word has no more candidates, so the search moves on to earlier words from
				// where the last search stopped.
				mCorrectListIndex--;				
				CorrectInfo gray = mCorrectList.get(mCorrectListIndex);
				int grayPos = gray.mStart;				
				CharSequence originalWord = gray.mText;

				// A copy is kept because findTarget clears mCorrectList. On failure the copy is
				// put back so the index still points at the applied candidate.
				List<CorrectInfo> savedCorrectList = new ArrayList<CorrectInfo>();
				savedCorrectList.addAll(mCorrectList); 	

				// The last applied candidate is restored only after a new target was found, so a
				// failed search leaves the field unchanged.
				if (findTarget(inputConnection,curBeforeText,dbadapter) == true) {
					logShow("target move front letter");
					textReplaceWithEffectGray(inputConnection,editorInfo,grayPos, mUndoSrcText, originalWord, curBeforeText);					

					CorrectInfo orange = mCorrectList.get(mCorrectListIndex);	
					String replaceText;
					if ( orange.isInsertingSpace ) {
						replaceText = checkUpperCase(orange.mText.toString(),orange.mDestText.toString());
						mIsInsertingBlank = true;
					}
					else if ( orange.isDeletingSpace ) { 
						replaceText = checkUpperCase(orange.mText.toString(),orange.mDestText.toString());
					}
					else {
						replaceText = checkUpperCase(orange.mText.toString(),mUndoSrcText.toString());
						mIsInsertingBlank = false;
					}
					textReplaceWithEffectOrange(inputConnection, editorInfo,orange.mStart, orange.mText, replaceText, curBeforeText);
					setPasteText();				
					String replaceWordCandi = curBeforeText.toString();
					
					String substring = getBeforeTextUntilSeparator(replaceWordCandi,orange.mStart).toString()+getAfterTextUntilSeparator(replaceWordCandi,orange.mStart).toString();      		                		            		
					floatingFeedback(substring);
					playSoundWithShake(ZaldaliaSoundEvent.CORRECT);  		                				        
					return true;					
				}
				else {
					logShow("can find target");
					mCorrectList.clear();
					mCorrectList.addAll(savedCorrectList);					
					CorrectInfo bold = mCorrectList.get(mCorrectListIndex);
					playSoundWithShake(ZaldaliaSoundEvent.FAILED);
					return false;
				}
			}
		}
	}

	/**
	 * Returns the characters from index up to the next separator. Used with a candidate's start to
	 * show the word it begins.
	 */
	private CharSequence getAfterTextUntilSeparator(String afterText, int index) {
		int end = index;
		while (end < afterText.length() && !mWordSeparator.contains(afterText.subSequence(end, end+1).toString())) {
			end++;				
		}
		return afterText.subSequence(index, end);
	}

	/**
	 * Returns the characters from the previous separator up to end.
	 */
	private CharSequence getBeforeTextUntilSeparator(String beforeText, int end) {
		int index = end;
		while (index > 0 && !mWordSeparator.contains(beforeText.subSequence(index-1, index).toString())) {
			index--;				
		}
		return beforeText.subSequence(index, end);			
	}

	private boolean findTarget(InputConnection inputConnection, CharSequence beforeText, DBAdapter dbadapter) {
		int head;
		int tail;
		CharSequence targetWordGet;

		int index = mTargetPosStart;
		boolean isFind = false;
		while (true) {
			// Each word tried is one step further from the cursor, which lowers its threshold
			// allowance.
			mTargetDistance += 1;
			// Skips characters that are not Latin or Hangul letters, so digits and punctuation
			// separate words here.
			while (index > 0 && beforeText.subSequence(index-1, index).toString().matches(mLetter) == false) {
				index--;				
			}
			// Walks back over letters. The word is the range from head to tail.
			for ( tail = index ; index > 0 ; index--) {
				if (beforeText.subSequence(index-1, index).toString().matches(mLetter) == false)
					break;
			}
			head = index;

			// No letters were left to the left, so the search stops without a find.
			if (head == tail)
				break;

			targetWordGet = beforeText.subSequence(head, tail);


			// Set before scoring, because makeReplaceWords places candidates relative to it.
			mTargetPosStart = index;
			
			logShow("findTarget tar = "+targetWordGet+", src = "+mUndoSrcText);
			isFind = makeReplaceWords(targetWordGet, mUndoSrcText,mTargetDistance,mDefaultPoint, dbadapter);
			if (isFind) { 
				Collections.sort(mCorrectList, new WordComparator());
				mCorrectListIndex = 0;
				break;
			}
			if  (index <= 0)
				break;
		}
		// Leaves the offset at the last word's start, so a later call resumes to its left.
		mTargetPosStart = index;
		return isFind;
	}

	// applies the upper/lower case pattern of original to replacement
	public String checkUpperCase(String original, String replacement) {

		// Applies the case of original, the text already in the field, to replacement, the typed
		// word. For example, "Hte" and "the" give "The".
		StringBuilder result = new StringBuilder(replacement);

		// If either word is not English, replacement is returned unchanged.
		if (!(Utils.isEnglish(replacement.toString()) && Utils.isEnglish(original))) {
			return result.toString();
		}

		result.setLength(0);

		String upperReplacement = replacement.toString().toUpperCase(Locale.ENGLISH);
		String lowerReplacement = replacement.toString().toLowerCase(Locale.ENGLISH);

		// Equal lengths copy the case position by position.
		if (original.length() == replacement.length()) {
			for (int i = 0; i < original.length(); i++) {
				if (original.substring(i, i + 1).matches("[A-Z]")) { 
					result.append(upperReplacement.substring(i, i + 1));
				} else {
					result.append(lowerReplacement.substring(i, i + 1));
				}
			}
		} else if (original.length() > replacement.length()) { 
			// A shorter replacement takes the case of the first positions of original.
			for (int i = 0; i < replacement.length(); i++) {
				if (i < original.length()) {
					if (original.substring(i, i + 1).matches("[A-Z]")) { 
						result.append(upperReplacement.substring(i, i + 1));
					} else {
						result.append(lowerReplacement.substring(i, i + 1));
					}
				} else {
					result.append(replacement.toString().substring(i, i + 1));
				}
			}
		} else {
			// A longer replacement copies the case for the length of original, and the rest
			// follows the case of original's last character. "HELO" with "hello" gives "HELLO".
			int i = 0;
			boolean flag = false;
			for (i = 0; i < original.length(); i++) {
				if (original.substring(i, i + 1).matches("[A-Z]")) { 
					result.append(upperReplacement.substring(i, i + 1));
					flag = true;
				} else {
					result.append(lowerReplacement.substring(i, i + 1));
					flag = false;
				}
			}
			for (; i < replacement.length(); i++) {
				if (flag) {
					result.append(upperReplacement.substring(i, i + 1));
				} else {
					result.append(lowerReplacement.substring(i, i + 1));
				}
			}
		}
		return result.toString();
	}

	/**
	 * The sensitivity goes into the static threshold ZaldaliaCorrection.mSimilarityEasyRetyping: 1
	 * gives 15, 2 gives 35, 3 gives 55, and any other value gives 35.
	 */
	public void setCorrectionSensitivity(int number) { 
		// The extra point is reset, so only the chosen sensitivity and the distance allowance set
		// the threshold.
		mDefaultPoint = 0;
		switch (number) {
		case 1:
			ZaldaliaCorrection.mSimilarityEasyRetyping = 15;
			break;
		case 2:
			ZaldaliaCorrection.mSimilarityEasyRetyping = 35;
			break;
		case 3:
			ZaldaliaCorrection.mSimilarityEasyRetyping = 55;
			break;
		default:
			ZaldaliaCorrection.mSimilarityEasyRetyping = 35;
			break;
		}                           	
	}

	// keeps only the tail of composing that differs from the text before the cursor
	private void check34Composing(StringBuilder composing, CharSequence beforeText) {
		// Works on composing in place.
		StringBuilder newComposing = composing;
		CharSequence newBeforeText = beforeText;

		// Composing longer than the text before the cursor is first replaced by that text.
		if ( newBeforeText.length() < newComposing.length() ) {
			newComposing.setLength(0);
			newComposing.append(newBeforeText);
		}

		int newComposingLength = newComposing.length();
		int newBeforeTextLength = newBeforeText.length();
		int headComposing = newComposingLength;
		int headBeforeText = newBeforeTextLength;

		// Compares from the end: walks back while composing and the text before the cursor agree.
		while ( newComposing.substring(headComposing-1, headComposing).equals(newBeforeText.subSequence(headBeforeText-1, headBeforeText).toString()) ) {
			headComposing--;
			headBeforeText--;

			if ( headComposing <= 0 ) {
				break;
			}
		}

		// Keeps the longest tail of composing that matches the end of the text before the cursor,
		// and clears composing if the last characters differ. For composing "xyllo" and "hello",
		// "llo" is kept, while "hellp" against "say hello" clears it.
		if ( headComposing < newComposingLength ) {
			String newBackComposing = newComposing.substring(headComposing, newComposingLength);
			newComposing.setLength(0);
			newComposing.append(newBackComposing.toString());
		}
		else {
			newComposing.setLength(0);
		}
	}

}
