package com.zaldalia.swipecorrection.shop;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.zaldalia.stubserver.StubServer;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.billing.ZaldaliaGoogleActivity;
import com.zaldalia.swipecorrection.general.ZaldaliaApplication;
import com.zaldalia.swipecorrection.settings.FreePopup;
import com.zaldalia.swipecorrection.settings.OnlyOkBtnPopup;
import com.zaldalia.swipecorrection.settings.ThemeShopReady;
import com.zaldalia.swipecorrection.settings.YorNPopup;
import com.zaldalia.swipecorrection.settings.ZaldaliaCoupon;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleCycle;
import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of the theme shop: ZaldaliaShop's three tabs filled from the stub server,
 * previews in PopupSlidingItemList, buying with coins or going to billing, items that open an
 * outside app, the coupon check and the ThemeShopReady pager. openShop waits for the shop's pager
 * adapter, tab finds a tab's fragment by its pager tag, openItem taps a row and builds the popup
 * it starts, and answer plays a YorNPopup and hands its result back. Network replies come on
 * background threads, so checks wait with waitUntil, which idles the main looper between short
 * sleeps. The signed-in account is static and is cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShopTest extends TestSupport {
	private SharedPreferences mPref;

	@Before
	public void setUp() {
		// Read afresh before each test from the application's default preferences.
		mPref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void signOut() {
		GoogleApiClient.signedInPerson = null;
	}

	@Test
	public void theShopShowsTheServersItemsInThreeTabsWithPrices() {
		ZaldaliaShop shop = openShop().get();
		SlidingTabLayout tabs = (SlidingTabLayout) shop.findViewById(R.id.sliding_tabs);
		// The tab strip's first child holds one view per tab, so three children mean three tabs.
		assertEquals(3, ((LinearLayout) tabs.getChildAt(0)).getChildCount());
		assertEquals(shop.getString(R.string.zaldalia_shop_tabtitle3), ((TextView) ((LinearLayout) tabs.getChildAt(0)).getChildAt(2)).getText());
		ListView list = tab(shop, 1);
		assertEquals("Space", ((TextView) list.getChildAt(3).findViewById(R.id.item_name)).getText());
		final ImageView thumbnail = (ImageView) list.getChildAt(1).findViewById(R.id.thumbnail_image);
		// Thumbnails load in the background; a TransitionDrawable shows the image has been set.
		waitUntil(() -> thumbnail.getDrawable() instanceof TransitionDrawable);
		// outside Korean the price is in the local currency at the server's rate
		assertEquals(shop.getString(R.string.free), shop.itemList_zaldalia.get(0).price);
		assertEquals("$0.72", shop.itemList_zaldalia.get(2).price);
		Locale locale = Locale.getDefault();
		// The default locale is changed before the second shop is built, so that shop formats its
		// prices in Korean currency.
		Locale.setDefault(Locale.KOREA);
		try {
			assertEquals("₩1,000", openShop().get().itemList_zaldalia.get(2).price);
		} finally {
			// Restored in finally so a failed assertion does not leave later tests under the
			// Korean locale.
			Locale.setDefault(locale);
		}
		// a failed load closes the shop
		mPref.edit().putString(ZaldaliaApplication.PREFKEY_SERVER_HOST, "127.0.0.1:1").commit();
		ZaldaliaShop failed = Robolectric.buildActivity(ZaldaliaShop.class).setup().get();
		waitUntil(failed::isFinishing);
	}

	@Test
	public void anItemPreviewsItsThemeOrPictureAndLeavingTheShopRestoresTheTheme() {
		// Theme and color start at 1 so the end of the test can see them restored.
		mPref.edit().putInt("theme", 1).putInt("color", 1).commit();
		ActivityController<ZaldaliaShop> shop = openShop();
		PopupSlidingItemList popup = openItem(shop.get(), 1, 1);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.keyboardLayout).getVisibility());
		// Opening the item previews its theme by writing theme 2 to the preferences.
		assertEquals(2, mPref.getInt("theme", -1)); // Pastel
		LinearLayout options = (LinearLayout) page(popup, 1).findViewById(R.id.optionlayout);
		assertEquals(2, options.getChildCount());
		// The first color option writes color 0.
		options.getChildAt(0).performClick();
		assertEquals(0, mPref.getInt("color", -1));
		// Paging to item 2 previews that theme, writing theme 3.
		pager(popup).setCurrentItem(2);
		assertEquals(3, mPref.getInt("theme", -1)); // Space

		popup = openItem(shop.get(), 2, 0);
		// A tab-2 item hides the keyboard preview and shows a picture instead.
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.keyboardLayout).getVisibility());
		final ImageView picture = (ImageView) popup.findViewById(R.id.previewImage);
		assertEquals(View.VISIBLE, picture.getVisibility());
		waitUntil(() -> picture.getDrawable() instanceof TransitionDrawable);

		shop.pause().stop();
		// Stopping the shop writes back the theme and color stored before the previews.
		assertEquals(1, mPref.getInt("theme", -1));
		assertEquals(1, mPref.getInt("color", -1));
	}

	@Test
	public void aThemeBoughtWithCoinsBecomesTheKeyboardsThemeAndIsNotSoldTwice() {
		// Signing in first lets the coupon and the purchase be sent for this account.
		signIn("shop-buyer");
		ZaldaliaCoupon coupon = Robolectric.buildActivity(ZaldaliaCoupon.class).setup().get();
		((EditText) coupon.findViewById(R.id.tvContent)).setText("5000100010007000");
		coupon.findViewById(R.id.btnGo).performClick();
		// The coupon grants 1000 coins through background work, hence the wait.
		waitUntil(() -> mPref.getInt("coin", 0) == 1000);

		ActivityController<ZaldaliaShop> shop = openShop();
		PopupSlidingItemList popup = openItem(shop.get(), 1, 2);
		page(popup, 2).findViewById(R.id.btnSet).performClick();
		// With enough coins the confirm dialog is asked with request code 2.
		assertEquals(2, answer(popup, true).requestCode);
		waitUntil(popup::isFinishing);
		assertEquals(OnlyOkBtnPopup.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertEquals("7", last("shoping.php").get("themeID"));
		// The theme cost all 1000 coins and is now recorded as owned.
		assertEquals(0, mPref.getInt("coin", -1));
		assertTrue(mPref.getStringSet("prefKey_purchased_item_id_list", null).contains("7"));
		shop.pause().stop();
		// After the shop stops, the stored theme index resolves to the bought theme.
		assertEquals("Space", keyboardTheme().mName);

		// the server knows it is owned even when this device has forgotten it
		mPref.edit().remove("prefKey_purchased_item_id_list").commit();
		popup = openItem(openShop().get(), 1, 2);
		page(popup, 2).findViewById(R.id.btnSet).performClick();
		answer(popup, true);
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(popup.getString(R.string.You_have_already_bought_the_theme),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		assertFalse(popup.isFinishing());
	}

	@Test
	public void tooFewCoinsGoToBillingWhichAnswersUnpaidAndGrantsNothing() {
		// Baseline count of paid-purchase reports, compared after billing answers.
		int paidBefore = StubServer.start(0).reports("shoping2.php").size();
		PopupSlidingItemList popup = openItem(openShop().get(), 1, 2);
		page(popup, 2).findViewById(R.id.btnSet).performClick();
		// With no coins the dialog uses request code 1, which leads to billing.
		assertEquals(1, answer(popup, true).requestCode);
		IntentForResult billing = shadowOf(popup).getNextStartedActivityForResult();
		assertEquals(ZaldaliaGoogleActivity.class.getName(), billing.intent.getComponent().getClassName());
		assertEquals(3, billing.requestCode);
		assertEquals(7, billing.intent.getIntExtra("ThemeNumber", 0));
		// The billing screen finishes at once; getBooleanExtra defaults to true, so only an
		// explicit false passes.
		Activity store = Robolectric.buildActivity(ZaldaliaGoogleActivity.class, billing.intent).setup().get();
		assertFalse(shadowOf(store).getResultIntent().getBooleanExtra("result", true));
		// The billing result is delivered back to the popup as the system would.
		shadowOf(popup).receiveResult(billing.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		idle();
		// An unpaid result sends no paid-purchase report, records nothing and keeps the popup
		// open.
		assertEquals(paidBefore, StubServer.start(0).reports("shoping2.php").size());
		assertNull(mPref.getStringSet("prefKey_purchased_item_id_list", null));
		assertFalse(popup.isFinishing());
	}

	@Test
	public void cogulItemsOpenTheCogulAppOrItsMarketPage() {
		ZaldaliaShop shop = openShop().get();
		PopupSlidingItemList popup = openItem(shop, 2, 0);
		ComponentName app = new ComponentName("com.cogul.planet", "com.cogul.planet.Main");
		// Round 0 runs without the outside app installed and round 1 with it, so each button is
		// checked for both.
		for (int installed = 0; installed < 2; installed++) {
			page(popup, 0).findViewById(R.id.btnSet).performClick();
			Intent item = shadowOf(popup).getNextStartedActivity();
			// The get-more button starts a popup whose confirm button takes the same route as the
			// item.
			shop.findViewById(R.id.btn_get_more).performClick();
			Activity more = next(shop);
			more.findViewById(R.id.btnConfirm).performClick();
			Intent getMore = shadowOf(more).getNextStartedActivity();
			if (installed == 0) {
				assertEquals("market://details?id=com.cogul.planet", item.getDataString());
				assertEquals(item.getDataString(), getMore.getDataString());
				// Registering the app with a launcher filter in the shadow package manager makes
				// it count as installed for round 1.
				shadowOf(shop.getPackageManager()).addActivityIfNotPresent(app);
				IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
				launcher.addCategory(Intent.CATEGORY_LAUNCHER);
				shadowOf(shop.getPackageManager()).addIntentFilterForActivity(app, launcher);
			} else {
				// Once installed, the item opens the app through its own scheme and get-more
				// starts the app's component.
				assertEquals("cogulplanet://theme?id=Forest", item.getDataString());
				assertEquals(app, getMore.getComponent());
			}
		}
	}

	@Test
	public void freePopupSignsInAndACouponFailingItsChecksumIsNotSent() {
		// A new account gets a numeric recom_id and starts with zero coins and tutorial 0.
		assertTrue(signIn("shop-free").matches("\\d+"));
		assertEquals("shop-free@example.com", last("get_user_first.php").get("userEmail"));
		assertEquals(0, mPref.getInt("coin", -1));
		assertEquals(0, mPref.getInt("tutorial", -1));

		// Baseline of coupon reports, to show the bad code below never reaches the server.
		int sent = StubServer.start(0).reports("coupon.php").size();
		ZaldaliaCoupon coupon = Robolectric.buildActivity(ZaldaliaCoupon.class).setup().get();
		((EditText) coupon.findViewById(R.id.tvContent)).setText("5000100010007001");
		coupon.findViewById(R.id.btnGo).performClick();
		// The error popup is started at once on the click, before any server work.
		assertEquals(coupon.getString(R.string.error_invalid_coupon_id), shadowOf(coupon).getNextStartedActivity().getStringArrayExtra("text")[1]);
		idle();
		assertEquals(sent, StubServer.start(0).reports("coupon.php").size());
	}

	@Test
	public void themeShopReadyCentresTheMiddleOfItsSevenThemes() {
		ThemeShopReady ready = Robolectric.buildActivity(ThemeShopReady.class).setup().get();
		idle();
		ViewPager pager = (ViewPager) ready.findViewById(R.id.pager);
		assertEquals(7, pager.getAdapter().getCount());
		// Seven pages numbered 0 to 6 start at the middle, 3.
		assertEquals(3, pager.getCurrentItem());
		boolean centred = false;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			// The child whose left edge equals the scroll offset is the current page; it is
			// centred when its middle after translationX is within one pixel of the pager's
			// middle.
			if (v.getLeft() == pager.getScrollX())
				centred = Math.abs(v.getTranslationX() + v.getWidth() / 2f - pager.getWidth() / 2f) < 1;
		}
		assertTrue(centred);
		// pages scrolled away leave the pager
		pager.setCurrentItem(0, false);
		idle();
		pager.setCurrentItem(6, false);
		idle();
		assertTrue(pager.getChildCount() <= 3);
	}

	// signs in through FreePopup and returns the recom_id the server gave
	private String signIn(String googleID) {
		// FreePopup reads this static account on setup.
		GoogleApiClient.signedInPerson = new Person(googleID, googleID + "@example.com");
		Robolectric.buildActivity(FreePopup.class).setup();
		// Sign-in ends once the server's recom_id replaces the "0" default.
		waitUntil(() -> !mPref.getString("recom_id", "0").equals("0"));
		assertEquals(googleID, mPref.getString("googleID", null));
		return mPref.getString("recom_id", null);
	}

	private ActivityController<ZaldaliaShop> openShop() {
		final ActivityController<ZaldaliaShop> shop = Robolectric.buildActivity(ZaldaliaShop.class).setup();
		// The pager's adapter is set only after the item list has loaded, so this waits for the
		// server reply.
		waitUntil(() -> shop.get().findViewById(R.id.viewpager) != null && ((ViewPager) shop.get().findViewById(R.id.viewpager)).getAdapter() != null);
		idle();
		return shop;
	}

	private static ListView tab(ZaldaliaShop shop, int position) {
		((ViewPager) shop.findViewById(R.id.viewpager)).setCurrentItem(position, false);
		idle();
		// The fragment is found under the tag the pager adapter gives it, built from the pager id
		// and position; its list is mScrollLinearView.
		return ((ZaldaliaShopTabFragment) shop.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position)).mScrollLinearView;
	}

	// taps item index of a shop tab and opens the popup it starts
	private static PopupSlidingItemList openItem(ZaldaliaShop shop, int tab, int index) {
		ListView list = tab(shop, tab);
		// The position is shifted past header rows, so index counts items only; no row view is
		// passed.
		list.performItemClick(null, index + list.getHeaderViewsCount(), index);
		PopupSlidingItemList popup = (PopupSlidingItemList) next(shop);
		idle();
		return popup;
	}

	private static ViewPager pager(PopupSlidingItemList popup) {
		return ((PagerContainer) popup.findViewById(R.id.sliding_shopping_item_containter)).getViewPager();
	}

	private static View page(PopupSlidingItemList popup, int position) {
		// Pages carry their position as a tag.
		return pager(popup).findViewWithTag(position);
	}

	// answers the YorNPopup that from started for a result; returns what it started
	private static IntentForResult answer(Activity from, boolean yes) {
		// Takes the dialog's intent, builds the dialog with it, presses a button, then delivers
		// the dialog's result code and intent back to from; idling lets from act on the result.
		IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		YorNPopup popup = Robolectric.buildActivity(YorNPopup.class, asked.intent).setup().get();
		popup.findViewById(yes ? R.id.btnGo : R.id.btnCancel).performClick();
		shadowOf(from).receiveResult(asked.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		idle();
		return asked;
	}

	private static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// Unlike Screens.next this expects a started screen; asSubclass fails if the class is
			// not an Activity.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// the theme item the keyboard takes from the preferences
	private static ToggleItem keyboardTheme() {
		// Looks the stored theme index, default 0, up in the toggle cycle built from
		// R.xml.toggle_theme.
		return (ToggleItem) ToggleCycle.getToggleCycle(RuntimeEnvironment.getApplication(), R.xml.toggle_theme).mQueue
				.getNextItem(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("theme", 0));
	}

	private static java.util.Map<String, String> last(String script) {
		java.util.List<java.util.Map<String, String>> reports = StubServer.start(0).reports(script);
		// The newest report for the script; with none this throws IndexOutOfBoundsException.
		return reports.get(reports.size() - 1);
	}

	private static void idle() {
		// Advances the main looper by 100 ms, running tasks due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	// runs the main looper (background work included) until cond holds, at most 10 s
	private static void waitUntil(BooleanSupplier cond) {
		// The condition is checked before any waiting, so one already true returns at once; each
		// round idles and then sleeps 50 ms.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Turns a timeout into an assertion failure rather than a silent return.
		assertTrue(cond.getAsBoolean());
	}
}
