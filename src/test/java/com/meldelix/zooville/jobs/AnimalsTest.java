/*
 * Drives the Animals gallery and the zoo rating screen through a Robolectric game run, asserting
 * on views, the HUD counters, the entity list and the requests the server received. Each test
 * seeds the server with a kingdom JSON that kingdom and kingdomOf build from the kingdom file,
 * launches through launch, and reaches the screen under test through openGallery, openSelection or
 * openRating. Each of those helpers waits until its grid or cells have laid out. Timed waits use
 * run.run and run.runUntil with millisecond limits; where runUntil's result is not asserted, the
 * assertions after it catch a timeout.
 */
package com.meldelix.zooville.jobs;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.meldelix.dreamzoo.R;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.zooville.start.GameRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The Animals gallery (buy, warehouse trade-in and release, safari offer) and the zoo rating. */
@RunWith(RobolectricTestRunner.class)
public class AnimalsTest {
	static {
		// the platform's AbsSpinner.setSelection: the selection is reported after layout, not at once
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@Test
	public void buyingAZebraWithCashPlacesItInANewHabitat() throws Exception {
		// Entity 4 is dropped from the starting kingdom and the cash is left as the file has it,
		// so the counts asserted below rest on that file's values.
		GameRun run = launch(kingdom(4, null, -1));
		Fragment sel = openSelection(run, 2);
		GridView grid = grid(sel);
		// The first child is the cash zebra, and its texts must include its price of 6.
		View cashZebra = grid.getChildAt(0);
		assertTrue(GameRun.texts(cashZebra).toString(), GameRun.texts(cashZebra).contains("6"));
		// The item click comes before the place button on the same cell view, and the 300 ms run
		// lets the click be handled first.
		grid.performItemClick(cashZebra, 0, 0);
		run.run(300);
		cashZebra.findViewById(R.id.animal_grid_place_button).performClick();
		// Placing must bring the play state to -2 and leave no dialog open before done is tapped.
		run.runUntil(() -> run.controller().getPlayState().getState() == -2, 5000);
		assertTrue(run.openDialogs().toString(), run.openDialogs().isEmpty());
		run.tap(R.id.edit_mode_done_button);
		// Waits up to 15 s after done is tapped for the server to receive the create request.
		run.runUntil(() -> !run.server.received("EntityController.create").isEmpty(), 15000);
		// Cash falls by the zebra's price: the starting kingdom has 20 cash (the cheat test
		// reaches 1020 after +1000), so 20 - 6 = 14. Coins stay at 5000, so nothing is paid in
		// coins.
		assertEquals("14", run.text(R.id.hud_player_currency_count_textview));
		assertEquals("5000", run.text(R.id.hud_player_coin_count_textview));
		List<String> entities = run.entities();
		// Entity texts begin with id, proto and type. Here the new zebra gets id 10 and proto
		// 2002, and its habitat gets id 11 and proto 1001.
		assertTrue(entities.toString(), entities.stream().anyMatch(e -> e.startsWith("10 proto 2002 ZOO_ANIMAL")));
		assertTrue(entities.toString(), entities.stream().anyMatch(e -> e.startsWith("11 proto 1001 ZOO_HABITAT")));
		assertEquals(1, run.server.received("ExpeditionsController.buyAnimal").size());
		assertTrue(run.server.received("ExpeditionsController.buyAnimal").get(0).toString().contains("2002"));
		// After placing, the first open dialog is the naming view.
		assertTrue(run.openDialogs().toString(), run.openDialogs().get(0).startsWith("AnimalNamingView"));
		assertNull(GameRun.crash);
	}

	@Test
	public void aFreshAnimalPictureSavedToTheCacheReportsItsCacheFile() throws Exception {
		GameRun run = GameRun.launch();
		// a picture of a giraffe made and saved to the cache, a failed save not counting as failure (as the daily bonus asks)
		List<String> events = new java.util.concurrent.CopyOnWriteArrayList<String>();
		// Asks for proto 2004 with four flags. The callback records each event in a
		// CopyOnWriteArrayList, so the wait lambda can read the list while callbacks add to it.
		run.activity.getSnapshotManager().getSnapshot(run.controller().getProtoDatabase().getProtoEntityById(2004), run.controller().getProtoDatabase(),
				true, false, true, false, new com.meldelix.zooville.snapshot.SnapshotManager.ISnapshotCallback() {
			// Returns the result of add, which is true for a list.
			public boolean onSnapshotCaptured(android.graphics.Bitmap b) { return events.add("captured"); }
			public void onSnapshotCaptureFailed(Throwable t) { events.add("capture failed"); }
			public void onSnapshotCached(com.meldelix.mobile.assets.ZMAssetsManager m, String file) { events.add("cached"); }
			public void onSnapshotCacheFailed(Throwable t) { events.add("cache failed"); }
		});
		assertTrue(run.runUntil(() -> events.contains("captured"), 5000));
		// The cache callback comes before the capture callback, and no failure event is recorded.
		assertEquals(java.util.Arrays.asList("cached", "captured"), events);
	}

	@Test
	public void anOwnedSubtypeWithoutAChampionFamilyShowsTheLockedDialogAndBuysNothing() throws Exception {
		GameRun run = GameRun.launch();
		openGallery(run);
		// In the starting kingdom, cell 1's button opens the locked dialog instead of the
		// selection screen.
		cell(run, 1).findViewById(R.id.animal_cell_button).performClick();
		run.run(500);
		assertNotNull(run.fragment("AnimalSubtypeLockedDialog"));
		assertNull(run.fragment("AnimalSelectionActivity"));
		// The starting kingdom's 5 entities are unchanged, and no create request went out.
		assertEquals(5, run.entities().size());
		assertTrue(run.server.received("EntityController.create").isEmpty());
	}

	@Test
	public void warehouseAnimalsAreTradedInOrReleasedIntoANewHabitat() throws Exception {
		// The warehouse JSON gives proto 2002 two animals under the RANDOM key. Entity 4 is
		// removed and cash is left as it is.
		GameRun run = launch(kingdom(4, "{\"2002\":{\"RANDOM\":2}}", -1));
		Fragment sel = openSelection(run, 2);
		GridView grid = grid(sel);
		// the cash zebra one rarity above the warehoused ones (Uncommon) first, two warehoused zebras and the safari cell
		assertEquals(4, grid.getAdapter().getCount());
		// Child 1 is the first warehoused zebra. Its release button sends a trade-in request,
		// which raises coins from 5000 to 5090, a gain of 90.
		grid.getChildAt(1).findViewById(R.id.animal_grid_release_button).performClick();
		run.runUntil(() -> !run.server.received("ExpeditionsController.tradeInAnimal").isEmpty(), 15000);
		assertEquals("5090", run.text(R.id.hud_player_coin_count_textview));
		run.run(500);
		// The traded-in zebra's cell is gone, so 4 cells become 3.
		assertEquals(3, grid.getAdapter().getCount());
		// a free warehoused animal with random genetics is placed at the first tap
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		run.runUntil(() -> run.controller().getPlayState().getState() == -2, 5000);
		run.tap(R.id.edit_mode_done_button);
		run.runUntil(() -> !run.server.received("EntityController.create").isEmpty()
				&& !run.server.received("ExpeditionsController.releaseAnimal").isEmpty(), 15000);
		// Placing the remaining warehoused zebra takes coins from 5090 to 4940, which is 150 less,
		// yet no buyAnimal request is sent.
		assertEquals("4940", run.text(R.id.hud_player_coin_count_textview));
		assertTrue(run.server.received("ExpeditionsController.buyAnimal").isEmpty());
		// Every zebra list under proto 1001 in the warehouse is empty afterwards.
		for (List<String> left : run.controller().getWarehouseManager().getAnimalData(1001, EntitySubAnimalType.ZEBRA).values()) {
			assertTrue(left.toString(), left.isEmpty());
		}
	}

	@Test
	public void aWarehouseEntryWithNoAnimalsLeftHidesNoLaterZebra() throws Exception {
		// the server still lists the Common zebra with no animals left, then one Uncommon zebra
		GameRun run = launch(kingdom(4, "{\"2002\":{},\"2006\":{\"RANDOM\":1}}", -1));
		GridView grid = grid(openSelection(run, 2));
		// a cash zebra, the warehoused Uncommon zebra and the safari cell
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void theSafariCellOffersAnExpeditionAndTooLittleCashOffersTheStore() throws Exception {
		// Cash is set to 0, so the zebra priced at 6 cannot be paid for.
		GameRun run = launch(kingdom(4, null, 0));
		Fragment sel = openSelection(run, 2);
		GridView grid = grid(sel);
		// no cash: the place button opens the out-of-cash dialog and nothing is placed
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		run.run(300);
		grid.getChildAt(0).findViewById(R.id.animal_grid_place_button).performClick();
		// The out-of-cash dialog is the third open dialog (index 2), and the play state stays at
		// 0.
		run.runUntil(() -> run.openDialogs().size() > 2, 5000);
		assertEquals(0, run.controller().getPlayState().getState());
		assertTrue(run.openDialogs().toString(), run.openDialogs().get(2).contains("Not Enough Zoo Cash"));
		// the last cell of the grid sends the player on a safari for more zebras
		View findMore = grid.getChildAt(grid.getChildCount() - 1);
		findMore.findViewById(R.id.animal_grid_find_more_button).performClick();
		run.run(500);
		assertNotNull(run.fragment("ExpeditionPurchaseDialog"));
	}

	@Test
	public void theZooRatingGradesTheZooAndOpensAnAnimal() throws Exception {
		GameRun run = GameRun.launch();
		Fragment v = openRating(run);
		// level 1 wants one epic animal (none: 7 of 8 points) and one species (two: 8 of 8)
		assertEquals("A+", text(v, R.id.zoo_rating_overall_grade_grade));
		GridView grid = (GridView) v.getView().findViewById(R.id.animal_grid_view);
		// The rating grid lists 4 animals: index 2 is the Elk and index 0 the owned Giraffe.
		assertEquals(4, grid.getAdapter().getCount());
		// Elk needs level 2: its tap opens nothing
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		run.run(500);
		// Tapping the Elk leaves the count of open dialogs at 1.
		assertEquals(1, run.openDialogs().size());
		// the owned Giraffe has no champion family: locked
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		run.run(500);
		assertNotNull(run.fragment("AnimalSubtypeLockedDialog"));
	}

	@Test
	public void anEmptyZooAtLevelFiveGetsLowGradesAndItsAnimalsAreOpenToBuy() throws Exception {
		// Entity 4 and then entity 2 are removed and xp is set to 1500. kingdomOf returns a
		// string, so it is parsed again before put.
		JSONObject k = new JSONObject(kingdom(4, null, -1));
		k = new JSONObject(kingdomOf(k, 2)).put("xp", 1500);
		GameRun run = launch(k.toString());
		Fragment v = openRating(run);
		// level 5 wants 10 epic animals (0 of 8 points) and 5 species (3 of 8): C- and B, overall 1.5: C-
		assertEquals("C-", text(v, R.id.zoo_rating_rarity_grade));
		assertEquals("B", text(v, R.id.zoo_rating_variety_grade));
		assertEquals("C-", text(v, R.id.zoo_rating_overall_grade_grade));
		GridView grid = (GridView) v.getView().findViewById(R.id.animal_grid_view);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		run.run(500);
		// At this level the first animal opens the selection screen instead of the locked dialog.
		assertNotNull(run.fragment("AnimalSelectionActivity"));
		assertNull(run.fragment("AnimalSubtypeLockedDialog"));
	}

	/**
	 * Taps the HUD grade button and waits up to 5 s until the rating view exists and its grid has
	 * a child, so callers can read the cells at once.
	 */
	static Fragment openRating(GameRun run) {
		run.tap(R.id.hud_zoo_grade_button);
		run.runUntil(() -> run.fragment("ZooRatingView") != null
				&& ((GridView) run.fragment("ZooRatingView").getView().findViewById(R.id.animal_grid_view)).getChildCount() > 0, 5000);
		return run.fragment("ZooRatingView");
	}

	// ---- helpers

	static GameRun launch(String kingdom) throws Exception {
		// Each launch starts its own server holding the given kingdom, and it checks that the zoo
		// is shown before returning.
		GameServerStandIn server = GameServerStandIn.start();
		server.setKingdom(kingdom);
		GameRun run = GameRun.launch(server);
		assertTrue(run.isZooShown());
		return run;
	}

	static void openGallery(GameRun run) {
		// Opens the right HUD menu first, since the animals button is tapped after it.
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_animals_button);
		// Waits up to 10 s until cell 1 has a tag and is shown, which the other helpers treat as
		// the gallery being ready.
		run.runUntil(() -> run.fragment("AnimalsActivity") != null && cell(run, 1).getTag() != null
				&& cell(run, 1).isShown(), 10000);
	}

	static View cell(GameRun run, int n) {
		// n runs from 1 to 3; any other value throws ArrayIndexOutOfBoundsException.
		int[] ids = {R.id.animals_animal_cell_1, R.id.animals_animal_cell_2, R.id.animals_animal_cell_3};
		return run.fragment("AnimalsActivity").getView().findViewById(ids[n - 1]);
	}

	static Fragment openSelection(GameRun run, int cell) {
		openGallery(run);
		cell(run, cell).findViewById(R.id.animal_cell_button).performClick();
		// Waits until the selection fragment exists and its grid has at least one child.
		run.runUntil(() -> run.fragment("AnimalSelectionActivity") != null && grid(run.fragment("AnimalSelectionActivity")).getChildCount() > 0, 10000);
		return run.fragment("AnimalSelectionActivity");
	}

	static GridView grid(Fragment sel) {
		return (GridView) sel.getView().findViewById(R.id.animal_selection_gridview);
	}

	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** The starting kingdom without one animal, with this warehouse and cash (-1: as it is). */
	static String kingdom(int withoutAnimal, String warehouse, int cash) throws Exception {
		// Reads the kingdom file as UTF-8 JSON and drops entity withoutAnimal. The warehouse key
		// is replaced only when warehouse is not null, and mainStreetCash only when cash is 0 or
		// more, so -1 keeps the file's value.
		JSONObject k = new JSONObject(kingdomOf(new JSONObject(new String(Files.readAllBytes(Paths.get(GameServerStandIn.KINGDOM_FILE)), StandardCharsets.UTF_8)), withoutAnimal));
		if (warehouse != null) k.put("warehouse", new JSONObject(warehouse));
		if (cash >= 0) k.put("mainStreetCash", cash);
		return k.toString();
	}

	/**
	 * Rebuilds the entities array without the entity whose id is withoutAnimal and removes that id
	 * from every residentIds list. k itself is changed and returned as a string. An id that is not
	 * present leaves the entities as they were.
	 */
	static String kingdomOf(JSONObject k, int withoutAnimal) throws Exception {
		JSONArray es = k.getJSONArray("entities"), out = new JSONArray();
		for (int i = 0; i < es.length(); i++) {
			JSONObject e = es.getJSONObject(i);
			if (e.getInt("id") == withoutAnimal) continue;
			JSONArray r = e.optJSONArray("residentIds");
			if (r != null) {
				JSONArray r2 = new JSONArray();
				for (int j = 0; j < r.length(); j++) if (r.getInt(j) != withoutAnimal) r2.put(r.getInt(j));
				e.put("residentIds", r2);
			}
			out.put(e);
		}
		return k.put("entities", out).toString();
	}
}
