/*
 * Exercises the language list: English cannot be switched off, and a language without its pack
 * opens a download popup whose confirm button shows progress, installs the pack and makes the row
 * switchable. Cancel, and a download from a server host that fails, both leave the language
 * unavailable with no pack file. The Korean type popup is reached from EasySettings and from the
 * language list; the chosen type is stored in ko_currentType, and the preview keyboard follows it.
 */
package com.zaldalia.swipecorrection.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.SettingManager.Language;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.database.DBAdapter;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemListCheckbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.zaldalia.swipecorrection.settings.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LanguageSettingTest extends TestSupport {

	static Object pref(String key, Object def) {
		return SettingManager.getPrefValue(key, def);
	}

	@Test
	public void languagesSwitchAndPacksDownload() throws Exception {
		LanguageSetting ls = open(R.id.titleicon3);
		ListView list = (ListView) ls.findViewById(R.id.advancedSetting);
		row(list, "en_enabled").performClick();
		assertEquals("English stays on", true, pref("en_enabled", false));

		ListItemListCheckbox ca = (ListItemListCheckbox) row(list, "ca_enabled");
		// A hidden list icon marks a language whose pack is not installed; clicking the row then
		// opens the download popup rather than switching.
		assertEquals(View.INVISIBLE, ca.mListIcon.getVisibility());
		ca.performClick();
		SettingPopupLanguagePackDownload popup = next(ls);
		assertEquals("Catalan", ((TextView) popup.findViewById(R.id.tvLanguageTitle)).getText().toString());
		popup.findViewById(R.id.btnConfirm).performClick();
		ProgressBar bar = (ProgressBar) popup.findViewById(R.id.progressBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Waits for the download to end before the progress, toast and availability are checked.
		waitFinish(popup);
		assertEquals(100, bar.getProgress());
		savePicture(popup, "SettingPopupLanguagePackDownload-done");
		assertEquals("Install Successful!", ShadowToast.getTextOfLatestToast());
		assertTrue(Language.CATALAN.isAvailable(ls));

		// The row is fetched again because the list was rebuilt after the install.
		ca = (ListItemListCheckbox) row(list, "ca_enabled");
		assertEquals("the list shows it installed", View.VISIBLE, ca.mListIcon.getVisibility());
		ca.performClick();
		assertEquals(true, pref("ca_enabled", false));
		savePicture(ls, "LanguageSetting-catalan");
		ca.performClick();
		assertEquals(false, pref("ca_enabled", true));

		row(list, "de_enabled").performClick();
		popup = next(ls);
		popup.findViewById(R.id.btnCancel).performClick();
		assertTrue(popup.isFinishing());
		assertFalse(Language.GERMAN.isAvailable(ls));
	}

	@Test
	public void aFailedDownloadInstallsNothing() throws Exception {
		LanguageSetting ls = open(R.id.titleicon3);
		// The host is changed after the screen opens, so only the download below uses it, and the
		// test expects it to fail.
		SettingManager.setPrefValue(ZaldaliaApplication.PREFKEY_SERVER_HOST, "127.0.0.1:9");
		row((ListView) ls.findViewById(R.id.advancedSetting), "fi_enabled").performClick();
		SettingPopupLanguagePackDownload popup = next(ls);
		popup.findViewById(R.id.btnConfirm).performClick();
		waitFinish(popup);
		assertEquals("Download Failed!", ShadowToast.getTextOfLatestToast());
		assertFalse(Language.FINNISH.isAvailable(ls));
		// The pack file would live in the database directory as fi.lang; none may be left behind.
		assertFalse(new File(DBAdapter.getInstance(ls).getDBPath() + "fi.lang").exists());
	}

	/** The row of the popup whose check is on. */
	static int checked(ListView types) {
		// Only the children on screen are checked; the first one whose icon came from the selected
		// checkbox drawable wins, and -1 means none.
		for (int i = 0; i < types.getChildCount(); i++) {
			ImageView iv = (ImageView) types.getChildAt(i).findViewById(R.id.ivCheck);
			if (shadowOf(iv.getDrawable()).getCreatedFromResId() == R.drawable.btn_checkbox_sel) return i;
		}
		return -1;
	}

	@Test
	public void koreanTypePopupSetsTheTypeAndThePreviewFollows() throws Exception {
		// The Korean word table is created empty before Korean is enabled, with the columns shown.
		DBAdapter.getInstance(RuntimeEnvironment.getApplication())
				.execQuery("CREATE TABLE ko (keyword TEXT PRIMARY KEY, units TEXT, initials TEXT, coordinates TEXT, frequency INTEGER)");
		SettingManager.setPrefValue("ko_enabled", true);
		EasySettings es = open(R.id.titleicon1);
		View ko = row((ListView) es.findViewById(R.id.easySettingList), "ko_enabled");
		touch(ko);
		SettingPopupKoreanKeyboardTypeSelection popup = next(es);
		ListView types = (ListView) popup.findViewById(R.id.popupList);
		// With no type chosen yet, the first row is checked.
		assertEquals(0, checked(types));
		// Row 2 is the Chonjiin type; choosing it closes the popup.
		types.performItemClick(types.getChildAt(2), 2, 0);
		assertTrue(popup.isFinishing());
		assertEquals("KO_CHONJIIN", pref("ko_currentType", ""));
		// Idling lets the preview reload its layout before its type is read.
		idle();
		assertEquals(KeyboardType.KO_CHONJIIN, EasySettings.mDummyInputView.getKeyboard().type);
		savePicture(es, "EasySettings-chonjiin");
		TextView title = (TextView) es.findViewById(R.id.hometext); // whole on the bar's one line, beside "My themes"
		// The title is whole on one line when that line ends at the text's last character.
		assertEquals(title.getText().length(), title.getLayout().getLineEnd(0));

		touch(ko);
		popup = next(es);
		assertNotNull("the row opens it again", popup);
		assertEquals(2, checked((ListView) popup.findViewById(R.id.popupList)));
		savePicture(popup, "SettingPopupKoreanKeyboardTypeSelection-chonjiin");
		popup.finish();

		LanguageSetting ls = open(R.id.titleicon3);
		((ListItemListCheckbox) row((ListView) ls.findViewById(R.id.advancedSetting), "ko_enabled")).mListIcon.performClick();
		popup = next(ls);
		types = (ListView) popup.findViewById(R.id.popupList);
		types.performItemClick(types.getChildAt(4), 4, 0);
		assertEquals("KO_VEGA", pref("ko_currentType", ""));
	}
}
