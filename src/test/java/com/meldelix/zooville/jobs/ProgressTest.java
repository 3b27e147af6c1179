package com.meldelix.zooville.jobs;

import static com.meldelix.zooville.jobs.BreedingTest.GINA;
import static com.meldelix.zooville.jobs.BreedingTest.NOW;
import static com.meldelix.zooville.jobs.BreedingTest.STORK;
import static com.meldelix.zooville.jobs.BreedingTest.nest;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.dreamzoo.R;
import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.zooville.start.GameRun;
import com.meldelix.zooville.views.rewards.DailyBonusGridCell;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Tutorial and quests, achievements, level up, rating, daily bonus, messages, promos, survey. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {
	/** Quest 50 (name the zoo) under way, as the server sends it in a batch's update_game_data. */
	static final String QUEST_50_STARTED = "{\"quests\":{\"questDatas\":[{\"id\":\"q503\",\"amount\":1,\"count\":0,"
			+ "\"kingdomId\":\"1\",\"protoQuestId\":50,\"protoQuestDataId\":503}]}}";

	/** The starting kingdom with one text replaced. */
	static String kingdom(String from, String to) throws Exception {
		String k = new String(Files.readAllBytes(Paths.get(GameServerStandIn.KINGDOM_FILE)), "UTF-8");
		assertTrue(k.contains(from));
		return k.replace(from, to);
	}

	/** The stand-in's session answer (the starting kingdom) with these fields added. */
	static String sessionWith(String extraFields) throws Exception {
		return "{\"user\":{\"id\":\"1001\",\"zoo_code\":123456},\"sessionInfo\":{\"sgsZid\":\"1001\"},\"kingdom\":"
				+ kingdom("{", "{") + "," + extraFields + "}";
	}

	/** A kingdom that hasn't finished the tutorial; the server starts quest 50 in its next answer. */
	static GameRun launchTutorial() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		server.setKingdom(kingdom("\"completedQuestIds\":[50]", "\"completedQuestIds\":[]"));
		GameRun run = GameRun.launch(server);
		assertFalse(run.controller().isFtueComplete());
		server.gameUpdateNext(QUEST_50_STARTED);
		pauseAndResume(run);
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "ZooNamingDialog") != null, 10000));
		return run;
	}

	/** The player leaves the game and comes back: batches go to the server and their answers come back. */
	static void pauseAndResume(GameRun run) {
		run.activityController.pause();
		run.run(300);
		run.activityController.resume();
		run.run(300);
	}

	/** The messages the foreground check (UserSessionController.applicationCameToForeground) answers with. */
	static void messagesOnForeground(GameServerStandIn server, String... messages) {
		server.answer("UserSessionController.applicationCameToForeground", "{\"messages\":[" + String.join(",", messages) + "]}");
	}

	/** Has the foreground check answer with the given daily bonus, brings the game back to the foreground and waits for the bonus dialog. */
	static void showDailyBonus(GameServerStandIn server, GameRun run, String bonus) {
		messagesOnForeground(server, bonus);
		pauseAndResume(run);
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "DailyBonusDialog") != null, 10000));
	}

	static String texts(GameRun run, String simpleName) {
		return GameRun.texts(EditModeTest.find(run, simpleName).getView()).toString();
	}

	static void tapIn(GameRun run, Fragment f, int id) {
		View v = f.getView().findViewById(id);
		assertNotNull("no view " + id + " in " + f, v);
		v.performClick();
		run.run(300);
	}

	/** Taps the view showing this text inside the fragment. */
	static void tapText(GameRun run, Fragment f, String text) {
		View v = find(f.getView(), text);
		assertNotNull("no '" + text + "' in " + GameRun.texts(f.getView()), v);
		v.performClick();
		run.run(300);
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Runs until the server has received this function (batches go out on a timer); returns its params. */
	static JSONObject awaitSent(GameRun run, String fn) {
		assertTrue(fn + " not sent", run.runUntil(() -> !run.server.received(fn).isEmpty(), 15000));
		return run.server.received(fn).get(0).optJSONObject("params");
	}

	static int gold(GameRun run) {
		return run.controller().getVilleData().getGold();
	}

	@Test
	public void tutorialNamesTheZooThenOpensIt() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// the player left at the naming step: quest 50 under way, its dialog opens while the loading screen is up
		server.setKingdom(tutorialKingdom("", 50, 503));
		GameRun run = GameRun.launchUntil(server, r -> EditModeTest.find(r, "ZooNamingDialog") != null);
		assertNotNull(EditModeTest.find(run, "ProgressModalDialog"));
		// the loading screen's time is up (2 s shown + 2 s): it waits for the dialog instead of taking it away
		run.run(6000);
		Fragment naming = EditModeTest.find(run, "ZooNamingDialog");
		assertNotNull(run.openDialogs().toString(), naming);
		assertEquals("Local Zoo", ((EditText) naming.getView().findViewById(R.id.zoo_naming_edittext)).getText().toString());
		((EditText) naming.getView().findViewById(R.id.zoo_naming_edittext)).setText("Sunny Zoo");
		tapIn(run, naming, R.id.zoo_naming_done_button);
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "GrandOpeningDialog") != null, 5000));
		assertNull(EditModeTest.find(run, "ZooNamingDialog"));
		assertTrue(texts(run, "GrandOpeningDialog"), texts(run, "GrandOpeningDialog").contains("Sunny Zoo"));
		tapIn(run, EditModeTest.find(run, "GrandOpeningDialog"), R.id.grand_opening_done_button);
		assertTrue(run.runUntil(run::isZooShown, 10000));
		assertTrue(run.openDialogs().toString(), run.openDialogs().isEmpty());
		assertEquals("Sunny Zoo", run.text(R.id.hud_zoo_name_textview));
		assertEquals("Sunny Zoo", awaitSent(run, "KingdomController.setName").getString("name"));
		// the naming condition ends quest 50 (quiet end): the tutorial is complete
		assertEquals(50, awaitSent(run, "KingdomController.completedQuests").getInt("protoQuestId"));
		assertTrue(run.controller().isFtueComplete());
		assertNull(GameRun.crash);
	}

	@Test
	public void zooNameSavedAsTheScreenTurnsIsConfirmedOnTheNewScreen() throws Exception {
		GameRun run = launchTutorial();
		Fragment naming = EditModeTest.find(run, "ZooNamingDialog");
		((EditText) naming.getView().findViewById(R.id.zoo_naming_edittext)).setText("Sunny Zoo");
		naming.getView().findViewById(R.id.zoo_naming_done_button).performClick();
		// the save ends on the worker thread and the screen turns before its completion runs
		for (int i = 0; i < 1000 && !"Sunny Zoo".equals(run.controller().getVilleName()); i++) Thread.sleep(5);
		Thread.sleep(200);
		run.activityController.recreate();
		run.run(300);
		// the new screen's naming dialog holds the saved name, and its OK opens the zoo
		Fragment again = shown(run, "ZooNamingDialog");
		assertEquals("Sunny Zoo", ((EditText) again.getView().findViewById(R.id.zoo_naming_edittext)).getText().toString());
		tapIn(run, again, R.id.zoo_naming_done_button);
		assertTrue(run.runUntil(() -> shown(run, "GrandOpeningDialog") != null && shown(run, "ZooNamingDialog") == null, 5000));
		assertNull(GameRun.crash);
	}

	/** The shown fragment of this class on the activity as it is now (recreated or not). */
	static Fragment shown(GameRun run, String simpleName) {
		for (Fragment f : GameRun.fragments(run.activityController.get())) {
			if (f.getClass().getSimpleName().equals(simpleName) && f.isAdded() && f.getView() != null) return f;
		}
		return null;
	}

	/** A kingdom in the tutorial: these quests completed, this quest's condition under way. */
	static String tutorialKingdom(String completed, int quest, int condition) throws Exception {
		return kingdom("\"completedQuestIds\":[50]", "\"completedQuestIds\":[" + completed + "]").replace("\"questDatas\":[]",
				"\"questDatas\":[{\"id\":\"q" + condition + "\",\"amount\":1,\"count\":0,\"kingdomId\":\"1\",\"protoQuestId\":" + quest
				+ ",\"protoQuestDataId\":" + condition + "}]");
	}

	static View hint(GameRun run) {
		return run.activity.findViewById(R.id.ftue_npc_layout);
	}

	/** The FTUE arrows the HUD holds. */
	static List<View> hudArrows(GameRun run) {
		List<View> out = new java.util.ArrayList<View>();
		ViewGroup hud = (ViewGroup) run.activity.findViewById(R.id.hud_layout);
		for (int i = 0; i < hud.getChildCount(); i++) {
			if (hud.getChildAt(i) instanceof com.meldelix.zooville.views.ftue.FTUEArrow) out.add(hud.getChildAt(i));
		}
		return out;
	}

	@Test
	public void tutorialPointsAtTheCoinsThenTheGoalsThenNamesTheZoo() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// a new player's kingdom: the tutorial's first step (quest 47, collect the coins) under way
		server.setKingdom(tutorialKingdom("", 47, 475));
		GameRun run = GameRun.launch(server);
		assertFalse(run.controller().isFtueComplete());
		com.meldelix.zooville.entity.ZooHabitatEntity habitat = (com.meldelix.zooville.entity.ZooHabitatEntity) run.controller().getEntities().get(
				run.controller().getEntities().indexWithProtoId(1001, 0));
		// step 1: the camera goes to the habitat, an arrow points at it, the mascot says what to do
		assertTrue(run.runUntil(() -> habitat.isPointingArrowAttached() && hint(run).isShown(), 5000));
		run.run(1000);
		org.andengine.engine.camera.Camera camera = run.activity.getEngine().getCamera();
		float[] c = run.sceneCenter(habitat);
		assertEquals(c[0], camera.getCenterX(), 40);
		assertEquals(c[1], camera.getCenterY(), 40);
		assertTrue(GameRun.texts(hint(run)).toString(), GameRun.texts(hint(run)).contains("Your first visitors paid! Tap the coins over the habitat."));
		// the neighbour bar's lock is a visiting effect: held for a visit, the zoo's own screen is left as it is
		assertTrue(run.controller().getQuestEffectManager().isNeighborTopBarLocked());
		assertEquals(View.VISIBLE, run.activity.findViewById(R.id.visiting_hud_next_zoo_button).getVisibility());
		assertTrue(hudArrows(run).isEmpty());
		// the player taps the coins the arrow points at: step 1 ends, step 2 points at the Goals button
		run.touchEntity(habitat.getCollectionSign());
		assertEquals(47, awaitSent(run, "KingdomController.completedQuests").getInt("protoQuestId"));
		assertTrue(run.runUntil(() -> hudArrows(run).size() == 1 && !habitat.isPointingArrowAttached(), 5000));
		assertTrue(GameRun.texts(hint(run)).contains("Well done! Tap Goals to see what to do next."));
		assertFalse(run.controller().getQuestEffectManager().isNeighborTopBarLocked());
		View arrowImage = hudArrows(run).get(0).findViewById(R.id.ftue_arrow_image);
		assertEquals(View.VISIBLE, arrowImage.getVisibility());
		// the player taps Goals: step 2 ends and the tutorial's last step asks for the zoo's name
		run.tap(R.id.hud_left_button);
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "ZooNamingDialog") != null, 10000));
		assertTrue(run.runUntil(() -> hudArrows(run).isEmpty() && !hint(run).isShown(), 5000));
		assertTrue(run.controller().getQuestManager().hasCompletedQuest(48));
		assertFalse(run.controller().isFtueComplete());
		assertNull(GameRun.crash);
	}

	@Test
	public void tutorialHudArrowGivesWayToTheMenuAndToDialogs() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// the tutorial's second step (quest 48, open the goals) under way
		server.setKingdom(tutorialKingdom("47", 48, 484));
		GameRun run = GameRun.launch(server);
		assertTrue(run.runUntil(() -> hudArrows(run).size() == 1, 5000));
		View arrow = hudArrows(run).get(0).findViewById(R.id.ftue_arrow_image);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		// an arrow on the HUD, and the hint, are hidden while the menu is open
		run.tap(R.id.hud_right_button);
		assertEquals(View.GONE, arrow.getVisibility());
		assertFalse(hint(run).isShown());
		run.tap(R.id.hud_right_button);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		assertTrue(GameRun.texts(hint(run)).contains("Well done! Tap Goals to see what to do next."));
		// and while a dialog is open; it comes back when the last one closes
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_marketplace_button);
		assertNotNull(EditModeTest.find(run, "MarketplaceFragment"));
		assertEquals(View.GONE, arrow.getVisibility());
		run.activity.onBackPressed();
		run.run(300);
		assertTrue(run.openDialogs().isEmpty());
		assertEquals(View.VISIBLE, arrow.getVisibility());
		assertNull(GameRun.crash);
	}

	@Test
	public void emptyZooNameIsRefusedAndABannedWordIsFiltered() throws Exception {
		GameRun run = launchTutorial();
		Fragment naming = EditModeTest.find(run, "ZooNamingDialog");
		EditText name = (EditText) naming.getView().findViewById(R.id.zoo_naming_edittext);
		name.setText("");
		tapIn(run, naming, R.id.zoo_naming_done_button);
		assertNotNull(EditModeTest.find(run, "ZooNamingDialog"));
		assertNotNull(ShadowToast.getLatestToast());
		// Done answers again: a name with a banned word passes the check, but the shown name is kept instead
		name.setText("My badword Zoo");
		tapIn(run, naming, R.id.zoo_naming_done_button);
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "GrandOpeningDialog") != null, 5000));
		assertTrue(texts(run, "GrandOpeningDialog"), texts(run, "GrandOpeningDialog").contains("Local Zoo"));
		assertEquals("Local Zoo", run.text(R.id.hud_zoo_name_textview));
		awaitSent(run, "KingdomController.completedQuests");
		assertTrue(run.server.received("KingdomController.setName").isEmpty());
	}

	@Test
	public void achievementsCollectAFinishedQuest() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// quest 51 (own a giraffe) is finished and waits to be collected; quest 52 needs it done
		server.setKingdom(kingdom("\"semiCompletedQuestIds\":[]", "\"semiCompletedQuestIds\":[51]"));
		GameRun run = GameRun.launch(server);
		assertEquals("1", run.text(R.id.hud_left_button_badge));
		run.tap(R.id.hud_left_button);
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "AchievementsView") != null
				&& EditModeTest.find(run, "AchievementsView").getView().findViewById(R.id.achievement_detailed_goal_collect_button) != null, 5000));
		String shown = texts(run, "AchievementsView");
		assertTrue(shown, shown.contains("Your First Animal") && shown.contains("Own a giraffe") && shown.contains("1/1"));
		// the level goals: the next three levels with the animal each unlocks
		assertTrue(shown, shown.contains("Elk") && shown.contains("Boar"));
		tapIn(run, EditModeTest.find(run, "AchievementsView"), R.id.achievement_detailed_goal_collect_button);
		assertEquals(51, awaitSent(run, "KingdomController.completedQuests").getInt("protoQuestId"));
		assertTrue(run.runUntil(() -> gold(run) == 5050, 5000));
		assertTrue(run.controller().getQuestManager().hasCompletedQuest(51));
		// the quest that waited on it starts
		assertTrue(run.runUntil(() -> run.server.received("KingdomController.startQuest").toString().contains("\"protoQuestId\":52"), 15000));
	}

	@Test
	public void goalsOpenWhileQuestsAreSwitchedOff() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// quests are switched off while quest 51 waits to be collected
		server.sessionConfig("DisableQuests", true);
		server.setKingdom(kingdom("\"semiCompletedQuestIds\":[]", "\"semiCompletedQuestIds\":[51]"));
		GameRun run = GameRun.launch(server);
		run.tap(R.id.hud_left_button);
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "AchievementsView") != null, 5000));
		run.run(1000);
		assertNull(GameRun.crash);
	}

	@Test
	public void completedQuestWhoseMetDataStillComesIsNotCompletedAgain() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// quest 50 is completed, and the kingdom still lists its condition as met
		server.setKingdom(kingdom("\"questDatas\":[]", "\"questDatas\":[{\"id\":\"q503\",\"amount\":1,\"count\":1,"
				+ "\"kingdomId\":\"1\",\"protoQuestId\":50,\"protoQuestDataId\":503}]"));
		GameRun run = GameRun.launch(server);
		pauseAndResume(run);
		assertTrue(run.server.received("KingdomController.completedQuests").isEmpty());
	}

	@Test
	public void dailyBonusGivesTheDaysPrize() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		GameRun run = GameRun.launch(server);
		// day 2 of the streak: the second prize, 200 coins
		showDailyBonus(server, run, "{\"id\":\"db1\",\"type\":4,\"title\":\"Daily Bonus\",\"frequency\":\"daily\","
				+ "\"bonusAmounts\":[100,200,3,400],\"bonusTypes\":[\"gold\",\"gold\",\"love\",\"gold\"],\"bonusConsecutiveDays\":2}");
		assertTrue(texts(run, "DailyBonusDialog"), texts(run, "DailyBonusDialog").contains("Daily Bonus"));
		tapIn(run, EditModeTest.find(run, "DailyBonusDialog"), R.id.daily_bonus_not_now);
		assertNull(EditModeTest.find(run, "DailyBonusDialog"));
		assertEquals(200, awaitSent(run, "EntityController.collectBonusReward").getJSONObject("requestObject")
				.getJSONObject("bonusReward").getInt("gold"));
		assertEquals(5200, gold(run));
		assertEquals("5200", run.text(R.id.hud_player_coin_count_textview));
	}

	@Test
	public void anAnimalPrizeOnTheFourthDayStaysAMysteryBeforeThatDay() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		GameRun run = GameRun.launch(server);
		// day 2 of the streak; the fourth day's prize is an animal (proto 2004)
		showDailyBonus(server, run, "{\"id\":\"db3\",\"type\":4,\"title\":\"Daily Bonus\",\"frequency\":\"daily\","
				+ "\"bonusAmounts\":[100,200,3,2004],\"bonusTypes\":[\"gold\",\"gold\",\"love\",\"animal\"],\"bonusConsecutiveDays\":2}");
		run.run(2000);
		View fourth = null;
		for (DailyBonusGridCell cell : NeighborsTest.find(EditModeTest.find(run, "DailyBonusDialog").getView(), DailyBonusGridCell.class, new java.util.ArrayList<>())) {
			if (Integer.valueOf(3).equals(cell.getTag())) fourth = cell;
		}
		assertNotNull(fourth);
		ImageView icon = (ImageView) fourth.findViewById(R.id.daily_bonus_grid_cell_reward_icon_image);
		assertEquals(R.drawable.icon_dailybonus_mystery, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertNull(GameRun.crash);
	}

	@Test
	public void anAnimalDailyBonusTellsTheServerItsGenetics() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		GameRun run = GameRun.launch(server);
		// day 1: a giraffe (2001) for the warehouse
		showDailyBonus(server, run, "{\"id\":\"db4\",\"type\":4,\"frequency\":\"daily\","
				+ "\"bonusAmounts\":[2001,1,1,1],\"bonusTypes\":[\"animal\",\"gold\",\"gold\",\"gold\"],\"bonusConsecutiveDays\":1}");
		tapIn(run, EditModeTest.find(run, "DailyBonusDialog"), R.id.daily_bonus_not_now);
		JSONObject sent = awaitSent(run, "ExpeditionsController.unlockAnimal");
		assertEquals(2001, sent.getInt("animalId"));
		assertEquals("1", sent.getJSONObject("metaData").getString("RANDOM"));
	}

	@Test
	public void levelUpShowsItsRewardsThenAsksToRateTheGame() throws Exception {
		GameRun run = levelUpToThree();
		assertEquals("3", run.text(R.id.hud_player_level_textview));
		// level 3's rewards (protoLevels): 200 coins, 1 cash, 2 hearts
		String shown = texts(run, "LevelUpDialog");
		assertTrue(shown, shown.contains("200") && shown.contains("2") && shown.contains("1"));
		tapIn(run, EditModeTest.find(run, "LevelUpDialog"), R.id.level_up_not_now);
		// level 3 is one of AppRatingPromptLevels (3,4,5)
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "RateGameDialog") != null, 5000));
		awaitSent(run, "UserController.userAskedToRateGame");
		tapIn(run, EditModeTest.find(run, "RateGameDialog"), R.id.rate_game_yes_button);
		Intent store = Shadows.shadowOf(run.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.meldelix.dreamzoo", store.getDataString());
		awaitSent(run, "UserController.userRatedGameInAppStore");
		assertNull(EditModeTest.find(run, "RateGameDialog"));
		assertEquals(5200, gold(run));
	}

	/** A day-one bonus of 260 xp takes the starting zoo from 50 xp (level 1) to 310 xp, level 3 (300 xp); returns with its level-up dialog shown. */
	static GameRun levelUpToThree() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		GameRun run = GameRun.launch(server);
		showDailyBonus(server, run, "{\"id\":\"db4\",\"type\":4,\"frequency\":\"daily\","
				+ "\"bonusAmounts\":[260,1,1,1],\"bonusTypes\":[\"xp\",\"gold\",\"gold\",\"gold\"],\"bonusConsecutiveDays\":1}");
		tapIn(run, EditModeTest.find(run, "DailyBonusDialog"), R.id.daily_bonus_not_now);
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "LevelUpDialog") != null, 5000));
		return run;
	}

	@Test
	public void levelUpRewardsAreGivenOnceWhenTheScreenIsRecreated() throws Exception {
		GameRun run = levelUpToThree();
		assertTrue(run.runUntil(() -> gold(run) == 5200, 5000));
		// a configuration change (a new locale, say) recreates the activity with the level-up dialog on it
		run.activityController.recreate();
		run.run(2000);
		assertEquals(5200, gold(run));
		assertNull(GameRun.crash);
	}

	@Test
	public void rateGameWithNoStoreAppLeavesTheGameRunning() throws Exception {
		GameRun run = levelUpToThree();
		tapIn(run, EditModeTest.find(run, "LevelUpDialog"), R.id.level_up_not_now);
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "RateGameDialog") != null, 5000));
		// nothing on this device opens the store's link
		Shadows.shadowOf(run.activity.getApplication()).checkActivities(true);
		tapIn(run, EditModeTest.find(run, "RateGameDialog"), R.id.rate_game_yes_button);
		awaitSent(run, "UserController.userRatedGameInAppStore");
		assertNull(EditModeTest.find(run, "RateGameDialog"));
		assertNull(GameRun.crash);
	}

	@Test
	public void rateGameIsNotAskedAgainOnceThisVersionIsRated() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// this version already rated: level 3, a listed level, asks nothing
		server.setKingdom(kingdom("\"gameRatedThisVersion\":false,\"gameRatedAnyVersion\":false", "\"gameRatedThisVersion\":true,\"gameRatedAnyVersion\":true"));
		GameRun run = GameRun.launch(server);
		showDailyBonus(server, run, "{\"id\":\"db3\",\"type\":4,\"frequency\":\"daily\","
				+ "\"bonusAmounts\":[260,1,1,1],\"bonusTypes\":[\"xp\",\"gold\",\"gold\",\"gold\"],\"bonusConsecutiveDays\":1}");
		tapIn(run, EditModeTest.find(run, "DailyBonusDialog"), R.id.daily_bonus_not_now);
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "LevelUpDialog") != null, 5000));
		tapIn(run, EditModeTest.find(run, "LevelUpDialog"), R.id.level_up_not_now);
		run.run(1000);
		assertNull(EditModeTest.find(run, "RateGameDialog"));
		assertEquals("3", run.text(R.id.hud_player_level_textview));
		assertTrue(run.server.received("UserController.userAskedToRateGame").isEmpty());
	}

	@Test
	public void messageButtonsRouteTheirInternalUrls() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		GameRun run = GameRun.launch(server);
		// an NPC message: its button opens the store
		messagesOnForeground(server, "{\"id\":\"m2\",\"type\":1,\"npc\":\"mascot\",\"title\":\"Hi\",\"body\":\"Visit the store\","
				+ "\"buttons\":[{\"label\":\"Store\",\"action\":\"internal://zoo?action=show&view=store&tab=Animals\"}]}");
		pauseAndResume(run);
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "NPCSpeechBubble") != null, 10000));
		assertTrue(texts(run, "NPCSpeechBubble").contains("Visit the store"));
		tapText(run, EditModeTest.find(run, "NPCSpeechBubble"), "Store");
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "MarketplaceFragment") != null, 5000));
		assertNull(EditModeTest.find(run, "NPCSpeechBubble"));
		run.activity.onBackPressed();
		run.run(300);
		// a plain message: its button opens the settings
		messagesOnForeground(server, "{\"id\":\"m1\",\"type\":1,\"title\":\"News\",\"body\":\"New settings page\","
				+ "\"buttons\":[{\"label\":\"Show me\",\"action\":\"internal://zoo?action=show&view=settings\"}]}");
		pauseAndResume(run);
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "GenericMessageDialog") != null, 10000));
		assertTrue(texts(run, "GenericMessageDialog").contains("New settings page"));
		tapText(run, EditModeTest.find(run, "GenericMessageDialog"), "Show me");
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "SettingsView") != null, 5000));
	}

	@Test
	public void crossPromotionOfferIsViewedAndAccepted() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		server.answer("UserSessionController.create", sessionWith("\"crossPromos\":{\"system_dialog\":false,\"available\":["
				+ "{\"promo_id\":7,\"state\":\"New\",\"game_name\":\"Farm Friends\",\"incentivized\":true,\"reward_id\":2000,\"reward_quantity\":\"3\"}]}"));
		GameRun run = GameRun.launch(server);
		// the window gains focus as the splash closes: the pending dialogs show
		run.activity.onWindowFocusChanged(true);
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "NPCSpeechBubble") != null, 5000));
		assertTrue(texts(run, "NPCSpeechBubble"), texts(run, "NPCSpeechBubble").contains("Try Farm Friends"));
		assertEquals(7, awaitSent(run, "CrossPromoController.viewedPromo").getInt("promoID"));
		tapText(run, EditModeTest.find(run, "NPCSpeechBubble"), "Play now");
		assertEquals(7, awaitSent(run, "CrossPromoController.acceptPromo").getInt("promoID"));
		// the offer has no destination: its answer opens nothing
		assertTrue(run.runUntil(() -> org.robolectric.shadows.ShadowLog.getLogs().stream().anyMatch(l -> "cross promo accepted: 7".equals(l.msg)), 5000));
		assertNull(Shadows.shadowOf(run.activity).getNextStartedActivity());
		// shown once per session
		run.activity.onWindowFocusChanged(true);
		run.run(500);
		assertNull(EditModeTest.find(run, "NPCSpeechBubble"));
	}

	@Test
	public void acceptedCrossPromotionOpensItsDestination() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		server.answer("UserSessionController.create", sessionWith("\"crossPromos\":{\"system_dialog\":true,\"available\":["
				+ "{\"promo_id\":8,\"state\":\"New\",\"game_name\":\"Farm Friends\",\"destination_url\":\"market://details?id=com.example.farmfriends\"}]}"));
		GameRun run = GameRun.launch(server);
		run.activity.onWindowFocusChanged(true);
		// a plain offer with the server's system_dialog: an AlertDialog whose positive button accepts it
		assertTrue(run.runUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		android.app.AlertDialog offer = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(GameRun.texts(offer.getWindow().getDecorView()).contains("Try Farm Friends"));
		offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(8, awaitSent(run, "CrossPromoController.acceptPromo").getInt("promoID"));
		assertTrue(run.runUntil(() -> Shadows.shadowOf(run.activity).peekNextStartedActivity() != null, 5000));
		Intent opened = Shadows.shadowOf(run.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=com.example.farmfriends", opened.getDataString());
	}

	@Test
	public void surveyShowsItsPageWhenThePlayerIdles() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// the session names the survey page; the server's config shows it 6 s after the load (default 180 s)
		server.answer("UserSessionController.create", sessionWith("\"zsurvey\":\"http://127.0.0.1:18080/survey.html\",\"configs\":["
				+ "{\"name\":\"GameLoadTsecBeforeZSurvey\",\"value\":\"6\"},{\"name\":\"GameIdleTsecBeforeZSurvey\",\"value\":\"0\"}]"));
		GameRun run = GameRun.launch(server);
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "SurveyDialog") != null, 15000));
		android.webkit.WebView web = (android.webkit.WebView) EditModeTest.find(run, "SurveyDialog").getView().findViewById(R.id.content_webview);
		assertEquals("http://127.0.0.1:18080/survey.html", Shadows.shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void questLockHidesTheNotNowButtonOfTheBabyOnItsWay() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// quest 55 under way (it holds the lock); a baby on its way to the nest (stork due in an hour)
		JSONObject k = new JSONObject(BreedingTest.kingdom("[2,4,6]", GINA, nest(2, NOW + 3600, NOW + 86400), STORK, "[6]"));
		k.put("questDatas", new org.json.JSONArray("[{\"id\":\"q553\",\"kingdomId\":\"1\",\"protoQuestId\":55,\"protoQuestDataId\":553,\"amount\":3,\"count\":0}]"));
		server.setKingdom(k.toString());
		GameRun run = GameRun.launch(server);
		// a tap on the nest opens the baby-on-its-way dialog without its "not now", and back can't close it
		run.touchUncovered(run.controller().getEntities().getById(6));
		assertTrue(run.runUntil(() -> EditModeTest.find(run, "BabyOnItsWayModalDialog") != null, 5000));
		Fragment baby = EditModeTest.find(run, "BabyOnItsWayModalDialog");
		assertEquals(View.GONE, find(baby.getView(), "Not Now").getVisibility());
		assertEquals(View.VISIBLE, find(baby.getView(), "Deliver Now").getVisibility());
		assertFalse(((android.support.v4.app.DialogFragment) baby).isCancelable());
		assertNull(GameRun.crash);
	}
}
