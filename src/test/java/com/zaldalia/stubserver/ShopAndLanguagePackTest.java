/*
 * Checks the shop's JSON loading and language-pack installation against the stub server that
 * TestSupport points the app at. The first test fetches the item list with JSONParser, keys the
 * parsed ShoppingItems by id and matches them against the built-in theme toggles, then asks for a
 * rate in an unknown currency and expects null. The second clicks confirm in
 * SettingPopupLanguagePackDownload and pumps the main looper until the popup finishes. It then
 * checks the installed ko table and the report the server received, and repeats the install for
 * Catalan with chunked packs.
 */
package com.zaldalia.stubserver;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.billing.ZaldaliaAuth;
import com.zaldalia.swipecorrection.database.DBAdapter;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.settings.LanguageSetting;
import com.zaldalia.swipecorrection.settings.SettingPopupLanguagePackDownload;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleItem;
import com.zaldalia.swipecorrection.shop.ShoppingItem;
import com.zaldalia.swipecorrection.shop.ZaldaliaShopSettingManager;
import com.zaldalia.swipecorrection.utils.JSONParser;
import com.zaldalia.swipecorrection.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop's JSON requests as ZaldaliaShop makes them, and a language pack through the download popup. */
@RunWith(RobolectricTestRunner.class)
public class ShopAndLanguagePackTest extends TestSupport {

	@Test
	public void itemListHoldsEveryBuiltInThemeAndAnUnknownRateReadsAsNull() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// as ZaldaliaShop.JSONLoader asks (URL_ITEMLIST, BASEQUERY_GOOGLE_EXCHANGE)
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("googleID", "0"));
		params.add(new BasicNameValuePair("version", "25"));
		JSONParser parser = new JSONParser();
		// getJSONFromURL returns null on any failure, so a bad stub reply surfaces as a
		// NullPointerException on the next line rather than as an assertion failure.
		JSONObject json = parser.getJSONFromURL(ZaldaliaApplication.serverUrl("http://203.0.113.10/Shop/get_list.php"), "GET", params);
		JSONArray themes = json.getJSONArray("zaldalia");
		Map<Integer, ShoppingItem> shop = new HashMap<Integer, ShoppingItem>();
		for (int i = 0; i < themes.length(); i++) {
			// Keying by id means a duplicate id in the list would shrink the map and fail the size
			// check below.
			ShoppingItem item = new ShoppingItem(themes.getJSONObject(i), -1);
			shop.put(item.id, item);
		}
		ZaldaliaShopSettingManager.getManager(app).loadBuiltInItems();
		// Equal sizes plus the lookup in the loop tie the two sets together: a built-in theme
		// missing from the list makes shop.get return null, and the price check then throws.
		assertEquals(ZaldaliaShopSettingManager.mBuiltInItems.size(), shop.size());
		for (ToggleItem theme : ZaldaliaShopSettingManager.mBuiltInItems) {
			ShoppingItem item = shop.get(theme.mValue);
			// A theme must be free exactly when its mTLevel is 0; the theme name is the assertion
			// message, so a failure says which theme broke.
			assertEquals(theme.mName, theme.mTLevel == 0, item.price.equals(app.getString(R.string.free)));
			if (theme.mTLevel > 0) assertEquals(theme.mValue, theme.mTLevel);
		}
		String rate = "http://rate-exchange.appspot.com/currency?from=KRW&to=";
		// params is null, so no query string is added; an unknown currency must give a reply that
		// is not 200 or not a JSON object.
		assertNull(parser.getJSONFromURL(ZaldaliaApplication.serverUrl(rate + "XYZ"), "GET", null));
	}

	@Test
	public void koreanPackInstallsThroughTheDownloadPopup() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ZaldaliaAuth.init(app);
		LanguageSetting.mToast = Toast.makeText(app, "", Toast.LENGTH_SHORT);
		Intent intent = new Intent(app, SettingPopupLanguagePackDownload.class).putExtra("LanguagePackCode", "ko");
		SettingPopupLanguagePackDownload popup = Robolectric.buildActivity(SettingPopupLanguagePackDownload.class, intent).setup().get();
		// Counts the language.php reports held before the install, so this install's report is the
		// one at index before; start(0) returns the already running server.
		int before = StubServer.start(0).reports("language.php").size();
		popup.findViewById(R.id.btnConfirm).performClick();
		// Up to about five seconds (500 rounds of 10 ms) of idling the main looper, so the
		// background download can post its progress and its finish.
		for (int i = 0; i < 500 && !popup.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// progress is counted against the pack's Content-Length
		assertEquals(100, ((ProgressBar) popup.findViewById(R.id.progressBar)).getProgress());
		// Every row must hold the key units and initials that Utils derives from its keyword, and
		// a positive frequency, which existInDictionary requires.
		Cursor c = DBAdapter.getInstance(app).execSelection("SELECT keyword, units, initials, frequency FROM ko", null);
		assertTrue(c.getCount() > 200);
		while (c.moveToNext()) {
			assertEquals(Utils.korTypeToEngQwerty(c.getString(0)), c.getString(1));
			assertEquals(Utils.extractKoreanInitials(c.getString(0)), c.getString(2));
			assertTrue(c.getInt(3) > 0);
		}
		c.close();
		// The report reaches the server asynchronously, after the popup finishes, so this waits up
		// to about five seconds for it to arrive.
		for (int i = 0; i < 500 && StubServer.start(0).reports("language.php").size() == before; i++) Thread.sleep(10);
		assertEquals("ko", StubServer.start(0).reports("language.php").get(before).get("language"));
		// a pack sent without a Content-Length installs too
		StubServer.start(0).chunkedPacks = true;
		try {
			// The same intent is reused; putExtra replaces LanguagePackCode with ca.
			popup = Robolectric.buildActivity(SettingPopupLanguagePackDownload.class, intent.putExtra("LanguagePackCode", "ca")).setup().get();
			popup.findViewById(R.id.btnConfirm).performClick();
			for (int i = 0; i < 500 && !popup.isFinishing(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertTrue(SettingManager.Language.CATALAN.isAvailable(app));
		} finally {
			StubServer.start(0).chunkedPacks = false;
		}
	}
}
