/*
 * Drives the game's HUD and marketplace through GameRun against GameServerStandIn. A test launches
 * the game, taps HUD buttons, sends keys, picks picker rows, and taps item cards and dialog
 * buttons. It then checks the play state, the HUD counters, the entity list, and the requests the
 * server received. The helpers walk the view tree to find cards by title and text views by text,
 * and they find dialogs by the strings openDialogs returns, which begin with the dialog's simple
 * name. Every action is followed by a fixed looper run, so that work it queued is done before the
 * next assertion.
 */
package com.meldelix.zooville.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.dreamzoo.R;
import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.zooville.start.GameRun;
import com.meldelix.zooville.ui.marketplace.MarketGridItemCell;
import com.meldelix.zooville.ui.marketplace.MarketplaceFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The HUD menu drawer, the Marketplace, the XP popup. */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest {
	/**
	 * This is the label of the cash purchase dialog's confirm button, which tapText looks up by
	 * exact text.
	 */
	private static final String CONFIRM = "Buy";
	// the picker's rows: two blank rows, then the categories in AndroidStoreTabList order
	private static final int ITEMS = 2 + 2, DECORATIONS = 2 + 3;

	/**
	 * BACK with the drawer open only closes the drawer. MENU toggles it. BACK with the drawer
	 * closed finishes the activity.
	 */
	@Test
	public void menuDrawerOpensWithTheButtonAndClosesWithBackOrMenu() throws Exception {
		GameRun run = GameRun.launch();
		View left = run.activity.findViewById(R.id.menu_options_left_layout);
		View right = run.activity.findViewById(R.id.menu_options_right_layout);
		assertFalse(run.activity._hudLayout.isMenuPressed());
		// The check is "not VISIBLE", so GONE and INVISIBLE both count as closed.
		assertTrue(left.getVisibility() != View.VISIBLE);

		run.tap(R.id.hud_right_button);
		assertTrue(run.activity._hudLayout.isMenuPressed());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		key(run, KeyEvent.KEYCODE_BACK);
		assertFalse(run.activity._hudLayout.isMenuPressed());
		// The drawer's views are waited for rather than checked at once, giving them up to 3 s to
		// hide.
		assertTrue(run.runUntil(() -> left.getVisibility() != View.VISIBLE && right.getVisibility() != View.VISIBLE, 3000));
		assertFalse(run.activity.isFinishing());

		key(run, KeyEvent.KEYCODE_MENU);
		assertTrue(run.activity._hudLayout.isMenuPressed());
		key(run, KeyEvent.KEYCODE_MENU);
		assertFalse(run.activity._hudLayout.isMenuPressed());
		// back with the drawer closed leaves the game
		key(run, KeyEvent.KEYCODE_BACK);
		assertTrue(run.activity.isFinishing());
	}

	/**
	 * The XP popup opens from the progress bar or the top container and hides by itself within 5
	 * s.
	 */
	@Test
	public void xpPopupShowsTheXpLeftToTheNextLevel() throws Exception {
		GameRun run = GameRun.launch();
		View popup = run.activity.findViewById(R.id.hud_xp_popup_layout);
		// The result is ignored. The wait only makes sure the test starts from a hidden popup.
		run.runUntil(() -> popup.getVisibility() != View.VISIBLE, 5000);
		run.activity.findViewById(R.id.hud_xp_progressbar).performClick();
		assertTrue(run.runUntil(() -> popup.getVisibility() == View.VISIBLE, 1000));
		// 50 XP of level 2's 100
		assertEquals("50 XP to level 2", run.text(R.id.hud_xp_popup_textview));
		assertTrue(run.runUntil(() -> popup.getVisibility() != View.VISIBLE, 5000));
		// the top container opens it too
		run.activity.findViewById(R.id.hud_top_container_layout).performClick();
		assertTrue(run.runUntil(() -> popup.getVisibility() == View.VISIBLE, 1000));
	}

	@Test
	public void marketplaceFromTheMenuListsTheUnlockedCategoriesAndTheirItems() throws Exception {
		GameRun run = GameRun.launch();
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_marketplace_button);
		MarketplaceFragment m = market(run);
		assertNotNull(run.openDialogs().toString(), m);
		// the picker's rows: AndroidStoreTabList, localized, without ForestExtension (its items need level 2)
		android.widget.ListAdapter picker = ((ListView) m.getView().findViewById(R.id.picker_wheel)).getAdapter();
		List<Object> categories = new java.util.ArrayList<Object>();
		// The loop skips the two blank rows at each end: rows 2 to getCount()-3 are the
		// categories.
		for (int i = 2; i < picker.getCount() - 2; i++) categories.add(picker.getItem(i));
		// List equality checks both the names and their order.
		assertEquals(List.of("New", "Currency", "Items", "Decorations", "Expansions", "Savanna"), categories);
		// the New tab: the items marked new
		assertNotNull(findCard(m.getView(), "Giraffe"));
		assertNotNull(findCard(m.getView(), "Bench"));
		// Zebra is not marked new, so the New tab has no card for it.
		assertNull(findCard(m.getView(), "Zebra"));
		// DECORATIONS is row 5: two blank rows, then New, Currency, Items, Decorations at index 3.
		category(run, DECORATIONS);
		for (String item : new String[] {"Plain Road", "Stone Road", "Bench", "Fountain", "Heart Arch", "Statue"}) {
			assertNotNull(item, findCard(m.getView(), item));
		}
	}

	@Test
	public void buyingADecorationPlacesItAndTakesTheCoins() throws Exception {
		GameRun run = GameRun.launch();
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_marketplace_button);
		category(run, DECORATIONS);
		// Buying a coin item puts the game into placement right away, with no confirm dialog.
		tapCard(run, "Bench");
		// placement mode: the market closed, the edit bar shows Done
		assertNull(market(run));
		// The play state is -2 while an item is being placed.
		assertEquals(-2, run.controller().getPlayState().getState());
		assertEquals("Done", run.text(R.id.edit_mode_done_button));
		run.tap(R.id.edit_mode_done_button);
		// The purchase reaches the server only on Done, as one EntityController.create.
		assertTrue(run.runUntil(() -> run.server.received("EntityController.create").size() == 1, 5000));
		JSONObject params = run.server.received("EntityController.create").get(0).getJSONObject("params").getJSONObject("entityParams");
		assertEquals(410001, params.getInt("protoEntityId"));
		assertEquals(0, run.controller().getPlayState().getState());
		// The starting 5000 coins drop by the Bench's 50.
		assertEquals("4950", run.text(R.id.hud_player_coin_count_textview));
		// The kingdom starts with five entities, so the placed Bench is the sixth and comes last,
		// at index 5.
		assertEquals(6, run.entities().size());
		assertTrue(run.entities().toString(), run.entities().get(5).contains("proto 410001 ROAD_BUILDING"));
	}

	@Test
	public void roadsRepeatWithNextUntilCancelled() throws Exception {
		GameRun run = GameRun.launch();
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_marketplace_button);
		category(run, DECORATIONS);
		tapCard(run, "Plain Road");
		// Roads label the edit button Next instead of Done. Each Next places one road and starts
		// the next placement.
		assertEquals("Next", run.text(R.id.edit_mode_done_button));
		run.tap(R.id.edit_mode_done_button);
		// Each road costs 10 coins: 5000, then 4990.
		assertTrue(run.runUntil(() -> "4990".equals(run.text(R.id.hud_player_coin_count_textview)), 3000));
		// the next road is already in placement
		assertEquals(-2, run.controller().getPlayState().getState());
		run.tap(R.id.edit_mode_done_button);
		// After the second road the count is 4980.
		assertTrue(run.runUntil(() -> "4980".equals(run.text(R.id.hud_player_coin_count_textview)), 3000));
		run.tap(R.id.edit_mode_cancel_button);
		// Cancel leaves placement. The road being placed at that moment is neither charged nor
		// created, so there are exactly two creates and 5+2 entities.
		assertEquals(0, run.controller().getPlayState().getState());
		assertTrue(run.runUntil(() -> run.server.received("EntityController.create").size() == 2, 5000));
		assertEquals("4980", run.text(R.id.hud_player_coin_count_textview));
		assertEquals(7, run.entities().size());
	}

	@Test
	public void buyingAHabitatExtensionFromAStoreRoute() throws Exception {
		GameRun run = GameRun.launch();
		// An internal store URL opens the market at the tab it names, with no menu taps.
		run.activity.routeInternalUrl("internal://dummy?action=show&view=store&tab=SavannaExtension");
		run.run(300);
		assertTrue(run.openDialogs().toString(), market(run) != null);
		tapCard(run, "Savanna Extension");
		assertEquals(-2, run.controller().getPlayState().getState());
		run.tap(R.id.edit_mode_done_button);
		assertTrue(run.runUntil(() -> run.server.received("EntityController.create").size() == 1, 5000));
		assertEquals(1101, run.server.received("EntityController.create").get(0).getJSONObject("params")
				.getJSONObject("entityParams").getInt("protoEntityId"));
		// 5000 coins minus the extension's 80 gives 4920.
		assertEquals("4920", run.text(R.id.hud_player_coin_count_textview));
		// The extension is appended after the five starting entities, at index 5.
		assertTrue(run.entities().toString(), run.entities().get(5).contains("proto 1101 ZOO_HABITAT_EXTENSION"));
	}

	@Test
	public void currencyPackFromThePlusButtonIsBoughtWithCash() throws Exception {
		GameRun run = GameRun.launch();
		run.tap(R.id.hud_purchase_currency_button);
		// The plus button opens the market on the Currency tab, whose header text is checked.
		assertTrue(GameRun.texts(market(run).getView()).contains("Get more coins and cash"));
		tapCard(run, "Bag of Coins");
		String confirm = dialog(run, "CashPurchaseConfirmDialog");
		// The dialog strings hold the cash price, the currency name and the coin amount: 5 Zoo
		// Cash for 1000 coins.
		assertTrue(confirm, confirm.contains("5,  Zoo Cash , 1000"));
		tapText(run, CONFIRM);
		assertTrue(run.runUntil(() -> run.server.received("MarketController.buy").size() == 1, 5000));
		JSONObject params = run.server.received("MarketController.buy").get(0).getJSONObject("params");
		// MarketController.buy carries the pack's consumableId, 701.
		assertEquals(701, params.getInt("consumableId"));
		// 5000 plus 1000 gives 6000 coins, and 20 cash minus 5 gives 15.
		assertEquals("6000", run.text(R.id.hud_player_coin_count_textview));
		assertEquals("15", run.text(R.id.hud_player_currency_count_textview));
		// the market's own counters follow
		assertEquals("6000", ((TextView) market(run).getView().findViewById(R.id.coins_counter)).getText().toString());
	}

	@Test
	public void cashItemsWaitForTheConfirmation() throws Exception {
		GameRun run = GameRun.launch();
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_marketplace_button);
		category(run, DECORATIONS);
		// cancelled: nothing bought, the market stays
		tapCard(run, "Fountain");
		tapText(run, "Cancel");
		assertNull(dialog(run, "CashPurchaseConfirmDialog"));
		// The play state is still 0 after Cancel, so placement never started.
		assertEquals(0, run.controller().getPlayState().getState());
		assertEquals("20", run.text(R.id.hud_player_currency_count_textview));
		// confirmed: placement, then the cash is taken
		tapCard(run, "Fountain");
		tapText(run, CONFIRM);
		assertEquals(-2, run.controller().getPlayState().getState());
		run.tap(R.id.edit_mode_done_button);
		assertTrue(run.runUntil(() -> run.server.received("EntityController.create").size() == 1, 5000));
		// The 5 cash leaves only on Done: 20 becomes 15, and the coins stay at 5000.
		assertEquals("15", run.text(R.id.hud_player_currency_count_textview));
		assertEquals("5000", run.text(R.id.hud_player_coin_count_textview));
		// a hearts pack (Items tab) is a currency pack too
		run.tap(R.id.hud_purchase_currency_button);
		// ITEMS is row 4: two blank rows, then New, Currency, Items.
		category(run, ITEMS);
		tapCard(run, "Love Potion");
		tapText(run, CONFIRM);
		// Confirming the Love Potion raises the hearts to 30 and takes 5 more cash, 15 down to 10.
		assertTrue(run.runUntil(() -> run.controller().getVilleData().getLove() == 30, 3000));
		assertEquals("10", run.text(R.id.hud_player_currency_count_textview));
	}

	@Test
	public void tooExpensiveItemShowsOutOfCoinsAndChangesNothing() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// 30 coins are fewer than the Bench's 50, while cash and hearts stay at 20.
		server.setKingdom(kingdom(30, 20, 20));
		GameRun run = GameRun.launch(server);
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_marketplace_button);
		category(run, DECORATIONS);
		tapCard(run, "Bench");
		String shown = dialog(run, "BaseModalDialog");
		assertTrue(run.openDialogs().toString(), shown != null && shown.contains("You don't have enough coins for this."));
		assertEquals(0, run.controller().getPlayState().getState());
		assertEquals("30", run.text(R.id.hud_player_coin_count_textview));
		// The entity list stays at the starting five, so nothing was placed.
		assertEquals(5, run.entities().size());
		// its button goes to the Currency tab
		tapText(run, "Get More");
		assertNull(dialog(run, "BaseModalDialog"));
		assertTrue(GameRun.texts(market(run).getView()).contains("Get more coins and cash"));
		// One more second of looper time shows that no create request was sent late.
		run.run(1000);
		assertTrue(run.server.received("EntityController.create").isEmpty());
	}

	@Test
	public void shortCashOrHeartsShowTheirDialogsAndLockedItemsAreIgnored() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// The coins are plentiful, but there are only 3 cash against the Fountain's 5.
		server.setKingdom(kingdom(5000, 3, 20));
		GameRun run = GameRun.launch(server);
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_marketplace_button);
		category(run, DECORATIONS);
		// 5 cash with 3: the cash dialog offers the smallest pack that covers the 2 missing
		tapCard(run, "Fountain");
		String cash = dialog(run, "BaseModalDialog");
		assertTrue(run.openDialogs().toString(), cash != null && cash.contains("Not Enough Zoo Cash"));
		// The 2 missing cash are covered by the smallest pack of 10, priced $0.99.
		assertTrue(cash, cash.contains("10") && cash.contains("$0.99"));
		tapText(run, "See All");
		assertTrue(GameRun.texts(market(run).getView()).contains("Get more coins and cash"));
		// 30 hearts with 20: the hearts dialog, whose market button goes to the Items tab
		category(run, DECORATIONS);
		// Heart Arch costs 30 hearts and only 20 are held, so the hearts dialog shows.
		tapCard(run, "Heart Arch");
		String hearts = dialog(run, "BaseModalDialog");
		assertTrue(run.openDialogs().toString(), hearts != null && hearts.contains("You don't have enough hearts"));
		tapText(run, "Get More");
		assertTrue(GameRun.texts(market(run).getView()).contains("Love Potion"));
		// the Statue needs level 4: its card shows the lock and a tap does nothing
		category(run, DECORATIONS);
		MarketGridItemCell statue = findCard(market(run).getView(), "Statue");
		assertEquals(View.VISIBLE, statue.findViewById(R.id.item_lock_view).getVisibility());
		tapCard(run, "Statue");
		// Only the market stays open, so the locked card opened no dialog. The state, the cash and
		// the five entities are unchanged as well.
		assertEquals(run.openDialogs().toString(), 1, run.openDialogs().size());
		assertEquals(0, run.controller().getPlayState().getState());
		assertEquals("3", run.text(R.id.hud_player_currency_count_textview));
		assertEquals(5, run.entities().size());
	}

	// ---- helpers ----

	static String kingdom(int gold, int cash, int love) throws Exception {
		// Reads the kingdom that GameServerStandIn serves by default and overrides gold,
		// mainStreetCash and love. Every other field is kept as read.
		JSONObject k = new JSONObject(new String(Files.readAllBytes(Paths.get(GameServerStandIn.KINGDOM_FILE)), StandardCharsets.UTF_8));
		return k.put("gold", gold).put("mainStreetCash", cash).put("love", love).toString();
	}

	static void key(GameRun run, int code) {
		// A down and an up event make one key press, and the 300 ms run lets the activity act on
		// it.
		run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run.run(300);
	}

	static MarketplaceFragment market(GameRun run) {
		// The first MarketplaceFragment that is still added wins. Fragments that were removed are
		// skipped, so null means the market is closed.
		for (Fragment f : GameRun.fragments(run.activity)) {
			if (f instanceof MarketplaceFragment && f.isAdded()) return (MarketplaceFragment) f;
		}
		return null;
	}

	/** The texts of the open dialog of this class, or null. */
	static String dialog(GameRun run, String simpleName) {
		// The match needs the simple name followed by a space, so a longer class name that starts
		// with it does not match.
		for (String d : run.openDialogs()) {
			if (d.startsWith(simpleName + " ")) return d;
		}
		return null;
	}

	/** Picks a category row of the market's picker wheel, as a tap on it does. */
	static void category(GameRun run, int row) {
		ListView picker = (ListView) market(run).getView().findViewById(R.id.picker_wheel);
		// performItemClick runs the list's item-click listener for that position, with the list
		// itself as the view and id 0. The 500 ms run lets the grid refill.
		picker.performItemClick(picker, row, 0);
		run.run(500);
	}

	static void tapCard(GameRun run, String title) {
		MarketGridItemCell c = findCard(market(run).getView(), title);
		// A missing card fails the test and lists the open dialogs.
		if (c == null) throw new AssertionError("no card " + title + " in " + run.openDialogs());
		c.performClick();
		run.run(500);
	}

	static MarketGridItemCell findCard(View v, String title) {
		// The search is depth-first. The first MarketGridItemCell that is itself VISIBLE and whose
		// item_title text equals the title exactly is returned.
		if (v instanceof MarketGridItemCell && v.getVisibility() == View.VISIBLE
				&& title.equals(((TextView) v.findViewById(R.id.item_title)).getText().toString())) {
			return (MarketGridItemCell) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				MarketGridItemCell c = findCard(((ViewGroup) v).getChildAt(i), title);
				if (c != null) return c;
			}
		}
		return null;
	}

	/** Taps the view showing this text in the topmost dialog that has one. */
	static void tapText(GameRun run, String text) {
		List<Fragment> fs = GameRun.fragments(run.activity);
		// Fragments are scanned from last to first, so the most recently added one with a matching
		// view is tapped. Fragments without a view are skipped.
		for (int i = fs.size() - 1; i >= 0; i--) {
			View v = fs.get(i).getView() == null ? null : findText(fs.get(i).getView(), text);
			if (v != null) {
				v.performClick();
				run.run(500);
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + run.openDialogs());
	}

	private static View findText(View v, String text) {
		// An invisible view hides its whole subtree from the search.
		if (v.getVisibility() != View.VISIBLE) return null;
		// Any TextView counts, Buttons included, as long as its text equals exactly.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = findText(((ViewGroup) v).getChildAt(i), text);
				if (c != null) return c;
			}
		}
		return null;
	}
}
