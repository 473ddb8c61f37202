/*
 * Loads numbered sets of raw audio samples into a SoundPool for five keyboard events and plays
 * them, along with vibration, scaled by stored preferences. The constructor records itself as the
 * shared instance and calls initSoundPool, which reads preferences, maps the chosen sound to a
 * resource set number, and fills one sample-ID array per event through getSounds. playSound then
 * picks an array by event and an index either at random or from a melody table, using current_arr
 * as a running position. initSoundPool reloads only when the stored choice changes, and reset
 * forces the next call to reload.
 */
package com.zaldalia.swipecorrection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleCycle;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleItem;

import java.util.ArrayList;
import java.util.Random;

public class ZaldaliaSound {
	public enum ZaldaliaSoundEvent {CANCEL, CORRECT, FAILED, TYPED, SPACE};
	/**
	 * Set number that getSounds falls back to when a set has no samples for a given name.
	 */
	private final static int DEFAULT = 5;
	private SoundPool mSoundPool;
	/**
	 * Holds the last loaded SoundDef; -1 means nothing is loaded, so the next initSoundPool call
	 * always reloads.
	 */
	int mCurrentSoundNum = -1;
	private float mSoundVolume;
	private float mVibePower;
	private Context mContext;
	Random mRand = new Random(System.currentTimeMillis());
	private int[] soundCancel;
	private int[] soundCorrect;
	private int[] soundFailed;
	private int[] soundTyped;
	private int[] soundSpaceTyped;
	private boolean isSoundOn = true;
	private boolean isVibrationOn = true;
	private boolean isOrdered = false;
	/**
	 * Melody tables: each entry selects which typed/space sample the next keystroke plays, so
	 * typing steps through a tune.
	 */
	private static final int[] CHRIST_ARRAY2 = {2,2,2,2,2,2,2,4,0,1,2,3,3,3,3,
		3,2,2,2,2,1,1,1,4,2,2,2,2,2,2,2,4,0,1,2,3,3,3,3,3,2,2,2,4,4,3,1,0};    
	private static final int[] CHRIST_ARRAY = {2,2,2,2,2,2,2,2,2,4,0,1,2,2,2,
		2,3,3,3,3,3,2,2,2,2,1,1,2,1,1,4,4,2,2,2,2,2,2,2,2,2,4,0,1,2,2,2,2,3,
		3,3,3,3,2,2,2,4,4,3,1,0,0,0,0};
	private static final int[] LETITGO = {2,2,2,2,2,2,1,0,0,0,0,0,1,1,0,6,5,2,2,
		2,2,2,4,4,2,1,0,1,2,1,0,1,2,2,4,5,4,2,4,4,4,3,2,3,2,2,2,1,0,1,2,2,1,0,5};
	private static final int[] VALENTINE = {10,10,1,10,8,6,5,6,11,11,11,11,11,11,1,1,
		10,10,2,10,8,6,5,6,8,8,8,8,8,8,9,9,10,10,1,10,8,6,5,6,14,14,14,14,14,14,
		12,11,10,10,8,6,3,3,5,5,6,6,6,6,6,6,6,6};
	private static final int[] VALENTINE2 = {1,2,4,4,4,4,6,1,4,4,4,4,4,4,4,4,9,9,8,8,6,6,4,4,2,2,2,2,
		2,2,2,2,0,1,2,2,2,2,2,2,2,2,2,2,8,8,6,6,4,4,4,4,2,2,4,4,1,1,1,1,1,1,1,1,1,1,1,2,4,4,4,4,9,9,
		8,8,6,6,4,4,0,0,0,1,2,2,2,2,8,8,6,6,4,4,2,2,-1,1,1,2,4,4,4,4,-1,6,6,8,9,9,9,9,8,8,8,9,11,
		11,11,11,9,9,9,9,9,9,9,9};
	private static final int [] NEW_YEARS_DAY_OF_KOREA  = {5,5,5,3,
			5,5,8,8,6,6,8,6,5,5,5,5, 3,3,3,4,3,2,1,3,2,2,2,2,2,2,2,2,
			5,5,5,3,5,5,8,8,6,6,8,6,5,5,5,5,5,5, 10,10,9,9,5,5,8,8,8,8,8,8,8,8};
	/**
	 * Position shared by all melody tables; each typed/space press in a melody set advances it,
	 * and the modulo wraps it to the start.
	 */
	private int current_arr = 0;
	private static final int [][] NOTE = {{4,4,4,4,2,4,4,4,4,2,4,4,2,4,0,0,0},
		{2,2,2,2,2,2,2,4,0,1,2,3,3,3,3,
			3,2,2,2,2,1,1,0,1,4},{2,3,4,4,5,6,0,0,0,2,3,4,4,4,4,
			5,4,3,3,2,4,0,2,1,3,3,3,1,0},{4,5,4,2,4,5,4,1,1,1,1,1,6,0,0,0,0,4}};	
	/**
	 * soundnum is the set number used in resource names and in playSound's switch; type picks
	 * between the two Valentine melodies in set 7.
	 */
	int soundnum,type;
	/**
	 * Last constructed instance, returned by getInstance; null until the constructor has run.
	 */
	private static ZaldaliaSound mInstance = null;

