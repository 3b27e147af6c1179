/*
 * Exercises land expansions end to end on a launched GameRun. Each test opens the Marketplace's
 * Expansions tab and buys a card, which puts the play state in placement (-3). The preview is then
 * moved by tapping plots, and the placement is confirmed or cancelled. Results are read from the
 * requests the server received, the HUD texts, the cooldown manager and the controller's expansion
 * arrays. The helpers convert between plot coordinates, grid coordinates, scene coordinates and
 * the flat expansion index through IWorldBounds and IWorldLayout, so each test can name positions
 * as plots only.
 */
package com.meldelix.zooville.jobs;

import static com.meldelix.zooville.jobs.EditModeTest.dialog;
import static com.meldelix.zooville.jobs.EditModeTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldelix.dreamzoo.R;
import com.meldelix.mobileville.model.Expansion;
import com.meldelix.mobileville.world.bounds.IWorldBounds;
import com.meldelix.mobileville.world.layout.IWorldLayout;
import com.meldelix.zooville.start.GameRun;
import com.meldelix.zooville.ui.marketplace.MarketGridItemCell;
import com.meldelix.zooville.ui.marketplace.MarketplaceFragment;

import org.andengine.engine.camera.ZoomCamera;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A land expansion bought in the Marketplace is placed on a buyable plot, built by its cooldown or
 * finished at once for cash; a second gold expansion stays locked meanwhile. The starting zoo owns plots
 * (8,8)-(9,9); (7,8), (7,9), (8,7), (8,10), (9,10) and (10,9) border it and can be bought.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {
	@Test
	public void goldExpansionIsPlacedOnATappedPlotAndBuiltByItsCooldown() throws Exception {
		GameRun run = GameRun.launch();
		Expansion preview = startPlacing(run, 0);
		// Placement zooms the camera out to 0.5; the cancel test checks that leaving it restores
		// 0.9.
		assertEquals(0.5f, ((ZoomCamera) run.activity.getEngine().getCamera()).getZoomFactor(), 0.001f);
		assertEquals(translate(run, "TapOutside"), run.text(R.id.edit_mode_instructions_textview));
		// the preview starts on the buyable plot with the lowest x, and snaps to the plot tapped
		assertEquals("7,9", plotOf(run, preview));
		// (10,9) borders owned (9,9), so it is buyable and the preview moves onto it.
		tapPlot(run, 10, 9);
		assertEquals("10,9", plotOf(run, preview));
		// The tap lands in the plot's middle cell, yet the preview's grid position is the plot's
		// grid origin, so snapping goes back to the plot corner.
		assertEquals(gridOf(run, 10, 9), preview.getGridX() + "," + preview.getGridY());

		run.tap(R.id.edit_mode_done_button);
		// The request goes out asynchronously, so this polls for up to 20000 ms instead of
		// checking at once.
		assertTrue(run.runUntil(() -> !run.server.received("ExpansionsController.expansion").isEmpty(), 20000));
		JSONObject params = run.server.received("ExpansionsController.expansion").get(0).getJSONObject("params");
		// 500 is the gold card's proto id; blockX and blockY are plot coordinates, not grid ones.
		assertEquals("500 10 9", params.getInt("protoUpgradeId") + " " + params.getInt("blockX") + " " + params.getInt("blockY"));
		// State 0 is normal play, reached once the placement is confirmed.
		assertEquals(0, run.controller().getPlayState().getState());
		// The coins drop from 5000 to 4500, the gold card's price of 500 being charged when the
		// build starts.
		assertTrue(run.runUntil(() -> "4500".equals(run.text(R.id.hud_player_coin_count_textview)), 5000));
		// under construction: a running cooldown, the plot not yet owned, the site in the scene
		assertNotNull(run.controller().getCooldownManager().getFirstActiveLandExpansionCooldown());
		assertFalse(run.controller().ownsExpansion(10, 9));
		// The same preview object is stored as the construction site at the plot's flat index.
		assertSame(preview, run.controller().getExpansions().get(index(run, 10, 9)));

		// the first expansion builds for 60 s: the clocks move on and the land is owned
		passTime(run, 61);
		// After 61 s, one past the build time, the test waits for both ownership and the end of
		// the cooldown, since they need not happen in the same frame.
		assertTrue(run.runUntil(() -> run.controller().ownsExpansion(10, 9)
				&& run.controller().getCooldownManager().getFirstActiveLandExpansionCooldown() == null, 10000));
		// Once the plot is owned, its site entry is cleared and the owned flag is set at the same
		// index.
		assertNull(run.controller().getExpansions().get(index(run, 10, 9)));
		assertTrue(run.controller().getExpansionOwnedStatesByIndex()[index(run, 10, 9)]);
		// GameRun.crash holds any uncaught exception from any thread, so null means none happened
		// during the run.
		assertNull(GameRun.crash);
	}

	@Test
	public void tapsOnOwnedOrDetachedPlotsLeaveThePreviewAndCancelBuysNothing() throws Exception {
		GameRun run = GameRun.launch();
		Expansion preview = startPlacing(run, 0);
		// (9,9) is already owned, so this tap must leave the preview where it was.
		tapPlot(run, 9, 9);
		assertEquals("7,9", plotOf(run, preview));
		// (10,10) only meets the zoo diagonally at (9,9), so it is not buyable either.
		tapPlot(run, 10, 10);
		assertEquals("7,9", plotOf(run, preview));
		run.tap(R.id.edit_mode_cancel_button);
		assertTrue(run.runUntil(() -> run.controller().getPlayState().getState() == 0, 5000));
		assertEquals(0.9f, ((ZoomCamera) run.activity.getEngine().getCamera()).getZoomFactor(), 0.001f);
		// A further 500 ms lets any late request arrive before the checks below rely on there
		// being none.
		run.run(500);
		assertTrue(run.server.received("ExpansionsController.expansion").isEmpty());
		assertEquals("5000", run.text(R.id.hud_player_coin_count_textview));
		assertNull(run.controller().getCooldownManager().getFirstActiveLandExpansionCooldown());
	}

	@Test
	public void tappingTheConstructionSiteExpandsNowForCash() throws Exception {
		GameRun run = GameRun.launch();
		// The preview is not moved, so the site is built on (7,9), which the expedite index check
		// below relies on.
		Expansion site = startPlacing(run, 0);
		run.tap(R.id.edit_mode_done_button);
		assertTrue(run.runUntil(() -> run.controller().getCooldownManager().getFirstActiveLandExpansionCooldown() != null, 5000));

		float[] c = site.getVisual().getSceneCenterCoordinates();
		// A touch at the site visual's scene centre hits the construction site rather than an
		// empty plot.
		run.touchScene(c[0], c[1]);
		Fragment expandNow = dialog(run, "ExpandNowDialog");
		List<String> shown = GameRun.texts(expandNow.getView());
		// The dialog shows a cash cost of 5 and a countdown below 2 minutes, which fits the 60 s
		// build time.
		assertTrue(shown.toString(), shown.contains("5") && shown.toString().matches(".*0h [01]m \\d+s.*"));
		// The first child of the dialog's button region is the accept button; the confirm dialog
		// is laid out the same way.
		button(expandNow, 0).performClick();
		Fragment confirm = dialog(run, "CashPurchaseConfirmDialog");
		button(confirm, 0).performClick();

		assertTrue(run.runUntil(() -> !run.server.received("ExpansionsController.expediteExpansion").isEmpty(), 20000));
		JSONObject params = run.server.received("ExpansionsController.expediteExpansion").get(0).getJSONObject("params");
		// The server identifies the plot by its flat index, not by coordinates.
		assertEquals(index(run, 7, 9), params.getInt("expansionBlockNumber"));
		assertEquals(5, params.getInt("cashCost"));
		assertTrue(run.runUntil(() -> run.controller().ownsExpansion(7, 9), 5000));
		// Cash goes from 20 to 15, the cost of 5 being taken.
		assertTrue(run.runUntil(() -> "15".equals(run.text(R.id.hud_player_currency_count_textview)), 5000));
		assertNull(run.controller().getCooldownManager().getFirstActiveLandExpansionCooldown());
		assertTrue(run.openDialogs().toString(), run.openDialogs().isEmpty());
		assertNull(GameRun.crash);
	}

	@Test
	public void theGoldExpansionIsLockedWhileOneIsBuilding() throws Exception {
		GameRun run = GameRun.launch();
		startPlacing(run, 0);
		run.tap(R.id.edit_mode_done_button);
		// Both conditions are needed: the build must be running and placement must have ended
		// before the Marketplace is opened again.
		assertTrue(run.runUntil(() -> run.controller().getCooldownManager().getFirstActiveLandExpansionCooldown() != null
				&& run.controller().getPlayState().getState() == 0, 5000));

		List<MarketGridItemCell> cards = cards(openExpansions(run).getView());
		// locked cards sort last: the gold card (still 500, the site isn't bought yet) now follows the cash one
		View cash = cards.get(0), gold = cards.get(1);
		assertTrue(GameRun.texts(gold).toString(), GameRun.texts(gold).contains("500"));
		assertTrue(gold.findViewById(R.id.item_lock_view).isShown());
		assertTrue(gold.findViewById(R.id.expand_now_button).isShown());
		// The locked card shows the running build's countdown, below 2 minutes of the 60 s build.
		assertTrue(GameRun.texts(gold).toString(), GameRun.texts(gold).toString().matches(".*Ready in 0h [01]m \\d+s.*"));
		assertFalse(cash.findViewById(R.id.item_lock_view).isShown());
		// a tap on the locked card starts no second placement
		gold.performClick();
		// 300 ms gives a second placement time to begin, if the click were to start one.
		run.run(300);
		assertEquals(0, run.controller().getPlayState().getState());
		assertNotNull(find(run, "MarketplaceFragment"));
		assertTrue(run.runUntil(() -> !run.server.received("ExpansionsController.expansion").isEmpty(), 20000));
		// After the first request has arrived, exactly one must exist, so the locked card sent
		// none.
		assertEquals(1, run.server.received("ExpansionsController.expansion").size());
		assertNull(GameRun.crash);
	}

	// ---- helpers ----

	/** Opens the Marketplace on its Expansions tab. */
	static MarketplaceFragment openExpansions(GameRun run) {
		// The right HUD button reveals the Marketplace button, so the two taps must come in this
		// order.
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_marketplace_button);
		MarketplaceFragment market = (MarketplaceFragment) dialog(run, "MarketplaceFragment");
		ListView picker = (ListView) market.getView().findViewById(R.id.picker_wheel);
		// the picker's rows are the categories after two blank rows
		picker.performItemClick(null, run.controller().getMarketplaceCategories().indexOf("Expansions") + 2, 0);
		// The Expansions tab holds exactly the gold and the cash card; waiting for both means the
		// list is built.
		assertTrue(run.runUntil(() -> cards(market.getView()).size() == 2, 5000));
		return market;
	}

	/** Buys the Expansions tab's card (0: gold, 1: cash) and waits for the placement state. */
	static Expansion startPlacing(GameRun run, int card) {
		MarketplaceFragment market = openExpansions(run);
		cards(market.getView()).get(card).performClick();
		// Both the placement state and the 0.5 zoom must be reached before the preview is read.
		assertTrue(run.runUntil(() -> run.controller().getPlayState().getState() == -3
				&& ((ZoomCamera) run.activity.getEngine().getCamera()).getZoomFactor() == 0.5f, 5000));
		// A further 200 ms lets the engine put the preview in the scene before its visual data is
		// taken.
		run.run(200);
		return (Expansion) run.controller().getPlayState().getVisualData();
	}

	/** Taps the render surface in the middle of the plot at expansion coordinates (x, y). */
	static void tapPlot(GameRun run, int x, int y) {
		IWorldBounds b = run.controller().getWorldBounds();
		IWorldLayout l = run.activity.getWorldLayout();
		// Integer half of the plot's width and height is added to its grid origin to reach the
		// middle cell, away from the plot edges.
		int gx = b.getGridXFromExpansionX(x) + b.getExpansionGridWidth() / 2;
		int gy = b.getGridYFromExpansionY(y) + b.getExpansionGridHeight() / 2;
		run.touchScene(l.getSceneXFromGridCoordinates(gx, gy), l.getSceneYFromGridCoordinates(gx, gy));
		// 200 ms lets the engine handle the touch before the caller checks the preview.
		run.run(200);
	}

	/**
	 * Maps an expansion's grid origin back to plot coordinates as "x,y", so one assertion checks
	 * both values.
	 */
	static String plotOf(GameRun run, Expansion e) {
		IWorldBounds b = run.controller().getWorldBounds();
		return b.getExpansionXFromGridX(e.getGridX()) + "," + b.getExpansionYFromGridY(e.getGridY());
	}

	/**
	 * Gives the grid origin of plot (x, y) in the same "x,y" form as an expansion's grid position.
	 */
	static String gridOf(GameRun run, int x, int y) {
		IWorldBounds b = run.controller().getWorldBounds();
		return b.getGridXFromExpansionX(x) + "," + b.getGridYFromExpansionY(y);
	}

	/**
	 * The flat index of plot (x, y), used both by the controller's arrays and by the server's
	 * expedite request.
	 */
	static int index(GameRun run, int x, int y) {
		return run.controller().getWorldBounds().getExpansionIndexFromExpansionCordinates(x, y);
	}

	/** Time passes: the server's clock, and the device's record of it, move on by this many seconds. */
	static void passTime(GameRun run, int seconds) {
		run.server.advanceClock(seconds);
		com.meldelix.mobile.config.BaseUserSettings settings = run.controller().getUserSettings();
		// The offset starts at 0 when unset and is added to, so repeated calls accumulate.
		settings.setInt("server_time_offset", settings.getInt("server_time_offset", 0) + seconds);
	}

	/**
	 * Looks the key up in the "Main" localization table, the same table the instruction text is
	 * drawn from.
	 */
	static String translate(GameRun run, String key) {
		return run.controller().getLocalizationManager().translate("Main", key);
	}

	static View button(Fragment dialog, int i) {
		// Gives the i-th button of a dialog's button region, in layout order.
		return ((ViewGroup) dialog.getView().findViewById(R.id.button_region)).getChildAt(i);
	}

	static List<MarketGridItemCell> cards(View v) {
		List<MarketGridItemCell> out = new ArrayList<MarketGridItemCell>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<MarketGridItemCell> out) {
		// Visible cells are collected without their children being searched; other view groups are
		// searched depth-first, so cards come out in layout order.
		if (v instanceof MarketGridItemCell && v.getVisibility() == View.VISIBLE) out.add((MarketGridItemCell) v);
		else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
