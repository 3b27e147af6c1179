/*
 * Drives the game through simulated touches on the render surface and checks the results in entity
 * state, HUD texts, scene visuals and the calls the test server records. Most tests first collect
 * the starting habitat's ready coins through collect, so that later taps focus animals instead of
 * pointing an arrow at the sign. Waits go through runUntil, because transactions reach the server
 * only when the queue is flushed. Minigame tests call startMinigame and then
 * scrubAndLetGoInsideTheMarker, in that order. Cooldown tests expire a cooldown on the worker
 * thread and wait for the resulting server call. Kingdom variants edit one entity's JSON text in
 * the kingdom file before launch.
 */
package com.meldelix.zooville.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.meldelix.dreamzoo.R;
import com.meldelix.mobileville.entity.UIText;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.VilleLayer;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.zooville.controller.operation.ZooVillePlayState;
import com.meldelix.zooville.cooldown.ZooVilleCooldownManager;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.enums.AnimalState;
import com.meldelix.zooville.start.GameRun;
import com.meldelix.zooville.visual.fruitdrop.FruitDrop;
import com.meldelix.zooville.visual.minigames.AnimalInteractionProgressBar;
import com.meldelix.zooville.visual.moodbubble.MoodBubble;

import org.andengine.engine.camera.ZoomCamera;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Playing in the zoo through touches on the render surface: camera and taps, animal focus, the
 * minigames, collecting coins, animal states over time, fruit.
 */
@RunWith(RobolectricTestRunner.class)
public class ZooPlayTest {
	/**
	 * Entity ids in the starting kingdom: GERALD is entity 2 and ZED is entity 4, the same ids
	 * whose JSON the kingdom replacements below edit.
	 */
	private static final int GERALD = 2; // happy giraffe
	private static final int ZED = 4; // dirty zebra
	/** Real milliseconds to wait for a transaction: the queue is flushed by a 5 s (real time) timer. */
	private static final long TX_WAIT = 15000;

	/**
	 * A ready sign is harvested on the first tap. The harvest names the habitat, one bonus reward
	 * is collected with it, and the coin text rises above the starting 5000 once the doobers
	 * arrive.
	 */
	@Test
	public void tappingAReadySignCollectsItsCoins() throws Exception {
		GameRun run = GameRun.launch();
		ZooHabitatEntity habitat = habitat(run);
		assertTrue(habitat.getCollectionSign().isCollectable());
		run.touchUncovered(habitat.getCollectionSign());
		// runUntil returns false when its time runs out, so each wait that must succeed is wrapped
		// in assertTrue.
		assertTrue(run.runUntil(() -> !run.server.received("EntityController.harvest").isEmpty(), TX_WAIT));
		assertFalse(habitat.getCollectionSign().isCollectable());
		// entityObjectId 1 is the habitat, since habitat() looks up entity id 1.
		assertEquals(1, run.server.received("EntityController.harvest").get(0).getJSONObject("params").getInt("entityObjectId"));
		assertEquals(1, run.server.received("EntityController.collectBonusReward").size());
		// the doobers fly to the HUD and the coins rise
		assertTrue(run.runUntil(() -> Integer.parseInt(run.text(R.id.hud_player_coin_count_textview)) > 5000, 5000));
		assertNull(GameRun.crash);
	}

	/**
	 * After collect the sign is no longer collectable, so a second tap shows a countdown instead
	 * of harvesting. The harvest count stays at the single one sent by collect, and the coin text
	 * is unchanged.
	 */
	@Test
	public void tappingASignNotReadyCollectsNothingAndShowsTheTimeLeft() throws Exception {
		GameRun run = GameRun.launch();
		collect(run);
		String coins = run.text(R.id.hud_player_coin_count_textview);
		ZooHabitatEntity habitat = habitat(run);
		run.touchUncovered(habitat.getCollectionSign());
		assertTrue(run.runUntil(() -> habitat.getCollectionSign().getVisual().hasCollectInText(), 2000));
		// The countdown is a UIText visual in the scene, not an Android view, so it is found
		// through sceneTexts. The pattern fixes the hours at 00 but accepts any minutes and
		// seconds, because the time left depends on how long the run took.
		assertTrue(sceneTexts(run).toString(), sceneTexts(run).stream().anyMatch(t -> t.matches("Collect in 00:\\d\\d:\\d\\d")));
		run.run(300);
		assertEquals(1, run.server.received("EntityController.harvest").size());
		assertEquals(coins, run.text(R.id.hud_player_coin_count_textview));
	}

