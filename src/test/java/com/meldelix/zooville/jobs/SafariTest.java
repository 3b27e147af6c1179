package com.meldelix.zooville.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.android.maps.MapView;
import com.meldelix.dreamzoo.R;
import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.start.GameRun;
import com.meldelix.zooville.ui.checkin.CheckInMapOverlay;
import com.meldelix.zooville.views.checkin.CheckInRewardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Safaris (expeditions) and the warehouse; check-in with the map for a free safari. */
@RunWith(RobolectricTestRunner.class)
public class SafariTest {
	/** A camp whose third tumbler is a flat tire; giving up on it pays 3 xp. */
	private static final String FLAT_TIRE_CAMP = "{\"version\":1,\"campNum\":1,\"0\":{\"resourceRewards\":{\"gold\":50}},"
			+ "\"1\":{\"animalsFound\":{\"2001\":{\"RANDOM\":1}}},\"2\":{\"flatTire\":1},\"ftReward\":{\"ftResourceRewards\":{\"xp\":3}}}";

	@Test
	public void safariFromTheMenuWinsAnAnimalForTheWarehouse() throws Exception {
		// Default kingdom: 5000 coins, 20 cash and no tickets, as the later coin and cash
		// assertions show.
		GameRun run = GameRun.launch();
		Fragment purchase = openSavannaSafaris(run);
		String shown = run.openDialogs().toString();
		assertTrue(shown, shown.contains("Unlocks at level 2")); // the forest habitat needs level 2
		// The free-safari bubble stays hidden because the default inventory holds no tickets.
		assertEquals(View.GONE, purchase.getView().findViewById(R.id.expedition_purchase_speechbubble_button).getVisibility());
		// openDialogs() flattens the visible dialog texts into one string, so the purchase cell's
		// parts are joined with commas.
		assertTrue(shown, shown.contains("Coins Safari, Go on a safari paid with coins, 200"));

		Fragment safari = startSafari(run, purchase);
		assertEquals(1, run.server.received("ExpeditionsController.expeditionSent").size());
		JSONObject sent = run.server.received("ExpeditionsController.expeditionSent").get(0).getJSONObject("params");
		assertEquals(1, sent.getInt("protoExpeditionId"));
		// Ticket id 0 marks a safari paid with coins; the ticket rides later send 901.
		assertEquals(0, sent.getInt("freeSpinTicketId"));
		// campNum counts from 1, so the first roll reports 1.
		assertEquals(1, run.server.received("ExpeditionsController.expeditionRolled").get(0).getJSONObject("params").getInt("campNum"));
		assertTrue(texts(safari).toString(), texts(safari).contains("Giraffe"));

		// collect after the first camp: coins 5000 - 200 + 50, the giraffe in the warehouse, the check-in unlocked
		safari.getView().findViewById(R.id.expedition_quit_now_button_layout).findViewById(R.id.button_with_view).performClick();
		// The quit-now button collects the camp so far; results are only accepted once the server
		// has received them.
		assertTrue(run.runUntil(() -> !run.server.received("ExpeditionsController.expeditionResultsAccepted").isEmpty(), 5000));
		assertEquals(1, run.server.received("ExpeditionsController.expeditionResultsAccepted").get(0).getJSONObject("params").getInt("campNum"));
		// 5000 minus the 200 price plus the camp's 50 gold gives 4850.
		assertEquals("4850", run.text(R.id.hud_player_coin_count_textview));
		assertEquals("[2001]", run.controller().getWarehouseManager().getAllProtoEntityIds().toString());
		// This flag is what makes the HUD offer the check-in button at the end of this test.
		assertTrue(run.controller().getUserSettings().getBoolean("completedExpedition", false));

		// done closes the safari and its purchase screen; with the menu closed the check-in button shows
		safari.getView().findViewById(R.id.expedition_finished_done_button).performClick();
		// Done removes the expedition and purchase dialogs but leaves the habitat selection open,
		// so it is closed by hand next.
		run.run(300);
		assertNull(run.fragment("ExpeditionPurchaseDialog"));
		run.fragment("SafariHabitatSelectionDialog").getView().findViewById(R.id.animals_close_button).performClick();
		// The HUD menu is still open from openSavannaSafaris; this tap closes it, and only then is
		// the check-in button shown.
		run.tap(R.id.hud_right_button);
		assertEquals(View.VISIBLE, run.activity.findViewById(R.id.hud_checkin_button).getVisibility());
		// GameRun.crash stays null unless the run recorded a crash.
		assertNull(GameRun.crash);
	}

