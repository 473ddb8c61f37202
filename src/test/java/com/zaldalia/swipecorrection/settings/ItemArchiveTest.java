/*
 * Checks the item archive reached from EasySettings: its list of a purchased shop theme and a
 * theme zip on disk, a tap that applies a theme and returns to EasySettings, and a long press that
 * asks before deleting the zip. The editor test loads a shopping list stored as a JSON array in
 * preferences, reorders it by drag and removes an item by fling, and checks both
 * ShoppingItemManager and the stored string. Both screens load their lists after opening, so the
 * helpers poll or idle before reading rows.
 */
package com.zaldalia.swipecorrection.settings;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.ShoppingItemManager;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.dodoltheme.ThemeZip;
import com.zaldalia.swipecorrection.shop.FadeInNetworkImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The item archive lists, applies and deletes themes; its editor reorders and removes items. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ItemArchiveTest extends TestSupport {
	/**
	 * Shared by both tests: preferences are written before screens open and read after actions.
	 */
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

	/** Opens the archive from EasySettings and waits for its list. */
	ListView archive(Activity from) throws Exception {
		// The archive fills its adapter after opening, so this polls up to 200 × 50 ms = 10 s,
		// idling between tries; it returns the list even if no adapter has arrived.
		from.findViewById(R.id.item_archive).performClick();
		ItemArchive a = Screens.next(from);
		ListView list = (ListView) a.findViewById(R.id.itemList);
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			Screens.idle();
		}
		return list;
	}

	static View row(ListView list, int i) {
		// Adds 1 to skip the header row, so item i is adapter position i + 1.
		return list.getAdapter().getView(i + 1, null, list);
	}

	@Test
	public void archiveListsAppliesAndDeletesThemes() throws Exception {
		File sky = ThemeZip.write("Sky", 0xFF2196F3, false, true);
		// Marks shop item 7 as purchased; the next line makes the shop manager read the set again.
		pref.edit().putStringSet("prefKey_purchased_item_id_list", new HashSet<String>(Arrays.asList("7"))).commit();
		SettingManager.getManager(app).mShopManager.setThemeKeySet();
		EasySettings easy = Robolectric.buildActivity(EasySettings.class).setup().get();
		ListView list = archive(easy);
		ItemArchive a = (ItemArchive) list.getContext();
		assertEquals(2 + 2, list.getCount()); // header, Space, Sky, footer
		View space = row(list, 0), theme = row(list, 1);
		assertEquals("Space", ((TextView) space.findViewById(R.id.item_name)).getText().toString());
		String url = ((FadeInNetworkImageView) space.findViewById(R.id.thumbnail_image)).getImageURL();
		// The thumbnail URL points at a local server on any port and names image 7.
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/Shop/image/7\\.png"));
		assertEquals("Sky Theme", ((TextView) theme.findViewById(R.id.item_name)).getText().toString());
		assertNotNull(((ImageView) theme.findViewById(R.id.thumbnail_local_image)).getDrawable());
		// a tap applies the theme and returns to EasySettings
		list.performItemClick(theme, 2, 0);
		assertEquals("Sky", pref.getString("CogulName", null));
		// The applied zip theme is stored as theme 0, with its name under CogulName.
		assertEquals(0, pref.getInt("theme", -1));
		assertTrue(a.isFinishing());
		easy = Screens.next(a);
		assertEquals("Sky Theme", EasySettings.mDummyInputView.getTheme().dodol_name);
		list = archive(easy);
		a = (ItemArchive) list.getContext();
		list.performItemClick(row(list, 0), 1, 0);
		assertEquals(3, pref.getInt("theme", -1)); // Space's place in the theme cycle
		// a long press asks, then deletes the zip
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 2, 0);
		// The archive asks through a popup started for a result; it is built from that intent,
		// confirmed, and its result is handed back to the archive by hand.
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		YorNPopup popup = Robolectric.buildActivity(YorNPopup.class, ask.intent).setup().get();
		assertEquals("Sky Theme을 삭제하시겠습니까?", ((TextView) popup.findViewById(R.id.tvContent)).getText().toString());
		popup.findViewById(R.id.btnGo).performClick();
		shadowOf(a).receiveResult(ask.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		assertFalse(sky.exists());
		// One theme left plus header and footer.
		assertEquals(1 + 2, list.getCount());
		// with the chosen zip gone, EasySettings' colour row steps through no external theme
		pref.edit().putInt("theme", 0).commit();
		easy = Robolectric.buildActivity(EasySettings.class).setup().get();
		ListView settings = (ListView) easy.findViewById(R.id.easySettingList);
		settings.performItemClick(settings.getAdapter().getView(1, null, settings), 1, 0);
		assertFalse(EasySettings.mDummyInputView.getTheme().isExternal);
	}

	@Test
	public void editorReordersByDragAndRemovesByFling() throws Exception {
		// The editor reads this JSON array of item ids; the list adds a guide header and a footer
		// around the three items.
		pref.edit().putString("prefKey_shopping_item_list", "[\"11\",\"12\",\"13\"]").commit();
		ItemArchiveEditor e = Robolectric.buildActivity(ItemArchiveEditor.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) e.findViewById(R.id.shoppingItemList);
		assertEquals(1 + 3 + 1, list.getCount());
		// Dragging the first item down to the third row moves "11" to the end, and the new order
		// is written back as JSON.
		ShortcutTest.drag(list, 1, ShortcutTest.rowY(list, 3)); // child 0 is the guide header
		ShoppingItemManager m = ShoppingItemManager.getManager(app);
		assertEquals(Arrays.asList("12", "13", "11"), m.getList());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("12", ((TextView) list.getChildAt(1).findViewById(R.id.item_name)).getText().toString());
		assertEquals("[\"12\",\"13\",\"11\"]", pref.getString("prefKey_shopping_item_list", null));
		// A fling on the first row removes "12" from the manager and from the list.
		ShortcutTest.swipe(list, 1, 600, 0, 100);
		assertEquals(Arrays.asList("13", "11"), m.getList());
		assertEquals(1 + 2 + 1, list.getCount());
	}
}