	/**
	 * Zed starts dirty; once the sign's coins are collected, a tap on the sign that is not ready
	 * sends the zebra home.
	 */
	@Test
	public void aDirtyAnimalSentHomeByASignNotReadyEndsItsAlertBounce() throws Exception {
		GameRun run = GameRun.launch();
		collect(run);
		ZooAnimalEntity zed = animal(run, ZED);
		// the dirty zebra bounces every few seconds to alert the player
		assertTrue(run.runUntil(() -> zed.getAltitude() > 0, 5000));
		run.touchUncovered(habitat(run).getCollectionSign());
		// sent home, it bounces once more at most and then stays on the ground
		run.run(1500);
		assertFalse(run.runUntil(() -> zed.getAltitude() > 0, 4500));
		assertNull(GameRun.crash);
	}

	@Test
	public void draggingScrollsAndPinchingZoomsTheCamera() throws Exception {
		GameRun run = GameRun.launch();
		ZoomCamera camera = (ZoomCamera) run.activity.getEngine().getCamera();
		float x = camera.getCenterX(), y = camera.getCenterY();
		// the finger moves 100 scene units right and down: the camera goes the other way
		run.dragScene(x, y, x + 100, y + 100, 10, 20);
		run.run(500);
		// The center must move by more than 50 of the 100 units the finger travelled, so the
		// camera only has to follow the drag partly.
		assertTrue(camera.getCenterX() + " from " + x, camera.getCenterX() < x - 50);
		assertTrue(camera.getCenterY() + " from " + y, camera.getCenterY() < y - 50);
		// two fingers spread from 100 to 200 pixels apart: zoom in (within the listener's bounds)
		float zoom = camera.getZoomFactor();
		pinch(run, 100, 200);
		run.run(500);
		assertTrue(camera.getZoomFactor() + " from " + zoom, camera.getZoomFactor() > zoom);
		// Play state 0 is the unfocused state that other tests wait for when a focus ends;
		// dragging and pinching must leave it unchanged.
		assertEquals(0, run.controller().getPlayState().getState());
		assertNull(GameRun.crash);
	}

	@Test
	public void tappingAnAnimalFocusesItAndTappingElsewhereEndsTheFocus() throws Exception {
		GameRun run = GameRun.launch();
		collect(run);
		ZooAnimalEntity zed = animal(run, ZED);
		run.touchEntity(zed);
		// Play state 1 is the animal focus. The interact button's tag then names the action the
		// menu offers for the focused animal's state.
		assertTrue(run.runUntil(() -> run.controller().getPlayState().getState() == 1, 3000));
		View menu = run.activity.findViewById(R.id.selected_animal_context_menu);
		assertTrue(run.runUntil(() -> menu.getVisibility() == View.VISIBLE, 2000));
		List<String> texts = GameRun.texts(menu);
		assertTrue(texts.toString(), texts.contains("Zed") && texts.contains("Zebra"));
		assertTrue(texts.toString(), texts.contains("Breed for a baby (Uncommon)"));
		// a dirty animal's action is cleaning
		assertEquals("animal_action_clean", run.activity.findViewById(R.id.selected_animal_interact_button).getTag());
		// a tap on empty ground ends the focus
		float[] c = run.sceneCenter(zed);
		// The point is taken from the zebra's current center because the animals walk about; a
		// fixed point could land on the animal.
		run.touchScene(c[0] + 400, c[1] - 400);
		assertTrue(run.runUntil(() -> run.controller().getPlayState().getState() == 0, 3000));
		assertTrue(run.runUntil(() -> menu.getVisibility() != View.VISIBLE, 2000));
		assertNull(GameRun.crash);
	}

