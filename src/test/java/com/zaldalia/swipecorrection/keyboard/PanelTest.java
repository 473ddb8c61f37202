package com.zaldalia.swipecorrection.keyboard;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zaldalia.swipecorrection.KeyboardTheme;
import com.zaldalia.swipecorrection.R;
import com.zaldalia.swipecorrection.SettingManager;
import com.zaldalia.swipecorrection.SettingManager.Feature;
import com.zaldalia.swipecorrection.SettingManager.KeyboardType;
import com.zaldalia.swipecorrection.TestSupport;
import com.zaldalia.swipecorrection.database.DBAdapter;
import com.zaldalia.swipecorrection.keyboard.symbols.Nature;
import com.zaldalia.swipecorrection.keyboard.symbols.People;
import com.zaldalia.swipecorrection.keyboard.symbols.Symbol1;
import com.zaldalia.swipecorrection.keyboard.symbols.SymbolKeyboardView;
import com.zaldalia.swipecorrection.keyboard.symbols.Symbols;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The symbol and emoji panels of key -7 through the keyboard service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = { PanelTest.RealTabHost.class, PanelTest.RealTabSpec.class })
public class PanelTest extends TestSupport {
	/** Robolectric's own TabHost shadows only list the tabs and show none: these let TabHost work. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// With no methods shadowed, the real TabSpec code runs.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Indexed by the N of stripN: 0 symbol keys, 1 symbol tabs, 2 emoji tabs, 3 number keys.
	static final int[] STRIP = { R.id.symbol_layout1, R.id.symbol_layout2, R.id.emoji, R.id.numberkey };

	/**
	 * The start's panel steps: panel (tap the emoji/symbol key: symbol panel), emoji (hold it: emoji
	 * panel), stripN (the symbol panel's section N), tabN, tapN (item N of the page shown); others go
	 * to ImeHost.step.
	 */
	public static ImeHost step(ImeHost host, String step) {
		// n is the trailing number of a step such as "tap12" (12); a bare "strip" gets -1 and goes
		// to host.step.
		int n = step.matches("[a-z]+\\d+") ? Integer.parseInt(step.replaceAll("\\D", "")) : -1;
		if (step.equals("panel")) host.press(-7);
		else if (step.equals("emoji")) hold(host, -7);
		else if (step.startsWith("strip") && n >= 0) tap(panel(host).findViewById(STRIP[n]));
		else if (step.startsWith("tab") && n >= 0) tap(tabs(host).getTabWidget().getChildTabViewAt(n));
		else if (step.startsWith("tap") && n >= 0) tap(page(host).getChildAt(n));
		else host.step(step);
		return host;
	}

	static void idle() {
		// Runs what the main looper has due within 50ms, such as the work a tap posts and the
		// layout after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** A press and release in the middle of the view, through the window as a finger would. */
	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
		// Without this, the click posted by the release would not have run when the caller checks
		// the text.
		idle();
	}

