/*
 * Robolectric tests for edit mode, driven by touches on the render surface through GameRun. Each
 * test enters edit mode from the HUD and picks an entity by tapping a point that the scene's hit
 * test maps to its visual. It then drags the entity to a fractional grid position converted to
 * scene coordinates and checks where it snaps, what the instruction text says and which
 * EntityController calls reach the server. The kingdom loaded by GameServerStandIn is edited as
 * raw JSON text to add a neighbouring habitat or an active quest. Helpers wait with runUntil
 * because the engine applies touches and moves on its own frames.
 */
package com.meldelix.zooville.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.meldelix.dreamzoo.R;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.world.layout.IWorldLayout;
import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.zooville.start.GameRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The Move button's edit mode, dragging entities on the grid, and selling. */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {
	@Test
	public void moveButtonThenDraggedHabitatAndRoadSnapAndAreSentOnDone() throws Exception {
		GameRun run = GameRun.launch();
		enterEditMode(run);
		// enterEditMode already waited for play state -1; this checks it is still there once the
		// camera has settled.
		assertEquals(-1, run.controller().getPlayState().getState());
		assertEquals(translate(run, "SelectObjects"), run.text(R.id.edit_mode_instructions_textview));
		assertTrue(run.activity.findViewById(R.id.edit_mode_done_button).isShown());
		// The cancel button stays hidden until something is selected; selecting gives it the Sell
		// label.
		assertFalse(run.activity.findViewById(R.id.edit_mode_cancel_button).isShown());

		// Ids 1 and 3 come from the kingdom file; the drops in these tests start from the habitat
		// at 128,128 and the road at 144,112.
		BaseEntity habitat = entity(run, 1), road = entity(run, 3);
		select(run, habitat);
		assertEquals(translate(run, "Sell"), run.text(R.id.edit_mode_cancel_button));
		// the finger ends inside cell (148,141): the habitat's corner snaps to the 8-cell tile (144,136)
		dragTo(run, habitat, 148.5f, 141.5f);
		// 148 and 141 each round down to a multiple of 8, giving 144 and 136.
		assertEquals("144,136", habitat.getGridX() + "," + habitat.getGridY());
		// The instruction only switches to DragObjects once the drop has been handled, so it is
		// awaited.
		assertTrue(run.runUntil(() -> translate(run, "DragObjects").equals(run.text(R.id.edit_mode_instructions_textview)), 5000));
		// tapping the road moves on to it; it snaps the same way
		select(run, road);
		// 140.5 and 133.5 fall in cells 140 and 133, which round down to 136 and 128.
		dragTo(run, road, 140.5f, 133.5f);
		assertEquals("136,128", road.getGridX() + "," + road.getGridY());
		run.tap(R.id.edit_mode_done_button);
		// Done returns to play state 0 before any update reaches the server.
		assertTrue(run.runUntil(() -> run.controller().getPlayState().getState() == 0, 5000));

		// Moves reach the server only after Done, one update per moved entity, hence at least two.
		assertTrue(run.runUntil(() -> run.server.received("EntityController.update").size() >= 2, 20000));
		assertEquals("1:144,136 3:136,128", updates(run));
		assertNull(GameRun.crash);
	}

	@Test
	public void roadDroppedOnTheHabitatGoesBackAndSendsNothing() throws Exception {
		GameRun run = GameRun.launch();
		enterEditMode(run);
		BaseEntity habitat = entity(run, 1), road = entity(run, 3);
		select(run, road);
		// Cell 136,136 gives tile 136,136 on the habitat's ground from 128,128, so the road is put
		// back at 144,112 and the habitat stays put.
		dragTo(run, road, 136.5f, 136.5f);
		assertEquals("144,112", road.getGridX() + "," + road.getGridY());
		assertEquals("128,128", habitat.getGridX() + "," + habitat.getGridY());
		assertFalse(road.isObstructed());
		// a legal drop afterwards is the only move the server hears of
		dragTo(run, road, 140.5f, 148.5f);
		// 140.5 and 148.5 round down to tile 136,144.
		assertEquals("136,144", road.getGridX() + "," + road.getGridY());
		run.tap(R.id.edit_mode_done_button);
		assertTrue(run.runUntil(() -> !run.server.received("EntityController.update").isEmpty(), 20000));
		// Only the legal drop is sent; the refused one leaves no update.
		assertEquals("3:136,144", updates(run));
	}

	@Test
	public void habitatNextToAnotherKindShowsCantTouchAndReturns() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// a forest habitat south-west of the savanna one, 16 cells apart
		server.setKingdom(kingdom().replace("\"entities\":[",
				"\"entities\":[{\"id\":6,\"protoEntityId\":1002,\"locationX\":96,\"locationY\":144,\"residentIds\":[]},"));
		GameRun run = GameRun.launch(server);
		enterEditMode(run);
		BaseEntity savanna = entity(run, 1);
		select(run, savanna);
		float[] from = spotOn(run, savanna);
		View surface = run.activity.findViewById(R.id.opengl_surface);
		long down = SystemClock.uptimeMillis();
		// The same down time goes with every event, so the engine sees one gesture held across
		// them.
		finger(run, surface, down, MotionEvent.ACTION_DOWN, from);
		run.run(40);
		// right beside it (corner at 112,144)
		float[] beside = sceneOfGrid(run, 116.5f, 148.5f);
		// the first move starts the drag, the next one moves the habitat
		finger(run, surface, down, MotionEvent.ACTION_MOVE, beside);
		run.run(40);
		finger(run, surface, down, MotionEvent.ACTION_MOVE, beside);
		// The drag position is checked while the finger is still held, before any drop.
		assertTrue(run.runUntil(() -> savanna.getDragGridX() == 112, 5000));
		assertEquals("112,144", savanna.getDragGridX() + "," + savanna.getDragGridY());
		assertTrue(savanna.isObstructed());
		assertTrue(run.runUntil(() -> translate(run, "CantTouch").equals(run.text(R.id.edit_mode_instructions_textview)), 5000));
		// Lifting on the refused spot returns the habitat to 128,128 and clears the obstruction.
		finger(run, surface, down, MotionEvent.ACTION_UP, beside);
		assertTrue(run.runUntil(() -> !savanna.isDragging(), 5000));
		assertEquals("128,128", savanna.getGridX() + "," + savanna.getGridY());
		assertFalse(savanna.isObstructed());
		assertTrue(run.runUntil(() -> translate(run, "DragObjects").equals(run.text(R.id.edit_mode_instructions_textview)), 5000));
	}

	@Test
	public void sellingADecorationRefundsCoinsAndAnOccupiedHabitatAsksFirst() throws Exception {
		GameRun run = GameRun.launch();
		enterEditMode(run);
		select(run, entity(run, 5));
		// With a decoration selected, Sell removes it at once, without asking, and edit mode stays
		// on.
		run.tap(R.id.edit_mode_cancel_button);
		assertTrue(run.runUntil(() -> run.controller().getEntities().getById(5) == null
				&& run.controller().getPlayState().getState() == -1, 5000));
		assertTrue(run.runUntil(() -> "5025".equals(run.text(R.id.hud_player_coin_count_textview)), 5000));

		// the habitat holds two animals: the Sell button asks, and closing the question keeps everything
		select(run, entity(run, 1));
		run.tap(R.id.edit_mode_cancel_button);
		Fragment ask = dialog(run, "SellHabitatDialog");
		List<String> shown = GameRun.texts(ask.getView());
		assertTrue(shown.toString(), shown.contains("Gerald") && shown.contains("Zed"));
		ask.getView().findViewById(R.id.close_button).performClick();
		assertTrue(run.runUntil(() -> find(run, "SellHabitatDialog") == null, 5000));
		// Closing the question keeps all four entities, the habitat and its residents included.
		assertEquals(4, run.entities().size());

		run.tap(R.id.edit_mode_cancel_button);
		dialog(run, "SellHabitatDialog").getView().findViewById(R.id.sell_button).performClick();
		assertTrue(run.runUntil(() -> run.controller().getEntities().getById(1) == null, 5000));
		// residents first (50 + 75 coins), then the habitat (50)
		assertTrue(run.runUntil(() -> "5200".equals(run.text(R.id.hud_player_coin_count_textview)), 5000));
		// The habitat leaves with its two residents, three entities fewer.
		assertEquals(1, run.entities().size());
		assertTrue(run.runUntil(() -> run.server.received("EntityController.sell").size() >= 4, 20000));
		StringBuilder sold = new StringBuilder();
		for (JSONObject t : run.server.received("EntityController.sell")) sold.append(t.getJSONObject("params").getInt("entityId"));
		// Ids are concatenated in arrival order: decoration 5, then residents 4 and 2, then
		// habitat 1.
		assertEquals("5421", sold.toString());
		assertNull(GameRun.crash);
	}

	@Test
	public void anActiveQuestThatLocksSellingHidesTheSellButton() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// quest 53 under way: its persistent effect lockSellButton holds while it runs
		server.setKingdom(kingdom().replace("\"questDatas\":[]", "\"questDatas\":[{\"id\":\"q532\",\"amount\":3,\"count\":0,"
				+ "\"kingdomId\":\"1\",\"protoQuestId\":53,\"protoQuestDataId\":532}]"));
		GameRun run = GameRun.launch(server);
		assertTrue(run.controller().getQuestEffectManager().isSellButtonLocked());
		enterEditMode(run);
		select(run, entity(run, 5));
		// Selecting still works while selling is locked; only the Sell button stays hidden.
		assertTrue(run.runUntil(() -> translate(run, "DragObjects").equals(run.text(R.id.edit_mode_instructions_textview)), 5000));
		assertFalse(run.activity.findViewById(R.id.edit_mode_cancel_button).isShown());
		assertTrue(run.activity.findViewById(R.id.edit_mode_done_button).isShown());
		assertNull(GameRun.crash);
	}

	// ---- helpers ----

	static void enterEditMode(GameRun run) {
		// The right HUD button is tapped first, then the move button.
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_move_button);
		// edit mode zooms the camera to 0.9 about its centre; touches are placed once it is there
		assertTrue(run.runUntil(() -> run.controller().getPlayState().getState() == -1
				&& ((org.andengine.engine.camera.ZoomCamera) run.activity.getEngine().getCamera()).getZoomFactor() > 0.899f, 5000));
		// An extra run of 200 after the zoom settles, before the first touch.
		run.run(200);
	}

	/** Taps the entity in edit mode and waits until the game has picked it up for a move. */
	static void select(GameRun run, BaseEntity e) {
		// The tap goes to a point shown to hit this entity's visual, so nothing drawn on top of it
		// is picked instead.
		float[] p = spotOn(run, e);
		run.touchScene(p[0], p[1]);
		// Selection is confirmed by play state -2 together with the play state's visual data being
		// this very entity.
		assertTrue(run.runUntil(() -> run.controller().getPlayState().getState() == -2
				&& run.controller().getPlayState().getVisualData() == e, 5000));
	}

	/**
	 * A scene point where a finger touches this entity's drawn visual and nothing in front of it (the habitat's
	 * animals walk about on it): the middle of the visual or a cell near a corner of the entity's ground.
	 */
	static float[] spotOn(GameRun run, BaseEntity e) {
		// A one-slot array holds the result, since the lambda can only capture an effectively
		// final variable.
		final float[][] found = new float[1][];
		assertTrue(run.runUntil(() -> {
			// Positions are not used while the visual's position is dirty; the wait simply tries
			// again.
			if (e.getVisual().isPositionDirty()) return false;
			int x = e.getGridX(), y = e.getGridY(), w = e.getGridWidth(), h = e.getGridHeight();
			// Candidates are the visual's centre, then a point 1.5 cells inside each corner of its
			// ground; for ground at 128,128 the first corner point is 129.5,129.5.
			float[][] spots = {run.sceneCenter(e), sceneOfGrid(run, x + 1.5f, y + 1.5f), sceneOfGrid(run, x + w - 1.5f, y + 1.5f),
					sceneOfGrid(run, x + 1.5f, y + h - 1.5f), sceneOfGrid(run, x + w - 1.5f, y + h - 1.5f)};
			for (float[] p : spots) {
				// The scene's own hit test decides, and the first candidate that returns this
				// visual wins.
				if (run.activity.getScene().getVisualForSceneCoordinates(p[0], p[1]) == e.getVisual()) {
					found[0] = p;
					return true;
				}
			}
			return false;
		}, 5000));
		// Never null here, since the wait fails the assertion when no candidate hits.
		return found[0];
	}

	static BaseEntity entity(GameRun run, int id) {
		return run.controller().getEntities().getById(id);
	}

	static String translate(GameRun run, String key) {
		return run.controller().getLocalizationManager().translate("Main", key);
	}

	static String kingdom() throws Exception {
		// Read as UTF-8 text so tests can edit it with plain string replacement before setKingdom.
		return new String(Files.readAllBytes(Paths.get(GameServerStandIn.KINGDOM_FILE)), StandardCharsets.UTF_8);
	}

	/** The scene point of a (fractional) grid position. */
	static float[] sceneOfGrid(GameRun run, float gx, float gy) {
		IWorldLayout l = run.activity.getWorldLayout();
		// The integer part picks the cell and the fraction the offset inside it, so 148.5 is cell
		// 148 at its middle.
		return new float[] {l.getSceneXFromGridCoordinates((int) gx, (int) gy, gx % 1, gy % 1),
				l.getSceneYFromGridCoordinates((int) gx, (int) gy, gx % 1, gy % 1)};
	}

	/** Drags the entity from the middle of its visual to the grid position. */
	static void dragTo(GameRun run, BaseEntity e, float gx, float gy) {
		float[] a = spotOn(run, e);
		float[] b = sceneOfGrid(run, gx, gy);
		// The drag runs in 6 steps with 40 passed for each step's timing.
		run.dragScene(a[0], a[1], b[0], b[1], 6, 40);
		// the lift may wait for the engine's next frame
		assertTrue(run.runUntil(() -> !e.isDragging(), 5000));
	}

	/** One finger event on the render surface at a scene point (for a drag held without lifting). */
	static void finger(GameRun run, View surface, long downTime, int action, float[] scene) {
		// The camera converts the scene point to surface pixels, so the touch lands where the
		// point is drawn at the current zoom.
		float[] s = run.activity.getEngine().getCamera().getSurfaceCoordinatesFromSceneCoordinates(scene[0], scene[1], surface.getWidth(), surface.getHeight());
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, s[0], s[1], 0);
		surface.dispatchTouchEvent(ev);
		// The event is recycled once dispatched, returning it to MotionEvent's pool.
		ev.recycle();
	}

	static Fragment dialog(GameRun run, String name) {
		// The wait's result is ignored; the check below fails with the list of open dialogs
		// instead.
		run.runUntil(() -> find(run, name) != null, 5000);
		Fragment f = find(run, name);
		if (f == null) throw new AssertionError("no " + name + " in " + run.openDialogs());
		return f;
	}

	/** The open fragment of this class (simple name) once its view is made, or null. */
	static Fragment find(GameRun run, String name) {
		Fragment f = run.fragment(name);
		// Null while the fragment exists but has no view yet, so callers wait until its buttons
		// can be clicked.
		return f != null && f.getView() != null ? f : null;
	}

	/** The EntityController.update transactions received: "id:x,y ...". */
	static String updates(GameRun run) throws Exception {
		StringBuilder b = new StringBuilder();
		for (JSONObject t : run.server.received("EntityController.update")) {
			JSONObject p = t.getJSONObject("params");
			// The location sits in a second params object nested inside the transaction's params.
			JSONObject location = p.getJSONObject("params");
			if (b.length() > 0) b.append(' ');
			// For example, an update moving entity 3 to 136,144 adds "3:136,144"; entries are
			// space separated in arrival order.
			b.append(p.getInt("objectId")).append(':').append(location.getInt("locationX")).append(',').append(location.getInt("locationY"));
		}
		return b.toString();
	}
}