	/**
	 * The snapshot's callback runs in a later drawn frame, so the list is filled there and polled
	 * here. While the snapshot is taken, the sprite's mesh animation callback is recorded; it must
	 * still be the animal's visual afterwards.
	 */
	@Test
	public void aSnapshotOfAnAnimalLeavesItsAnimationCallbackInPlace() throws Exception {
		GameRun run = GameRun.launch();
		ZooAnimalEntity zed = animal(run, ZED);
		com.meldelix.zooville.visual.animal.ZooAnimalSprite sprite = zed.getVisual().getSprite();
		List<Object> callbacks = new ArrayList<Object>();
		// taken as the collection sign takes its silhouette, in the next drawn frame
		sprite.snapshot(0, 0, 16, 16, 1.0f, "ambient", 0, com.meldelix.zooville.entity.ZooAnimalEyeUpdateHandler.EyeFrame.OPEN_STRAIGHT,
				bitmap -> callbacks.add(sprite.getMeshAnimationData().getMeshAnimationCallback()));
		assertTrue(run.runUntil(() -> !callbacks.isEmpty(), 2000));
		assertEquals(zed.getVisual(), callbacks.get(0));
		assertNull(GameRun.crash);
	}

	/**
	 * Without collect the sign is still ready, so a tap on the zebra does not focus it. Instead
	 * the sign gets a pointing arrow, the device vibrates for 50 ms, the play state stays 0, and
	 * no harvest is sent.
	 */
	@Test
	public void aReadyHarvestPreemptsTheAnimalFocusWithAnArrowToTheSign() throws Exception {
		GameRun run = GameRun.launch();
		ZooHabitatEntity habitat = habitat(run);
		assertTrue(habitat.getCollectionSign().isCollectable());
		run.touchUncovered(animal(run, ZED));
		assertTrue(run.runUntil(() -> habitat.getCollectionSign().isPointingArrowAttached(), 2000));
		android.os.Vibrator vibrator = (android.os.Vibrator) run.activity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
		run.run(300);
		assertEquals(0, run.controller().getPlayState().getState());
		assertTrue(run.server.received("EntityController.harvest").isEmpty());
	}