	public ZaldaliaSound(Context context) {
		this.mContext = context.getApplicationContext();
		mInstance = this;
		initSoundPool(false);
	}	
	
	public static ZaldaliaSound getInstance(){
		return mInstance;
	}
	
	/**
	 * Collects samples named like name+soundnum+"_"+i for i = 1, 2, … until a name has no raw
	 * resource, for example "type2_1", "type2_2". If set soundnum has none, it retries with set 5;
	 * it returns null only if both are empty.
	 */
	private int[] getSounds(String name, int soundnum){
		int i = 1;
		int soundId;
		ArrayList<Integer> soundTempList = new ArrayList<Integer>(1);
		Resources res = mContext.getResources();

		while(true){
	    	soundId = res.getIdentifier(name + soundnum + "_"+i, "raw", mContext.getPackageName());
       	
	    	if(soundId == 0){
	    		break;
	    	}
			// load returns a sample ID immediately while decoding continues in the background; the
			// IDs are what playSound passes to play.
			int sound = mSoundPool.load(mContext, soundId, 1);		
			soundTempList.add(sound);
			i++;
		}

		// fall back to the default sound set (5)
		if(soundTempList.size() == 0){
			i = 1;
			while(true){
		    	soundId = res.getIdentifier(name + DEFAULT + "_"+i, "raw", mContext.getPackageName());

		    	if(soundId == 0){
		    		break;
		    	}
				int sound = mSoundPool.load(mContext, soundId, 1);		
				soundTempList.add(sound);
				i++;
			}		
			
			if(soundTempList.size() == 0){
				return null;
			}
		}
		
		int[] result = new int[soundTempList.size()];
		for (int k = 0; k < soundTempList.size(); k++) {
			result[k] = soundTempList.get(k);
		}
		
		return result;
	}	
	