	@Test
	public void aCoinsSafariLeavesTheCashAsItWas() throws Exception {
		GameRun run = GameRun.launch();
		startSafari(run, openSavannaSafaris(run));
		// 4800 is 5000 minus the 200 price, with nothing collected yet.
		assertTrue(run.runUntil(() -> "4800".equals(run.text(R.id.hud_player_coin_count_textview)), 5000));
		// The coin price must not touch cash, on the HUD or in the ville data.
		assertEquals("20", run.text(R.id.hud_player_currency_count_textview));
		assertEquals(20, run.controller().getVilleData().getCash());
		assertNull(GameRun.crash);
	}

	@Test
	public void safariWithoutTheCoinsShowsOutOfCoinsAndSendsNothing() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// 150 gold is less than the 200 price. String.replace leaves the JSON as it was if the
		// fragment is missing, so the kingdom file must contain it verbatim.
		server.setKingdom(kingdom().replace("\"gold\":5000", "\"gold\":150"));
		GameRun run = GameRun.launch(server);
		Fragment purchase = openSavannaSafaris(run);
		purchase.getView().findViewById(R.id.expedition_purchase_cell_one).performClick();
		run.run(500);
		// The refusal shows a dialog instead of the expedition, and no expeditionSent request goes
		// out.
		assertNotNull(run.activity.getSupportFragmentManager().findFragmentByTag("NotEnoughCoinsDialog"));
		assertNull(run.fragment("ExpeditionDialog"));
		assertTrue(run.server.received("ExpeditionsController.expeditionSent").isEmpty());
		assertEquals("150", run.text(R.id.hud_player_coin_count_textview));
	}

	@Test
	public void flatTireIsInflatedWithCoinsOrWalkedHomeFrom() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// Every roll is answered with this camp, so the second safari later in this test also
		// stops on a flat tire.
		server.answer("ExpeditionsController.expeditionRolled", FLAT_TIRE_CAMP);
		GameRun run = GameRun.launch(server);
		Fragment safari = startSafari(run, openSavannaSafaris(run));
		View flatTire = safari.getView().findViewById(R.id.expedition_flat_tire_layout);
		assertEquals(View.VISIBLE, flatTire.getVisibility());

		// inflate with coins (100): the flat tire's tumbler is rolled again and the safari goes on
		safari.getView().findViewById(R.id.expedition_flat_tire_fix_button).performClick();
		run.run(300);
		Fragment inflate = run.fragment("InflateFlatTireDialog");
		assertTrue(texts(inflate).toString(), texts(inflate).contains("100"));
		// Cell one is the coins option of the inflate dialog, costing the 100 checked just above.
		inflate.getView().findViewById(R.id.expedition_ft_cell_one).performClick();
		assertTrue(run.runUntil(() -> !run.server.received("ExpeditionsController.inflateFlatTire").isEmpty(), 5000));
		JSONObject inflated = run.server.received("ExpeditionsController.inflateFlatTire").get(0).getJSONObject("params");
		assertEquals("Coins", inflated.getString("currency"));
		assertEquals(1, inflated.getInt("campNum"));
		// Gives the re-rolled tumbler time to settle before the coins and layout are read.
		run.run(1500);
		// 5000 - 200 - 100 = 4700.
		assertEquals("4700", run.text(R.id.hud_player_coin_count_textview));
		assertEquals(View.GONE, flatTire.getVisibility());
		assertFalse(texts(safari).toString(), texts(safari).contains("Flat tire!"));

		// collect, play again (another 200 coins), and walk home from the next flat tire: only its give-up reward
		safari.getView().findViewById(R.id.expedition_quit_now_button_layout).findViewById(R.id.button_with_view).performClick();
		// Collecting adds the camp's 50 gold: 4700 + 50 = 4750.
		assertTrue(run.runUntil(() -> "4750".equals(run.text(R.id.hud_player_coin_count_textview)), 5000));
		safari.getView().findViewById(R.id.expedition_finished_again_button).performClick();
		// Play again buys a second coin safari; waiting for the flat tire means its roll has come
		// back.
		assertTrue(run.runUntil(() -> flatTire.getVisibility() == View.VISIBLE, 10000));
		assertEquals(2, run.server.received("ExpeditionsController.expeditionSent").size());
		int xp = run.controller().getXp();
		// Walking home takes only the ftReward: 3 xp and no gold.
		safari.getView().findViewById(R.id.expedition_walk_button).performClick();
		assertTrue(run.runUntil(() -> !run.server.received("ExpeditionsController.expeditionFTRewardAccepted").isEmpty(), 5000));
		run.run(300);
		assertEquals(xp + 3, run.controller().getXp());
		// 4750 - 200 for the second safari, with no gold from the walk, leaves 4550.
		assertEquals("4550", run.text(R.id.hud_player_coin_count_textview));
		// Walking home sends expeditionFTRewardAccepted, not a results acceptance, so the count
		// stays at the first safari's one.
		assertEquals(1, run.server.received("ExpeditionsController.expeditionResultsAccepted").size());
		assertEquals(View.VISIBLE, safari.getView().findViewById(R.id.expedition_finished_layout).getVisibility());
	}

	@Test
	public void unusableServerAnswerRefundsTheSafariAndTheTire() throws Exception {
		// the flat tire's inflation comes back empty: the safari is called off and everything paid is refunded
		GameServerStandIn server = GameServerStandIn.start();
		server.answer("ExpeditionsController.expeditionRolled", FLAT_TIRE_CAMP);
		// An empty object answers the inflation; the game gives up and sends refundFromTimeout
		// instead of resuming the safari.
		server.answer("ExpeditionsController.inflateFlatTire", "{}");
		GameRun run = GameRun.launch(server);
		Fragment safari = startSafari(run, openSavannaSafaris(run));
		safari.getView().findViewById(R.id.expedition_flat_tire_fix_button).performClick();
		run.run(300);
		run.fragment("InflateFlatTireDialog").getView().findViewById(R.id.expedition_ft_cell_one).performClick();
		assertTrue(run.runUntil(() -> !run.server.received("ExpeditionsController.refundFromTimeout").isEmpty(), 10000));
		run.run(500);
		// The expedition dialog is closed and replaced by the call-off message.
		assertNull(run.fragment("ExpeditionDialog"));
		assertTrue(run.openDialogs().toString(), run.openDialogs().toString().contains("Safari called off"));
		assertEquals(5000, run.controller().getVilleData().getGold()); // 200 for the safari and 100 for the tire back
		// Nothing from the called-off camp reaches the warehouse, and no results are accepted.
		assertTrue(run.controller().getWarehouseManager().getAllProtoEntityIds().isEmpty());
		assertTrue(run.server.received("ExpeditionsController.expeditionResultsAccepted").isEmpty());
	}

	@Test
	public void aFreeRideCalledOffGivesBackTheTicketAndTheTireButNoSafariPrice() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// Two savanna tickets (id 901) in the inventory, so the purchase dialog offers a free
		// ride.
		server.setKingdom(kingdom().replace("\"inventory\":{}", "\"inventory\":{\"901\":2}"));
		server.answer("ExpeditionsController.expeditionRolled", FLAT_TIRE_CAMP);
		server.answer("ExpeditionsController.inflateFlatTire", "{}");
		GameRun run = GameRun.launch(server);
		// The speech bubble starts the ticket ride directly, without choosing a purchase cell.
		openSavannaSafaris(run).getView().findViewById(R.id.expedition_purchase_speechbubble_button).performClick();
		assertTrue(run.runUntil(() -> run.fragment("ExpeditionDialog") != null
				&& run.fragment("ExpeditionDialog").getView().findViewById(R.id.expedition_flat_tire_layout).getVisibility() == View.VISIBLE, 10000));
		run.fragment("ExpeditionDialog").getView().findViewById(R.id.expedition_flat_tire_fix_button).performClick();
		run.run(300);
		run.fragment("InflateFlatTireDialog").getView().findViewById(R.id.expedition_ft_cell_one).performClick();
		assertTrue(run.runUntil(() -> !run.server.received("ExpeditionsController.refundFromTimeout").isEmpty(), 10000));
		run.run(500);
		// The ride cost no coins, so only the 100 paid for the tire is refunded, bringing gold
		// back to 5000.
		assertEquals(5000, run.controller().getVilleData().getGold()); // only the tire's 100 back
		// The ticket spent on the ride is returned, so the count is 2 again.
		assertEquals(2, run.controller().getInventoryManager().getInventory().get(901));
	}

	@Test
	public void ticketsOfferAFreeRideAndWarehouseAnimalsCanBeTradedIn() throws Exception {
		// one giraffe alone in its habitat (so it may get a mate), two savanna tickets and a giraffe in the warehouse
		GameServerStandIn server = GameServerStandIn.start();
		// The regex drops the first entity object with id 4, which must be flat (no nested braces)
		// for [^}]* to match it whole. The trailing comma is removed with it, leaving entity 2 as
		// the habitat's only resident.
		server.setKingdom(kingdom().replace("\"residentIds\":[2,4]", "\"residentIds\":[2]").replaceAll("\\{\"id\":4,[^}]*\\},", "")
				.replace("\"inventory\":{}", "\"inventory\":{\"901\":2}").replace("\"warehouse\":{}", "\"warehouse\":{\"2001\":{\"RANDOM\":1}}"));
		GameRun run = GameRun.launch(server);
		Fragment purchase = openSavannaSafaris(run);
		View freebie = purchase.getView().findViewById(R.id.expedition_purchase_speechbubble_button);
		assertEquals(View.VISIBLE, freebie.getVisibility());
		// The count shown is the number of 901 tickets held.
		assertTrue(texts(purchase).toString(), texts(purchase).contains("Free safaris left: 2"));
		freebie.performClick();
		assertTrue(run.runUntil(() -> !run.server.received("ExpeditionsController.expeditionSent").isEmpty(), 5000));
		assertEquals(901, run.server.received("ExpeditionsController.expeditionSent").get(0).getJSONObject("params").getInt("freeSpinTicketId"));
		run.run(300);
		// One of the two tickets is spent when the ride is sent, and the coins stay at 5000.
		assertEquals(1, run.controller().getInventoryManager().getInventory().get(901));
		assertEquals("5000", run.text(R.id.hud_player_coin_count_textview));
		// A ticket ride has three camps, read straight from the manager's field.
		assertEquals(3, run.controller().getExpeditionManager()._numCamps); // the ticket's "rolls"

		// the add-mate choice lists the warehouse giraffe with its trade-in value (60 coins)
		run.activity.getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Entity 2 is the lone giraffe left in the habitat by the kingdom edit.
		run.activity.showAnimalSelectionView((ZooAnimalEntity) run.controller().getEntities().getById(2));
		run.run(1000);
		Fragment selection = run.fragment("AnimalSelectionActivity");
		// 60 is the trade-in value listed for the warehouse giraffe.
		assertTrue(texts(selection).toString(), texts(selection).contains("60"));
		// shown() returns the first visible release button, since each grid cell carries its own.
		View tradeIn = shown(selection.getView(), R.id.animal_grid_release_button);
		assertNotNull(tradeIn);
		tradeIn.performClick();
		// sent with the next timed flush of the queue (about 11 s)
		assertTrue(run.runUntil(() -> !run.server.received("ExpeditionsController.tradeInAnimal").isEmpty(), 15000));
		JSONObject traded = run.server.received("ExpeditionsController.tradeInAnimal").get(0).getJSONObject("params");
		assertEquals(2001, traded.getInt("animalId"));
		assertEquals("RANDOM", traded.getString("metaData"));
		com.meldelix.mobileville.proto.ProtoEntity giraffe = run.controller().getProtoDatabase().getProtoEntityById(2001);
		// 1001 is the habitat id, the same one the check-in result carries; the giraffe's list is
		// empty after the trade-in.
		assertEquals("[]", run.controller().getWarehouseManager().getAnimalData(1001, giraffe.getSubAnimalType()).get(giraffe).toString());
	}

	@Test
	public void checkInAfterASafariEarnsAFreeSafari() throws Exception {
		GameRun run = GameRun.launch();
		LocationManager lm = (LocationManager) run.activity.getSystemService(Context.LOCATION_SERVICE);
		// No GPS provider, so the check-in has to send the player to the location settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Set by hand instead of finishing a safari first.
		run.controller().getUserSettings().setBoolean("completedExpedition", true);
		run.tap(R.id.hud_right_button); // the menu opened and closed: the check-in button is offered
		run.tap(R.id.hud_right_button);
		assertEquals(View.VISIBLE, run.activity.findViewById(R.id.hud_checkin_button).getVisibility());

		// the terms, then no location provider: the player is sent to the location settings
		run.tap(R.id.hud_checkin_button);
		// Button 1 of the terms dialog accepts, and acceptance is stored in the user settings.
		tapDialogButton(run, "CheckInConfirmDialog", 1);
		assertTrue(run.controller().getUserSettings().getBoolean("checkInTermsAccepted", false));
		// Button 1 of the no-provider dialog opens the location settings.
		tapDialogButton(run, "BaseModalDialog", 1);
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(run.activity).getNextStartedActivity().getAction());

		// back with GPS on: check in, the fix comes, the server grants the savanna ticket
		run.activityController.pause();
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		run.activityController.resume();
		run.tap(R.id.hud_checkin_button);
		assertNotNull(run.fragment("CheckingInWaitingDialog"));
		// The waiting dialog is up until this fix is delivered to the game's listener.
		shadowOf(lm).simulateLocation(fix(52.5163, 13.3777));
		// The map activity starts once the server has answered the check-in.
		assertTrue(run.runUntil(() -> shadowOf(run.activity).peekNextStartedActivity() != null, 5000));
		JSONObject checkIn = run.server.received("ZooCheckInController.checkIn").get(0).getJSONObject("params");
		// The expected cells match 13.3777 and 52.5163 times 100 with the fraction dropped: gridX
		// 1337, gridY 5251.
		assertEquals(1337, checkIn.getInt("gridX"));
		assertEquals(5251, checkIn.getInt("gridY"));
		// The check-in grants one 901 ticket.
		assertEquals(1, run.controller().getInventoryManager().getInventory().get(901));
		assertNull(run.fragment("CheckingInWaitingDialog"));

		// the map with the check-in grid; "start" returns 1000 with the ticket and habitat
		Intent map = shadowOf(run.activity).getNextStartedActivityForResult().intent;
		// The reward button on a fresh check-in returns RESULT_START_SAFARI, with the ticket and
		// habitat as extras.
		ShadowActivity result = showMap(run, map, "Checked In!", R.id.check_in_reward_button);
		assertEquals(CheckInRewardActivity.RESULT_START_SAFARI, result.getResultCode());
		assertEquals(901, result.getResultIntent().getIntExtra("ticketID", 0));
		assertEquals(1001, result.getResultIntent().getIntExtra("habitatID", 0));
		// The game receives the result and starts the ticket safari on its own, with no purchase
		// dialog.
		backFromMap(run, map, result);
		assertTrue(run.runUntil(() -> !run.server.received("ExpeditionsController.expeditionSent").isEmpty(), 5000));
		assertNotNull(run.fragment("ExpeditionDialog"));
		JSONObject sent = run.server.received("ExpeditionsController.expeditionSent").get(0).getJSONObject("params");
		assertEquals(901, sent.getInt("freeSpinTicketId"));
		assertEquals(1, sent.getInt("protoExpeditionId"));
		run.run(300);
		// The granted ticket is spent on that ride, and the coins are untouched.
		assertEquals(0, run.controller().getInventoryManager().getInventory().get(901));
		assertEquals("5000", run.text(R.id.hud_player_coin_count_textview));
		assertNull(GameRun.crash);
	}

	@Test
	public void checkInBranches() throws Exception {
		GameRun run = GameRun.launch();
		LocationManager lm = (LocationManager) run.activity.getSystemService(Context.LOCATION_SERVICE);
		// Terms already accepted, so the check-in goes straight to the location step.
		run.controller().getUserSettings().setBoolean("checkInTermsAccepted", true);
		run.controller().getUserSettings().setBoolean("completedExpedition", true);

		// a cell checked in before: the map says so, no ticket, and OK starts nothing
		shadowOf(lm).simulateLocation(fix(48.8584, 2.2945));
		for (int i = 0; i < 2; i++) {
			run.activityController.pause(); // a new visit offers the check-in again
			run.activityController.resume();
			// Called directly so the button's visibility is recomputed after the resume.
			run.activity.updateCheckInButton();
			assertEquals(View.VISIBLE, run.activity.findViewById(R.id.hud_checkin_button).getVisibility());
			run.tap(R.id.hud_checkin_button);
			assertTrue(run.runUntil(() -> shadowOf(run.activity).peekNextStartedActivityForResult() != null, 5000));
			Intent map = shadowOf(run.activity).getNextStartedActivityForResult().intent;
			// the first map is closed with its X, the second (already checked in) with OK
			ShadowActivity result = i == 0 ? showMap(run, map, "Checked In!", R.id.cancel_button)
					: showMap(run, map, "Already Checked In", R.id.check_in_reward_button);
			// Closing with X on the first visit and OK on the second both return RESULT_OK, so no
			// safari starts.
			assertEquals(android.app.Activity.RESULT_OK, result.getResultCode());
			backFromMap(run, map, result);
		}
		// Both visits reach the server, but only the first grants a ticket.
		assertEquals(2, run.server.received("ZooCheckInController.checkIn").size());
		assertEquals(1, run.controller().getInventoryManager().getInventory().get(901));
		assertNull(run.fragment("ExpeditionDialog"));
		assertTrue(run.server.received("ExpeditionsController.expeditionSent").isEmpty());

		// no provider and the settings declined: the check-in button hides for a day
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		run.activityController.pause();
		run.activityController.resume();
		run.tap(R.id.hud_checkin_button);
		// Button 0 declines the settings, and the decline time is stored as LocationLastDenied.
		tapDialogButton(run, "BaseModalDialog", 0);
		assertTrue(run.controller().getUserSettings().getLong("LocationLastDenied", 0L) > 0L);
		run.activity.updateCheckInButton();
		// With a recent decline the button stays hidden even though completedExpedition is set.
		assertEquals(View.GONE, run.activity.findViewById(R.id.hud_checkin_button).getVisibility());
	}

	// ---- the player's and the host's steps

	private static String kingdom() throws Exception {
		// Read fresh on each call, so each test's string edits start from the unchanged file.
		return new String(Files.readAllBytes(Paths.get(GameServerStandIn.KINGDOM_FILE)), StandardCharsets.UTF_8);
	}

	private static List<String> texts(Fragment f) {
		return GameRun.texts(f.getView());
	}

	/** HUD menu, safaris, the savanna habitat: the expedition purchase dialog. */
	private static Fragment openSavannaSafaris(GameRun run) {
		// Opens the HUD menu; the menu stays open after the purchase dialog appears.
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_safaris_button);
		// The habitat grid fills after the dialog shows, so the wait is for at least one cell
		// before clicking.
		assertTrue(run.runUntil(() -> {
			Fragment f = run.fragment("SafariHabitatSelectionDialog");
			return f != null && ((GridView) f.getView().findViewById(R.id.expedition_habitat_gridview)).getChildCount() > 0;
		}, 5000));
		GridView grid = (GridView) run.fragment("SafariHabitatSelectionDialog").getView().findViewById(R.id.expedition_habitat_gridview);
		// Clicks the first habitat cell, position 0.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		run.run(500);
		Fragment purchase = run.fragment("ExpeditionPurchaseDialog");
		assertNotNull(run.openDialogs().toString(), purchase);
		return purchase;
	}

	/** Buys the first (coin) safari and waits until the first camp's three prizes have shown. */
	private static Fragment startSafari(GameRun run, Fragment purchase) {
		// Cell one is the coin safari, the same one used in the out-of-coins test.
		purchase.getView().findViewById(R.id.expedition_purchase_cell_one).performClick();
		run.run(300);
		Fragment safari = run.fragment("ExpeditionDialog");
		assertNotNull(run.openDialogs().toString(), safari);
		// The first camp is done when either the collect button or the flat tire is showing; the
		// flat-tire tests need the second case.
		assertTrue(run.runUntil(() -> safari.getView().findViewById(R.id.expedition_quit_now_button_layout).getVisibility() == View.VISIBLE
				|| safari.getView().findViewById(R.id.expedition_flat_tire_layout).getVisibility() == View.VISIBLE, 10000));
		return safari;
	}

	/** The shown view with this id under v (a grid has one per cell). */
	private static View shown(View v, int id) {
		// An invisible view hides its whole subtree, even children whose own visibility is
		// VISIBLE.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v.getId() == id) return v;
		if (v instanceof ViewGroup) {
			// Depth first in child order, so the first visible match wins.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shown(((ViewGroup) v).getChildAt(i), id);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void tapDialogButton(GameRun run, String dialog, int index) {
		Fragment f = run.fragment(dialog);
		assertNotNull(run.openDialogs().toString(), f);
		((ViewGroup) f.getView().findViewById(R.id.button_region)).getChildAt(index).performClick();
		run.run(300);
	}

	private static Location fix(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		// A fresh time stamp; a new Location otherwise has time 0.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** The system starts the map activity over the paused game; the player reads it and presses its button. */
	private static ShadowActivity showMap(GameRun run, Intent map, String title, int button) {
		// The game is paused first, as when the system starts an activity over it.
		run.activityController.pause();
		// setup() creates, starts and resumes the map activity with the intent the game sent.
		ActivityController<CheckInRewardActivity> ac = Robolectric.buildActivity(CheckInRewardActivity.class, map).setup();
		CheckInRewardActivity a = ac.get();
		assertEquals(title, ((android.widget.TextView) a.findViewById(R.id.check_in_reward_title)).getText().toString());
		MapView mapView = (MapView) ((ViewGroup) a.findViewById(R.id.check_in_reward_mapview_container)).getChildAt(0);
		// The check-in grid is drawn by the first overlay of the map view.
		assertTrue(mapView.getOverlays().get(0) instanceof CheckInMapOverlay);
		a.findViewById(button).performClick();
		// Each button finishes the activity, which leaves its result on the shadow for the caller.
		assertTrue(a.isFinishing());
		return shadowOf(a);
	}

	/** The map's result goes back to the game, which resumes and gets the focus again. */
	private static void backFromMap(GameRun run, Intent map, ShadowActivity result) {
		// Delivers the result under the intent the game started with, so the game treats it as
		// that request's answer.
		shadowOf(run.activity).receiveResult(map, result.getResultCode(), result.getResultIntent());
		run.activityController.resume();
		// Focus is restored after resume, as on a real return, before the short run lets the game
		// act on the result.
		run.activityController.windowFocusChanged(true);
		run.run(500);
	}
}
