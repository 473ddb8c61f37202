/*
 * Covers the Labs, Tips and About screens and the web page screen. A Labs row switches
 * target_correction, while touching its help icon opens a tutorial named by an extra and leaves
 * the switch alone; the Twitter help opens a five-page pager. The About rows start ACTION_VIEW
 * intents for fixed pages. WebViewActivity loads an address mapped through
 * ZaldaliaApplication.serverUrl, which the test then fetches over HTTP and expects a 200 for.
 */
package com.zaldalia.swipecorrection.settings;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ListItemHelp;
import com.zaldalia.tutorial.TutorialsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.zaldalia.swipecorrection.settings.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LabsTipsAboutTest extends TestSupport {

	@Test
	public void labsSwitchesAndHelp() throws Exception {
		LabsActivity labs = open(R.id.titleicon4);
		ListView list = (ListView) labs.findViewById(R.id.advancedSetting);
		ListItemHelp target = (ListItemHelp) row(list, "target_correction");
		// One item click turns the function off; its default is on.
		list.performItemClick(target, 0, 0);
		assertEquals(false, SettingManager.getPrefValue("target_correction", true));

		// the help touch opens the function's tutorial; the row click it ends in is not a switch
		touch(target.mQuestion);
		// This click follows the help touch, so the value must still be off afterwards.
		list.performItemClick(target, 0, 0);
		assertEquals(false, SettingManager.getPrefValue("target_correction", true));
		Intent help = shadowOf(labs).getNextStartedActivity();
		assertEquals(TutorialsActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("target_correction", help.getStringExtra("ListItemHelp"));
		savePicture(labs, "LabsActivity-target-off");

		touch(((ListItemHelp) row(list, "twitter")).mQuestion);
		TwitterHelp twitter = next(labs);
		ViewPager pager = (ViewPager) twitter.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		// Index 2 is the third page, hence the picture's name.
		pager.setCurrentItem(2, false);
		idle();
		savePicture(twitter, "TwitterHelp-page3");
	}

	@Test
	public void tipsAboutAndWebPage() throws Exception {
		ZaldaliaTips tips = open(R.id.titleicon5);
		ListView list = (ListView) tips.findViewById(R.id.advancedSetting);
		assertEquals(7, list.getCount());
		assertEquals(tips.getString(R.string.zaldalia_title_tips1), ((TextView) list.getChildAt(0).findViewById(R.id.texttop)).getText().toString());
		savePicture(tips, "ZaldaliaTips");

		AboutZaldalia about = open(R.id.titleicon7);
		list = (ListView) about.findViewById(R.id.advancedSetting);
		assertEquals(7, list.getCount());
		String[] pages = { "http://www.tapwrite.example/", "http://www.facebook.com/tapwrite",
				"https://sites.google.com/tapwrite.example/privacy/%ED%99%88" };
		for (int i = 0; i < 3; i++) {
			// Rows 3 to 5 of About are the links, checked in the order of pages.
			list.performItemClick(list.getAdapter().getView(3 + i, null, list), 3 + i, 0);
			Intent view = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(pages[i], view.getDataString());
		}
		savePicture(about, "AboutZaldalia");

		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// The requested address must be rewritten to another host and still answer with 200 when
		// actually fetched.
		assertEquals(ZaldaliaApplication.serverUrl("http://203.0.113.10/twitter/redirect.php"), url);
		assertFalse(url.contains("203.0.113.10"));
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}
}