	/** 버저 초기화 **/	
	public void initSoundPool(boolean soundYN) {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		int sound;
		// When soundYN is true, the SOUND setting is advanced to the next toggle item and saved as
		// SoundDef. The load listener below then previews the new set.
		if(soundYN){			
			sound = (Integer) SettingManager.getPrefValue(
					SettingManager.Feature.SOUND.getKey(), 
					SettingManager.Feature.SOUND.value);
			ToggleCycle tcsound = ToggleCycle.getToggleCycle(mContext, R.xml.toggle_sound);
			ToggleItem ti = (ToggleItem)tcsound.mQueue.getNextItem(sound);
			SharedPreferences.Editor ed = pref.edit();
			ed.putInt("SoundDef", ti.mValue);
			ed.commit();
		}
		sound = pref.getInt("SoundDef",1);
		mVibePower = pref.getInt("vibration_power", 10);
		mSoundVolume = pref.getInt("sound_volume", 50);
		if (mVibePower > 100) {
			mVibePower = 0;
		}		
		if (mSoundVolume > 100) {
			mSoundVolume = 0;
		} else {
			// Stored volumes of 100 or less become (v - 9) / 100; the default 50 gives 0.41.
			mSoundVolume = (mSoundVolume - 9) / 100.0f;
		}
	
		// The vibration duration grows with the square of the setting: 10 gives 1 ms and 50 gives
		// 25 ms.
		mVibePower = (mVibePower * mVibePower)/100.f;
		
		if (sound != mCurrentSoundNum) {
			soundnum = sound+1;
			// isOrdered is decided from sound+1 before the special cases below remap soundnum.
			if(soundnum == 6) isOrdered = true;
			else isOrdered = false;
			type = 0;
			// Certain SoundDef values reuse other sets: 16 maps to set 6, 17 and 22 map to set 7
			// with different melodies, 21 maps to set 9, and 24 maps to set 10.
			if(sound == 16)soundnum = 6;
			else if(sound == 17){//valentine
				soundnum = 7;
				type = 1;
			}
			else if(sound == 22){//valentine2
				soundnum = 7;
				type = 2;
			}
			else if(sound == 21)soundnum = 9; //starwar
			else if(sound == 24)soundnum = 10;
			
			int soundVolume=0;
			int vibrationPower=0;
			
			// If reading either setting throws NullPointerException, both values stay 0, which
			// turns sound and vibration off. These flags are refreshed only when the set changes.
			try {
				soundVolume = (Integer) SettingManager.getPrefValue(
						SettingManager.Feature.SOUND_VOLUME.getKey(),
						SettingManager.Feature.SOUND_VOLUME.value);
				vibrationPower = (Integer) SettingManager.getPrefValue(
						SettingManager.Feature.VIBRATION_POWER.getKey(),
						SettingManager.Feature.VIBRATION_POWER.value);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
			// 볼륨 0이면 사운드 off
			isSoundOn = (soundVolume > 0);
			isVibrationOn = (vibrationPower > 0);
			
			current_arr = mRand.nextInt(NOTE.length); //random start position in the melody
			if (mSoundPool != null) {
				mSoundPool.release();
			}
			// With maxStreams set to 1, at most one sample plays at a time.
			mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
			
			// correct (조합검색 결과가 있을때)
			soundCorrect = getSounds("correct", soundnum);
			mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int soundId,
						int status) {
				
					// Plays a preview only for a user-driven change, once the first "correct"
					// sample has finished loading.
					if (soundId == soundCorrect[0] && soundYN) { 
						playSound(ZaldaliaSoundEvent.CORRECT);
					}
				}
			});

			// failed (조합검색 결과가 없을때)
			soundFailed = getSounds("none", soundnum);

			// cancel (취소할때)
			soundCancel = getSounds("cancel", soundnum);

			// typed (자음, 모음키 눌렀을때)			
			soundTyped = getSounds("type", soundnum);