	/** (A grid's first cell is not attached to the window, so its place is added up from its parents.) */
	static void touch(View v, int action) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		// Each level adds its offset in its parent less the parent's scroll. The shown page's grid
		// sits at left W in a pager scrolled to W, so it adds nothing.
		for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
			x += p.getLeft() - ((View) p.getParent()).getScrollX();
			y += p.getTop() - ((View) p.getParent()).getScrollY();
		}
		long t = SystemClock.uptimeMillis();
		// Sent to the root view so the event passes down the whole hierarchy as one from the
		// window does.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Holds the key of that code until its long press, then lets go. */
	static void hold(ImeHost host, int code) {
		Keyboard.Key k = host.key(code, ' ');
		// Key positions are in keyboard units; they are scaled to view pixels. For example, a key
		// at x 0 with width 100 on a 1000-unit keyboard shown 500px wide is pressed at x 25.
		float x = (k.x + k.width / 2f) * host.keyboardView.getWidth() / host.keyboard().mTotalWidth;
		float y = (k.y + k.height / 2f) * host.keyboardView.getHeight() / host.keyboard().mTotalHeight;
		long t = SystemClock.uptimeMillis();
		host.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second of looper time lets the long-press timeout fire before the release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		host.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The panel on screen, or null. */
	static ViewGroup panel(ImeHost host) {
		// Panels are added beside the keyboard view in its parent; the visible child holding a
		// tabhost is the panel.
		ViewGroup input = (ViewGroup) host.keyboardView.getParent();
		for (int i = 0; i < input.getChildCount(); i++)
			if (input.getChildAt(i).findViewById(android.R.id.tabhost) != null && input.getChildAt(i).getVisibility() == View.VISIBLE)
				return (ViewGroup) input.getChildAt(i);
		return null;
	}

	static TabHost tabs(ImeHost host) {
		return (TabHost) panel(host).findViewById(android.R.id.tabhost);
	}

	static ViewPager pager(ImeHost host) {
		return (ViewPager) tabs(host).getCurrentView().findViewById(R.id.myviewpager1);
	}

	/** The grid of the page shown. */
	static GridView page(ImeHost host) {
		ViewPager pager = pager(host);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (GridView) pager.getChildAt(i);
		return null;
	}

	/** The items of the page shown. */
	static List<String> items(ImeHost host) {
		GridView grid = page(host);
		List<String> items = new ArrayList<String>();
		// With no page shown, the list is empty.
		for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++)
			items.add(((Emojicon) grid.getAdapter().getItem(i)).getEmoji());
		return items;
	}

	static int background(View v) {
		// Throws ClassCastException unless the background is a plain colour.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void symbolPanelSectionsTypeCountDeleteAndReturn() throws Exception {
		ImeHost host = new ImeHost("text");
		step(step(step(host, "abcdefghijklmnop"), "sym"), "panel");
		// the strip takes the suggestions' place over the symbol keys; its sections switch the keys or show tabs
		assertTrue(panel(host) instanceof SymbolKeyboardView);
		assertEquals(View.GONE, host.candidates.getVisibility());
		assertEquals(KeyboardType.NUMBER, step(host, "strip3").keyboard().type);
		assertEquals(KeyboardType.SYMBOL, step(host, "strip0").keyboard().type);
		step(host, "strip1");
		assertEquals(View.GONE, host.keyboardView.getVisibility());
		assertEquals(5, tabs(host).getTabWidget().getTabCount());
		// a tapped symbol is typed; delete deletes, and repeats while held
		step(host, "tab1");
		for (String s : "tap1|tap2|tap1|tap0|tap2|tap1".split("\\|"))
			step(host, s);
		assertEquals("abcdefghijklmnop?.?!.?", host.text());
		View delete = panel(host).findViewById(R.id.btn_emo_delete);
		tap(delete);
		assertEquals("abcdefghijklmnop?.?!.", host.text());
		// 500ms of looper time passes the hold delay. The repeat runs on the panel's Timer in real
		// time, so the thread then sleeps and idles to let the posted deletes run.
		touch(delete, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Thread.sleep(150);
		idle();
		touch(delete, MotionEvent.ACTION_UP);
		Thread.sleep(100);
		idle();
		String left = host.text();
		// There were 21 characters before the hold, so at most 18 left means at least three were
		// deleted. "abcd" still being there means the repeat stopped before reaching the letters.
		assertTrue(left, left.length() <= 18 && left.startsWith("abcd"));
		Thread.sleep(100);
		idle();
		// Nothing is deleted after the release, so the repeat has ended.
		assertEquals(left, host.text());
		// a held press taken away (the keyboard hidden) stops as a release does
		touch(delete, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		touch(delete, MotionEvent.ACTION_CANCEL);
		Thread.sleep(100);
		idle();
		left = host.text();
		Thread.sleep(100);
		idle();
		assertEquals(left, host.text());
		// a cell the grid reuses for another item shows and types that item
		GridView grid = page(host);
		// Item 1 is drawn into item 0's cell, as the grid does when it recycles views.
		View cell = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
		assertEquals("?", ((TextView) cell).getText().toString());
		tap(cell);
		assertEquals(left + "?", host.text());
		// back returns to the letters; opened again at the tab left, the recent tab lists the most used first
		tap(panel(host).findViewById(R.id.btn_emo_back));
		assertNull(panel(host));
		assertEquals(View.VISIBLE, host.candidates.getVisibility());
		assertEquals(KeyboardType.EN_QWERTY, host.keyboard().type);
		step(step(host, "sym"), "panel");
		assertEquals(View.GONE, host.keyboardView.getVisibility());
		assertEquals(1, tabs(host).getCurrentTab());
		// "?" was tapped four times, "." twice and "!" once, which gives this order.
		assertEquals(Arrays.asList("?", ".", "!"), items(step(host, "tab0")));
		// off the window, the panel's repeat timer is stopped and takes no more tasks
		final SymbolKeyboardView shown = (SymbolKeyboardView) panel(host);
		((ViewGroup) host.keyboardView.getParent()).removeView(shown);
		// The repeat timer is a private field, read by reflection. Timer.schedule throws
		// IllegalStateException once the timer is cancelled.
		final Field timer = SymbolKeyboardView.class.getDeclaredField("timer");
		timer.setAccessible(true);
		assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(shown)).schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void heldKeyOpensTheEmojiPanelThatTypesPagesDeletesAndReturns() {
		ImeHost host = new ImeHost("text");
		step(step(host, "sym"), "emoji");
		ViewGroup panel = panel(host);
		assertTrue(panel instanceof EmojiKeyboardView);
		// the release opened nothing more; the panel covers suggestions and keys
		assertEquals(3, ((ViewGroup) host.keyboardView.getParent()).getChildCount());
		assertEquals(View.GONE, host.keyboardView.getVisibility());
		assertEquals(5, tabs(host).getTabWidget().getTabCount());
		// Emoji pages hold 21 items (7 x 3), so page 1 starts at People.DATA[21].
		String first = People.DATA[0].getEmoji(), next = People.DATA[21].getEmoji();
		step(host, "tap0");
		// Not animated, so the new page is in place before the tap.
		pager(host).setCurrentItem(1, false);
		idle();
		step(host, "tap0");
		assertEquals(first + next, host.text());
		assertEquals(Nature.DATA[0].getEmoji(), items(step(host, "tab2")).get(0));
		assertEquals(Symbols.DATA[0].getEmoji(), items(step(host, "tab4")).get(0));
		tap(panel.findViewById(R.id.btn_emo_delete));
		// Delete removes the whole last emoji, however many chars it takes.
		assertEquals(first, host.text());
		tap(panel.findViewById(R.id.btn_emo_back));
		assertNull(panel(host));
		assertEquals(KeyboardType.EN_QWERTY, host.keyboard().type);
	}

	@Test
	public void bothPanelsTakeTheThemeColours() {
		for (int color = 0; color < 2; color++) {
			SettingManager.setPrefValue(Feature.COLOR.getKey(), color);
			ImeHost host = new ImeHost("text");
			KeyboardTheme kt = KeyboardTheme.getCurrentTheme(host.activity, color == 0 ? R.xml.theme_basic_white : R.xml.theme_basic_dark);
			step(step(host, "sym"), "emoji");
			assertEquals(kt.keyboardBackgroundColor, background(tabs(host)));
			tap(panel(host).findViewById(R.id.btn_emo_back));
			step(step(step(host, "sym"), "panel"), "strip2");
			assertEquals(kt.keyboardBackgroundColor, background(panel(host).findViewById(R.id.tabmain)));
			// The strip's emoji section, now chosen, takes the suggestion bar's recommended
			// colour.
			assertEquals(host.candidates.mColorRecommended, background(panel(host).findViewById(R.id.emoji)));
			TabWidget tabs = tabs(host).getTabWidget();
			assertEquals(kt.AltKeyTextColor, ((TextView) tabs.getChildTabViewAt(1).findViewById(android.R.id.title)).getCurrentTextColor());
		}
		// The two themes differ, so the loop checked something in each pass.
		assertNotEquals(KeyboardTheme.getCurrentTheme(RuntimeEnvironment.getApplication(), R.xml.theme_basic_white).keyboardBackgroundColor,
				KeyboardTheme.getCurrentTheme(RuntimeEnvironment.getApplication(), R.xml.theme_basic_dark).keyboardBackgroundColor);
	}

	/**
	 * At 360dp xxhdpi: the symbol panel's cells are 40dp (9 x 3 over 560px of keys, one row held
	 * back), the emoji panel's 150px (7 x 3 in 686px less 100).
	 */
	@Test
	public void eachTabPagesItsItemsInGridsOfTheCellsThatFit() {
		ImeHost host = new ImeHost("text");
		step(step(step(step(host, "sym"), "panel"), "strip1"), "tab1");
		int pages = pager(host).getAdapter().getCount();
		// Pages of 27 rounded up: 28 items would make 2 pages.
		assertEquals((Symbol1.DATA.length + 26) / 27, pages);
		List<String> all = new ArrayList<String>();
		for (int i = 0; i < pages; i++) {
			pager(host).setCurrentItem(i, false);
			idle();
			// Only the last page may hold fewer than 27.
			assertTrue(items(host).size() == 27 || i == pages - 1);
			all.addAll(items(host));
		}
		List<String> expected = new ArrayList<String>();
		for (Emojicon e : Symbol1.DATA)
			expected.add(e.getEmoji());
		assertEquals(expected, all);
		tap(panel(host).findViewById(R.id.btn_emo_back));
		step(step(host, "sym"), "emoji");
		assertEquals((People.DATA.length + 20) / 21, pager(host).getAdapter().getCount());
		assertEquals(21, items(host).size());
		// larger keys: both panels, opened again, page anew in grids of the cells that now fit
		tap(panel(host).findViewById(R.id.btn_emo_back));
		SettingManager.setPrefValue(Feature.KEY_SIZE.getKey(), 2);
		// start() makes the service read the new key size before the panels are built again.
		step(step(host.start(), "sym"), "emoji");
		assertEquals(28, items(host).size());
		tap(panel(host).findViewById(R.id.btn_emo_back));
		step(step(step(step(host, "sym"), "panel"), "strip1"), "tab1");
		// The pager may keep the page it was on, so page 0 is chosen again.
		pager(host).setCurrentItem(0, false);
		idle();
		// 36 items in 9 columns is four rows, one more than the 27 at the default size.
		assertEquals(36, items(host).size());
		assertEquals(9, page(host).getNumColumns());
	}

	/**
	 * Taps count in the table of the tab set shown last (symbols or emoji); the apostrophe is kept
	 * under 'comma' and shown as itself again; a recent tab holds one page, most used first.
	 */
	@Test
	public void tapsCountPerTableAndTheRecentTabsShowOnePageMostUsedFirst() {
		ImeHost host = new ImeHost("text");
		step(step(step(step(host, "sym"), "panel"), "strip1"), "tab1");
		for (String s : "tap4|tap0|tap4".split("\\|"))
			step(host, s);
		assertEquals("'!'", host.text());
		// The apostrophe is counted under the row "comma".
		Cursor c = DBAdapter.getInstance(host.activity).execSelection("select sysbol from sysbol where sysbol = ?", new String[] { "comma" });
		assertTrue(c.moveToFirst());
		c.close();
		step(step(host, "strip2"), "tab1");
		// All 27 cells of the first People page are tapped once. Then People[27] and [28] are
		// tapped once and People[29] three times, so it leads the recent tab.
		for (int i = 0; i < 27; i++)
			tap(page(host).getChildAt(i));
		pager(host).setCurrentItem(1, false);
		idle();
		for (String s : "tap0|tap1|tap2|tap2|tap2".split("\\|"))
			step(host, s);
		tap(panel(host).findViewById(R.id.btn_emo_back));
		step(step(host, "sym"), "panel");
		List<String> recent = items(step(host, "tab0"));
		// 30 emoji were used, but the recent tab holds one page of 27.
		assertEquals(27, recent.size());
		assertEquals(People.DATA[29].getEmoji(), recent.get(0));
		step(step(host, "strip1"), "tab0");
		// The symbol counts are kept apart from the emoji: ' twice and ! once.
		assertEquals(Arrays.asList("'", "!"), items(host));
	}
}