	@Test
	public void cleaningWonByLettingGoInsideTheMarkerMakesTheDirtyAnimalHungry() throws Exception {
		GameRun run = GameRun.launch();
		collect(run);
		ZooAnimalEntity zed = animal(run, ZED);
		// Zed is dirty, so the interact button starts the cleaning bar; the HUD layout is hidden
		// while the minigame runs and is visible again after it.
		AnimalInteractionProgressBar bar = startMinigame(run, zed);
		assertEquals("CleaningProgressBar", bar.getClass().getSimpleName());
		assertEquals(View.GONE, run.activity.findViewById(R.id.hud_layout).getVisibility());
		scrubAndLetGoInsideTheMarker(run, zed, bar);
		assertTrue(run.runUntil(() -> run.controller().getPlayState().getState() == 0, 8000));
		assertTrue(bar.isResultSuccess());
		assertEquals(AnimalState.HUNGRY, zed.getState());
		// the bonus toast: twice the zebra's loss reward (5 coins, 2 XP)
		assertTrue(run.runUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
				&& org.robolectric.shadows.ShadowToast.getLatestToast().getView() instanceof com.meldelix.zooville.views.BonusPopupToastView, 2000));
		List<String> toast = GameRun.texts(org.robolectric.shadows.ShadowToast.getLatestToast().getView());
		assertTrue(toast.toString(), toast.contains("You got 10 coins for cleaning your Common animal!") && toast.contains("10"));
		// the win's transactions, sent in one batch by the 5 s flush
		assertTrue(run.runUntil(() -> !run.server.received("EntityController.updateMultiple").isEmpty(), TX_WAIT));
		// Only one finishMinigame call is expected in this run, so the first one is the wash's.
		JSONObject finish = run.server.received("KingdomController.finishMinigame").get(0).getJSONObject("params");
		assertEquals("Clean", finish.getString("minigame"));
		assertEquals(1, finish.getInt("level"));
		// The last collectBonusReward is read because collect already sent one for the sign's
		// coins; the win's bonus comes after it.
		List<JSONObject> bonuses = run.server.received("EntityController.collectBonusReward");
		JSONObject bonus = bonuses.get(bonuses.size() - 1).getJSONObject("params").getJSONObject("requestObject").getJSONObject("bonusReward");
		assertEquals(10, bonus.getInt("gold"));
		assertEquals(4, bonus.getInt("xp"));
		JSONObject update = run.server.received("EntityController.updateMultiple").get(0).getJSONObject("params").getJSONObject("requestObject");
		// The entities object is keyed by the id as a string. The zebra goes to state 0, the state
		// the hungry kingdom variants below give it.
		assertEquals(0, update.getJSONObject("entities").getJSONObject("4").getInt("state"));
		assertEquals(View.VISIBLE, run.activity.findViewById(R.id.hud_layout).getVisibility());
		assertNull(GameRun.crash);
	}

	@Test
	public void aSecondWonWashInOneSessionPlaysTheNextLevelsBarAndPays() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// Gerald (id 2) is given state 1, Zed's starting state, so that he starts dirty. The
		// replacement must match the kingdom file's text exactly, including field order; otherwise
		// the kingdom is left unchanged.
		server.setKingdom(kingdom().replace("\"id\":2,\"protoEntityId\":2001,\"locationX\":132,\"locationY\":132,\"stage\":0,\"state\":2",
				"\"id\":2,\"protoEntityId\":2001,\"locationX\":132,\"locationY\":132,\"stage\":0,\"state\":1"));
		GameRun run = GameRun.launch(server);
		collect(run);
		// Zed's wash won: cleaning is at level 1
		ZooAnimalEntity zed = animal(run, ZED);
		scrubAndLetGoInsideTheMarker(run, zed, startMinigame(run, zed));
		assertTrue(run.runUntil(() -> run.controller().getPlayState().getState() == 0 && zed.getState() == AnimalState.HUNGRY, 8000));
		// dirty Gerald's wash starts, on level 1's narrower marker, and is won too
		ZooAnimalEntity gerald = animal(run, GERALD);
		AnimalInteractionProgressBar bar = startMinigame(run, gerald);
		// The marker start is checked before scrubbing, because scrubAndLetGoInsideTheMarker aims
		// at the middle of whatever first marker the bar has.
		assertEquals(45, bar.getBonusMarker(0).getStart());
		scrubAndLetGoInsideTheMarker(run, gerald, bar);
		assertTrue(run.runUntil(() -> run.controller().getPlayState().getState() == 0, 8000));
		assertTrue(bar.isResultSuccess());
		assertEquals(AnimalState.HUNGRY, gerald.getState());
		// sent at level 2, with the giraffe's bonus (twice its loss reward of 5 coins, 2 XP)
		assertTrue(run.runUntil(() -> run.server.received("KingdomController.finishMinigame").size() == 2
				&& run.server.received("EntityController.collectBonusReward").size() == 3, TX_WAIT));
		assertEquals(2, run.server.received("KingdomController.finishMinigame").get(1).getJSONObject("params").getInt("level"));
		JSONObject bonus = run.server.received("EntityController.collectBonusReward").get(2).getJSONObject("params").getJSONObject("requestObject").getJSONObject("bonusReward");
		assertEquals(10, bonus.getInt("gold"));
		assertEquals(4, bonus.getInt("xp"));
		assertNull(GameRun.crash);
	}

	@Test
	public void pettingLostWithoutTapsStillFeedsTheAnimalButCountsALoss() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// Zed's state changes from 1 to 0, so he starts hungry and the interact button opens the
		// petting bar. The loss still makes him happy, and finishMinigame reports winCount -1.
		server.setKingdom(kingdom().replace("\"id\":4,\"protoEntityId\":2002,\"locationX\":136,\"locationY\":136,\"stage\":0,\"state\":1",
				"\"id\":4,\"protoEntityId\":2002,\"locationX\":136,\"locationY\":136,\"stage\":0,\"state\":0"));
		GameRun run = GameRun.launch(server);
		collect(run);
		ZooAnimalEntity zed = animal(run, ZED);
		assertEquals(AnimalState.HUNGRY, zed.getState());
		assertEquals(MoodBubble.Mood.HUNGRY, zed.getMoodBubble()._mood);
		AnimalInteractionProgressBar bar = startMinigame(run, zed);
		assertEquals("PettingProgressBar", bar.getClass().getSimpleName());
		// no taps: the bar runs out
		assertTrue(run.runUntil(() -> run.controller().getPlayState().getState() == 0, 15000));
		assertFalse(bar.isResultSuccess());
		assertEquals(AnimalState.HAPPY, zed.getState());
		assertTrue(run.runUntil(() -> !run.server.received("KingdomController.finishMinigame").isEmpty(), TX_WAIT));
		assertEquals(-1, run.server.received("KingdomController.finishMinigame").get(0).getJSONObject("params").getInt("winCount"));
		assertNull(GameRun.crash);
	}

	@Test
	public void aMissedPettingBonusSpinsEachOfTwoIconsAtTheFullRate() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		server.setKingdom(kingdom().replace("\"id\":4,\"protoEntityId\":2002,\"locationX\":136,\"locationY\":136,\"stage\":0,\"state\":1",
				"\"id\":4,\"protoEntityId\":2002,\"locationX\":136,\"locationY\":136,\"stage\":0,\"state\":0"));
		GameRun run = GameRun.launch(server);
		// Row 1 of protoAnimalInteraction gets two bonus markers before the minigame starts, so
		// the bar is built with two bonus icons. The private _bonusIcons array is then read
		// through reflection.
		run.controller().getSQLProtoDatabase().execSQL("UPDATE protoAnimalInteraction SET bonusMarkers = '[{\"start\":20,\"end\":30},{\"start\":40,\"end\":55}]' WHERE id = 1");
		collect(run);
		AnimalInteractionProgressBar bar = startMinigame(run, animal(run, ZED));
		java.lang.reflect.Field icons = com.meldelix.zooville.visual.minigames.AnimalInteractionProgressBarVisual.class.getDeclaredField("_bonusIcons");
		icons.setAccessible(true);
		org.andengine.entity.sprite.Sprite[] sprites = (org.andengine.entity.sprite.Sprite[]) icons.get(bar.getProgressBarVisual());
		// no taps: the first marker passes, and both icons spin away until the bar hides
		assertTrue(run.runUntil(() -> run.controller().getPlayState().getState() == 0, 15000));
		// The extra second lets the icons keep spinning until the bar hides before their rotations
		// are read.
		run.run(1000);
		// each spins at the full rate, over 400 degrees before the bar hides; one rotation shared by
		// both would split its 720 degrees between them
		String turned = sprites[0].getRotation() + " and " + sprites[1].getRotation();
		assertTrue(turned, sprites[0].getRotation() > 400 && sprites[1].getRotation() > 400);
		assertNull(GameRun.crash);
	}

	@Test
	public void cooldownsMakeAHappyAnimalDirtyWithFliesThenHungryWithItsBubble() throws Exception {
		GameRun run = GameRun.launch();
		collect(run);
		ZooAnimalEntity gerald = animal(run, GERALD);
		assertEquals(AnimalState.HAPPY, gerald.getState());
		assertFalse(gerald.isShowDirtyFlies());
		// the cleaning cooldown's interval passes: the server makes the happy animal dirty
		run.controller().runOnWorkerThread(() -> cooldowns(run).getFirstCleaningStateChangeCooldown().expireNow());
		assertTrue(run.runUntil(() -> gerald.getState() == AnimalState.DIRTY, TX_WAIT));
		assertEquals(1, run.server.received("KingdomController.changeStateForCleaning").size());
		assertTrue(gerald.isShowDirtyFlies());
		assertTrue(gerald.getMoodBubble().isGone());
		// the petting cooldown's: hungry, with the hungry bubble and no flies
		run.controller().runOnWorkerThread(() -> cooldowns(run).getFirstPettingStateChangeCooldown().expireNow());
		assertTrue(run.runUntil(() -> gerald.getState() == AnimalState.HUNGRY, TX_WAIT));
		assertEquals(1, run.server.received("KingdomController.changeStateForPetting").size());
		assertFalse(gerald.isShowDirtyFlies());
		assertEquals(MoodBubble.Mood.HUNGRY, gerald.getMoodBubble()._mood);
		assertFalse(gerald.getMoodBubble().isGone());
		assertNull(GameRun.crash);
	}

	@Test
	public void aDroppedFruitIsPickedUpByATapAndTheNextDropShowsAnother() throws Exception {
		GameRun run = GameRun.launch();
		// fruit() stays null until the drop has a visual, so this wait covers both the dropFruit
		// call and the fruit being drawn.
		run.controller().runOnWorkerThread(() -> cooldowns(run).getFirstFruitDropCooldown().expireNow());
		assertTrue(run.runUntil(() -> fruit(run) != null, TX_WAIT));
		assertEquals(1, run.server.received("KingdomController.dropFruit").size());
		FruitDrop fruit = fruit(run);
		int before = run.controller().getInventoryManager().getInventory().get(fruit._fruitId, 0);
		run.touchEntity(fruit);
		assertTrue(run.runUntil(() -> !run.server.received("KingdomController.pickupFruit").isEmpty(), TX_WAIT));
		assertEquals(fruit._fruitId, run.server.received("KingdomController.pickupFruit").get(0).getJSONObject("params").getInt("fruitItemId"));
		assertEquals(before + 1, run.controller().getInventoryManager().getInventory().get(fruit._fruitId, 0));
		// The pickup removes the fruit from the controller's drop list, so the next drop starts
		// from an empty list and gives exactly one.
		assertTrue(run.controller().getFruitDrops().isEmpty());
		// the next drop: the server counts one more, and a new fruit shows
		run.controller().runOnWorkerThread(() -> cooldowns(run).getFirstFruitDropCooldown().expireNow());
		assertTrue(run.runUntil(() -> fruit(run) != null, TX_WAIT));
		assertEquals(2, run.server.received("KingdomController.dropFruit").size());
		assertEquals(1, run.controller().getFruitDrops().size());
		assertNull(GameRun.crash);
	}

	// ---- helpers ----

	private static String kingdom() throws Exception {
		// Reads the kingdom JSON the test server serves by default, so a test can edit one entity
		// by text replacement and pass the result to setKingdom before launch.
		return new String(Files.readAllBytes(Paths.get(GameServerStandIn.KINGDOM_FILE)), StandardCharsets.UTF_8);
	}

	private static ZooVilleCooldownManager cooldowns(GameRun run) {
		return run.controller().getCooldownManager();
	}

	private static ZooHabitatEntity habitat(GameRun run) {
		// The starting habitat is entity 1; the cast fails if another kind of entity holds that
		// id.
		return (ZooHabitatEntity) run.controller().getEntities().getById(1);
	}

	private static ZooAnimalEntity animal(GameRun run, int id) {
		// Callers pass GERALD or ZED; the cast assumes the id belongs to an animal.
		return (ZooAnimalEntity) run.controller().getEntities().getById(id);
	}

	/** Collects the starting habitat's ready coins, so that taps on its animals focus them. */
	private static void collect(GameRun run) {
		ZooHabitatEntity habitat = habitat(run);
		run.touchUncovered(habitat.getCollectionSign());
		// Waits for both the sign's change and the recorded harvest, so tests that count harvests
		// afterwards start from exactly one.
		assertTrue(run.runUntil(() -> !habitat.getCollectionSign().isCollectable() && !run.server.received("EntityController.harvest").isEmpty(), TX_WAIT));
	}

	/** Taps the animal and its menu's interact button; returns the minigame's progress bar. */
	private static AnimalInteractionProgressBar startMinigame(GameRun run, ZooAnimalEntity animal) {
		// the animals walk about: a tap that lands beside it (or on another animal) is tried again
		boolean shown = false;
		// Up to six tries of 1500 ms each. A try counts only when the menu is shown and the play
		// state's focused animal is this one, because a tap can focus another animal that walked
		// into the way.
		for (int i = 0; i < 6 && !shown; i++) {
			run.touchUncovered(animal);
			shown = run.runUntil(() -> run.activity.findViewById(R.id.selected_animal_context_menu).getVisibility() == View.VISIBLE
					&& ((ZooVillePlayState) run.controller().getPlayState()).getAnimal() == animal, 1500);
		}
		assertTrue(shown);
		run.tap(R.id.selected_animal_interact_button);
		// Play state 2 is the minigame; the play state holds its progress bar, which the caller
		// drives and checks.
		assertTrue(run.runUntil(() -> run.controller().getPlayState().getState() == 2, 3000));
		AnimalInteractionProgressBar bar = ((ZooVillePlayState) run.controller().getPlayState()).getProgressBar();
		assertNotNull(bar);
		return bar;
	}

	/** Holds and scrubs over the animal, and lets go while the bar is inside the bonus marker. */
	static void scrubAndLetGoInsideTheMarker(GameRun run, ZooAnimalEntity animal, AnimalInteractionProgressBar bar) {
		// The finger is held at the animal's center and moved 10 units right or left every 20 ms.
		// The loop stops when progress reaches the first marker's midpoint, or after 300 steps (6
		// s of looper time); for a marker from 20 to 30 it stops at 25. The finger is lifted after
		// the loop either way.
		float[] c = run.sceneCenter(animal);
		long down = run.fingerDown(c[0], c[1]);
		float inside = (bar.getBonusMarker(0).getStart() + bar.getBonusMarker(0).getEnd()) / 2;
		for (int i = 0; i < 300 && bar.getProgress() < inside; i++) {
			// Advancing the main looper between moves lets the bar's progress grow; without it
			// every move would happen at the same instant.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			run.fingerMove(down, c[0] + (i % 2 == 0 ? 10 : -10), c[1]);
		}
		run.fingerUp(down, c[0], c[1]);
	}

	private static FruitDrop fruit(GameRun run) {
		List<FruitDrop> drops = run.controller().getFruitDrops();
		// Only the first drop is considered, and a drop without a visual counts as none yet.
		return drops.isEmpty() || drops.get(0).getVisual() == null ? null : drops.get(0);
	}

	/** The texts shown in the scene (UIText visuals of every layer). */
	private static List<String> sceneTexts(GameRun run) {
		// Scans layer tags 0 to 10 and skips missing layers. Only visuals whose data is a UIText
		// are kept, in layer order and then index order.
		List<String> out = new ArrayList<String>();
		VilleScene scene = (VilleScene) run.activity.getScene();
		for (int tag = 0; tag <= 10; tag++) {
			VilleLayer layer = scene.getLayer(tag);
			for (int i = 0; layer != null && i < layer.getVisualCount(); i++) {
				Visual<?> v = layer.getVisual(i);
				if (v.getData() instanceof UIText) out.add(((UIText) v.getData()).getText());
			}
		}
		return out;
	}

	/** Two fingers on the surface's middle row, from `from` to `to` pixels apart, in ten moves. */
	private static void pinch(GameRun run, float from, float to) {
		// The two fingers sit on one row, on either side of the surface center. From 100 to 200
		// apart, they start at cx−50 and cx+50 and end at cx−100 and cx+100. Pointer 0 goes down
		// alone and pointer 1 joins. Ten moves each widen the gap by a tenth, then pointer 1 lifts
		// and pointer 0 lifts last.
		View surface = run.activity.findViewById(R.id.opengl_surface);
		float cx = surface.getWidth() / 2f, cy = surface.getHeight() / 2f;
		long down = android.os.SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, cx - from / 2, cy, 0));
		// POINTER_DOWN and POINTER_UP carry the index of the changing pointer in the bits above
		// ACTION_POINTER_INDEX_SHIFT; index 1 is the second finger.
		surface.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, from));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			surface.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, cx, cy, from + (to - from) * i / 10));
		}
		surface.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, to));
		// The closing ACTION_UP is a one-pointer event at pointer 0's last position, cx − to/2.
		surface.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, cx - to / 2, cy, 0));
	}

	/**
	 * Builds a two-pointer event with pointer ids 0 and 1, placed apart/2 to the left and right of
	 * the center. Each event shares the gesture's down time and takes the current uptime as its
	 * event time.
	 */
	private static MotionEvent twoFingers(long down, int action, float cx, float cy, float apart) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = cx + (i == 0 ? -apart / 2 : apart / 2);
			coords[i].y = cy;
		}
		// The trailing arguments set meta state 0, button state 0, x and y precision 1, device id
		// 0, edge flags 0, source 0 and flags 0.
		return MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