			// typed (스페이스 눌렀을때)			
			soundSpaceTyped = getSounds("space", soundnum);
			// Sets without space samples use their typed samples for SPACE.
			if(soundSpaceTyped == null) soundSpaceTyped = soundTyped;
			// Recorded last so that a later call with the same SoundDef skips the whole reload.
			mCurrentSoundNum = sound;
		}
	}
	 
	/**
	 * Makes the next initSoundPool call reload the samples even if SoundDef is unchanged.
	 */
	public void reset() {
		this.mCurrentSoundNum = -1;
	}	
	
	public void setSoundVolume(int volume){
		// Unlike initSoundPool, this mapping has no 9 offset, so 50 gives 0.5.
		mSoundVolume = volume/100.0f;
	}
	
	public void vibrate() {
		if (!isVibrationOn) {
			return; 
		}

		// The vibration is started on a new thread for mVibePower milliseconds, with the fraction
		// truncated.
		new Thread(new Runnable() { 
            @Override 
            public void run(){ 
            		Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE); 
        			vib.vibrate((long)mVibePower);
            }
		}).start();
	}
	
	public void playSound(ZaldaliaSoundEvent event) {
		playSound(event, mSoundVolume);
	}
	
	// 각각의 이벤트(Cancel, Correct, Failed, Typed, Space)에 대응되는 사운드 재생
	public void playSound(ZaldaliaSoundEvent event, float soundSize) {
		// A volume of 0, or sound turned off in settings, skips playback.
		if (!isSoundOn || soundSize == 0) {
			return;
		}

		int[] sound;
		switch (event) {
		case CANCEL:
			sound = soundCancel;
			break;
				
		case CORRECT:
			sound = soundCorrect;
			break;
			
		case FAILED:
			sound = soundFailed;
			break;
			
		case TYPED:
			sound = soundTyped;
			break;
			
		case SPACE:
			sound = soundSpaceTyped;
			break;
			
		default:
			return;
		}
		int rand = 0;
		float rate = 1.0f;
		// The index and volume multiplier depend on the set. Sets not listed pick a random sample
		// at full rate.
		switch (soundnum) {
		default:
			rand = mRand.nextInt(sound.length);
			break;
		case 3: //random, volume 30% for cancel/correct
			rand = mRand.nextInt(sound.length);
			rate = 1.f;
			if(event == ZaldaliaSoundEvent.CANCEL||event == ZaldaliaSoundEvent.CORRECT)
				rate = 0.3f;
			break;
		case 6:
			if(event == ZaldaliaSoundEvent.TYPED||event == ZaldaliaSoundEvent.SPACE)
			{
				// Table entries start at 1, so 1 is subtracted to get an array index; for example,
				// 5 plays sound[4].
				rand = (NEW_YEARS_DAY_OF_KOREA[(current_arr++)%NEW_YEARS_DAY_OF_KOREA.length])-1; 
				rate = 0.3f;
			}
			else{				
				rand = mRand.nextInt(sound.length);	
				rate = 0.6f;
			}

			break;
		case 9: //Star Wars
			if(event == ZaldaliaSoundEvent.TYPED||event == ZaldaliaSoundEvent.SPACE)
			{
				// rand stays 0 here, so every keystroke in set 9 plays the first typed/space
				// sample.
				rate = 0.4f;
			}
			else{
				rand = mRand.nextInt(sound.length);	
				rate = 2.0f;
			}
			break;	
		case 7:
			if(type == 1){
				if(event == ZaldaliaSoundEvent.TYPED||event == ZaldaliaSoundEvent.SPACE)
				{
					rand = VALENTINE[(current_arr++)%VALENTINE.length];
					rate = 0.3f;
				}
				else{
					// CANCEL keeps index 0, so it always plays the first cancel sample at 0.4.
					if(event == ZaldaliaSoundEvent.CANCEL) rate = 0.4f;
					else{
					rand = mRand.nextInt(sound.length);
					rate = 0.6f;}
	
				}
				
				break;
			}
			else{
				if(event == ZaldaliaSoundEvent.TYPED||event == ZaldaliaSoundEvent.SPACE)
				{
					rand = VALENTINE2[(current_arr++)%VALENTINE2.length];
					rate = 0.3f;
				}
				else{
					rand = mRand.nextInt(sound.length);
					rate = 0.6f;
				}
				break;	
			}	
		case 10: //christmas
			if(event == ZaldaliaSoundEvent.TYPED||event == ZaldaliaSoundEvent.SPACE)
			{
				rand = CHRIST_ARRAY[(current_arr++)%CHRIST_ARRAY.length];
			}	
			else{
				rand = mRand.nextInt(sound.length);
			}
			break;			
		}
		// Any exception from this call, including an index beyond the loaded samples, is only
		// printed, and that event stays silent.
		try {
			mSoundPool.play(sound[rand], soundSize*rate, soundSize*rate, 0, 0, 1.0f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
