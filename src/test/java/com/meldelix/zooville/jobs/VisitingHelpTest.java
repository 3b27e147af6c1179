/*
 * The tests launch against a GameServerStandIn, drive the game through GameRun touches and dialog
 * clicks, and check what the server received, the toasts shown and the heart count in the HUD.
 * visitBusyNeighbor and busyNeighbor build a neighbour session from the kingdom file and open the
 * visit, with a nest expecting a baby and a plot whose expansion cooldown is running. block must
 * be called on a launched run because it asks the world bounds for the plot's index. For that
 * reason the neighbour answer is registered after launch but before the neighbours dialog opens.
 * The level-up test chains a daily bonus, a level-up dialog, the incentivised connect dialog and
 * the Add Friends dialog.
 */
package com.meldelix.zooville.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.meldelix.zooville.jobs.NeighborsTest.cell;
import static com.meldelix.zooville.jobs.NeighborsTest.openNeighbors;
import static com.meldelix.zooville.jobs.NeighborsTest.tr;
import static com.meldelix.zooville.jobs.NeighborsTest.visiting;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.meldelix.dreamzoo.R;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.toybox.utils.StringUtils;
import com.meldelix.zooville.start.GameRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Helping a neighbour with a nest or an expansion, and the incentivised Facebook connect after a level up. */
@RunWith(RobolectricTestRunner.class)
public class VisitingHelpTest {
	/**
	 * The time in seconds is taken once, when the class loads, so the nest's delivery time and the
	 * cooldown start in busyNeighbor share one clock.
	 */
	static final long NOW = System.currentTimeMillis() / 1000;
	/** The neighbour's plot under construction (expansion x, y) and its nest, whose stork is on the way. */
	static final int PLOT_X = 7, PLOT_Y = 9, NEST_ID = 6;

	/**
	 * This runs before every test, so no test starts with the choreographer running.
	 */
	@Before
	public void frames() {
		// view animations (the visiting loader's hills) draw frame after frame; the clock moves only with the looper run
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void speedingUpANeighborsNestAndExpansionSendsVisitorActionsAndEarnsHearts() throws Exception {
		// null keeps the number of visitor actions the game ships with.
		GameRun run = visitBusyNeighbor(null);
		// The heart count is read before any action, as the baseline for both rewards below.
		int hearts = Integer.parseInt(run.text(R.id.visiting_hud_player_social_currency_textview));
		int reward = run.controller().getConfig().getInt("VisitActionLoveReward");
		// the nest with a baby on its way: the baby accelerated
		run.touchEntity((VisualData) run.controller().getEntities().getById(NEST_ID));
		// runUntil keeps the game running until the condition holds and returns false if it still
		// fails after the given milliseconds.
		assertTrue(run.runUntil(() -> run.server.received("NeighborController.performVisitorAction").size() == 1, 10000));
		JSONObject baby = run.server.received("NeighborController.performVisitorAction").get(0).getJSONObject("params");
		assertEquals(NEST_ID, baby.getInt("entityId"));
		assertEquals(GameServerStandIn.NEIGHBOR_ZID, baby.getLong("visitedUserId"));
		assertEquals("1", baby.getJSONObject("metaData").getString("accelerateBabyDelivery"));
		assertTrue(run.runUntil(() -> toast().equals(tr(run, "NeighborBabyAcceleratedFeedbackMsg")), 5000));
		// Each action adds the configured reward once: 10 hearts and a reward of 5 must show "15".
		assertTrue(run.runUntil(() -> Integer.toString(hearts + reward).equals(run.text(R.id.visiting_hud_player_social_currency_textview)), 5000));
		assertEquals(1, run.controller().getVisitActionManager().getNumberOfVisitorActionsPerformed(GameServerStandIn.NEIGHBOR_ZID));
		// the expansion being built: the plot's block accelerated
		ShadowToast.reset();
		touchExpansion(run);
		assertTrue(run.runUntil(() -> run.server.received("NeighborController.performVisitorAction").size() == 2, 10000));
		JSONObject land = run.server.received("NeighborController.performVisitorAction").get(1).getJSONObject("params");
		// The request must name the same expansion index that block computes for the plot at (7,
		// 9).
		assertEquals(block(run), land.getJSONObject("metaData").getInt("expansionBlock"));
		assertEquals(GameServerStandIn.NEIGHBOR_ZID, land.getLong("visitedUserId"));
		assertTrue(run.runUntil(() -> toast().equals(tr(run, "NeighborExpansionAcceleratedFeedbackMsg")), 5000));
		// After two actions the count is the baseline plus two rewards: 10 and a reward of 5 give
		// "20".
		assertTrue(run.runUntil(() -> Integer.toString(hearts + 2 * reward).equals(run.text(R.id.visiting_hud_player_social_currency_textview)), 5000));
		assertNull(GameRun.crash);
	}

	@Test
	public void onceTheVisitsActionsAreUsedUpTheExpansionIsNotSpedUp() throws Exception {
		// one action allowed per visit to a community neighbour
		GameRun run = visitBusyNeighbor(1);
		run.touchEntity((VisualData) run.controller().getEntities().getById(NEST_ID));
		assertTrue(run.runUntil(() -> run.server.received("NeighborController.performVisitorAction").size() == 1, 10000));
		// The expansion is touched only after the manager reports the limit reached, so the check
		// below tests the limit and not the timing of the first request.
		assertTrue(run.runUntil(() -> run.controller().getVisitActionManager().allAllowedActionsUsedUp(GameServerStandIn.NEIGHBOR_ZID), 5000));
		String hearts = run.text(R.id.visiting_hud_player_social_currency_textview);
		ShadowToast.reset();
		touchExpansion(run);
		// Nothing is expected to arrive, so the test runs for a fixed 1.5 s and then checks that
		// the request count is still 1.
		run.run(1500);
		assertEquals(1, run.server.received("NeighborController.performVisitorAction").size());
		// The reset above makes any toast from the expansion touch show up here.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(hearts, run.text(R.id.visiting_hud_player_social_currency_textview));
		assertNull(GameRun.crash);
	}

	@Test
	public void aLevelUpWithTheConnectQuestOnOffersTheFacebookConnect() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// the connect quest (54) started by the server; this version rated, so level 3 asks no rating
		JSONObject k = new JSONObject(new String(Files.readAllBytes(Paths.get(GameServerStandIn.KINGDOM_FILE)), StandardCharsets.UTF_8));
		// The kingdom's questDatas array is replaced outright, so quest 54, not yet done (count 0
		// of amount 1), is the only quest.
		k.put("questDatas", new JSONArray("[{\"id\":\"q542\",\"kingdomId\":\"1\",\"protoQuestId\":54,\"protoQuestDataId\":542,\"amount\":1,\"count\":0}]")).put("gameRatedThisVersion", true);
		server.setKingdom(k.toString());
		GameRun run = GameRun.launch(server);
		// a day-one bonus of 260 xp, taken when the game comes back to the foreground: 50 xp to 310, level 3
		server.answer("UserSessionController.applicationCameToForeground", "{\"messages\":[{\"id\":\"db9\",\"type\":4,"
				+ "\"frequency\":\"daily\",\"bonusAmounts\":[260,1,1,1],\"bonusTypes\":[\"xp\",\"gold\",\"gold\",\"gold\"],\"bonusConsecutiveDays\":1}]}");
		// Pausing and then resuming makes the game report a return to the foreground, which the
		// server answers with the bonus message above.
		run.activityController.pause();
		run.run(300);
		run.activityController.resume();
		assertTrue(run.runUntil(() -> run.fragment("DailyBonusDialog") != null, 10000));
		// "Not now" closes the bonus dialog, and the level-up dialog that follows shows the 260 xp
		// were applied.
		run.fragment("DailyBonusDialog").getView().findViewById(R.id.daily_bonus_not_now).performClick();
		assertTrue(run.runUntil(() -> run.fragment("LevelUpDialog") != null, 5000));
		assertEquals("3", run.text(R.id.hud_player_level_textview));
		run.fragment("LevelUpDialog").getView().findViewById(R.id.level_up_not_now).performClick();
		// level 3 is in ConnectFBafterLevelUp: the offer, with the quest's cash reward
		assertTrue(run.runUntil(() -> run.fragment("IncentivizedConnectToFacebookDialog") != null, 5000));
		View offer = run.fragment("IncentivizedConnectToFacebookDialog").getView();
		// tr looks up the expected text through the running game, so the check follows whatever
		// text the game holds for IncentivizedFBTitle.
		assertEquals(tr(run, "IncentivizedFBTitle"), ((TextView) offer.findViewById(R.id.title_text)).getText().toString());
		assertTrue(offer.findViewById(R.id.incent_sparkles_message).isShown());
		// "5 Cash" is the reward of the connect quest set up above, not of the daily bonus.
		assertEquals("Connect and get 5 Cash!", ((TextView) offer.findViewById(R.id.incent_sparkles_message)).getText().toString());
		// Connect: signed in through the Facebook stand-in, the quest done and reported
		offer.findViewById(R.id.incent_connect_button).performClick();
		assertTrue(run.runUntil(() -> run.controller().getSocialManager().getFacebookManager().isSessionValid(), 10000));
		// The quest's completion is sent in a batch, so the test waits for the server to receive
		// it.
		assertTrue(run.runUntil(() -> !run.server.received("KingdomController.completedQuests").isEmpty(), 10000));
		assertEquals(54, run.server.received("KingdomController.completedQuests").get(0).getJSONObject("params").getInt("protoQuestId"));
		// the signed-in player's batches carry the Facebook session's token
		assertEquals(run.controller().getSocialManager().getFacebookManager().getAccessToken(),
				run.server.received("KingdomController.completedQuests").get(0).optString("access_token"));
		// A successful connect closes the offer.
		assertNull(run.fragment("IncentivizedConnectToFacebookDialog"));
		// signed in, Add Friends shows the friends playing
		Fragment neighbors = openNeighbors(run);
		neighbors.getView().findViewById(R.id.neighbor_dialog_add_friends_button).performClick();
		assertTrue(run.runUntil(() -> run.fragment("AddFriendsDialog") != null, 5000));
		TextView sub = (TextView) run.fragment("AddFriendsDialog").getView().findViewById(R.id.sub_header_text);
		// "{numfriends}" is filled with 0, so the header must read as no friends playing.
		assertTrue(run.runUntil(() -> sub.getText().toString().equals(tr(run, "FriendsPlaying").replace("{numfriends}", "0")), 10000));
		assertNull(GameRun.crash);
	}

	/** Launches (with this many visitor actions allowed, or the shipped number) and visits Nell, whose zoo has a nest and an expansion under way. */
	static GameRun visitBusyNeighbor(Integer actionsAllowed) throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// The limit is set only when one is given, so null leaves the session config as it was.
		if (actionsAllowed != null) server.sessionConfig("NumberOfVisitorActionsAllowed", actionsAllowed);
		GameRun run = GameRun.launch(server);
		// busyNeighbor needs the launched run to compute the plot's block, so this answer can only
		// be registered after launch.
		server.answer("NeighborController.retrieveNeighborInfo", busyNeighbor(block(run)).toString());
		Fragment dialog = openNeighbors(run);
		// The cell is found by the zoo name that busyNeighbor sets, "Nell's Zoo".
		cell(dialog, "Nell's Zoo").performClick();
		assertTrue(run.runUntil(() -> visiting(run), 20000));
		// An active land expansion cooldown shows that the neighbour's cooldowns were loaded with
		// the visit, so the plot is under construction.
		assertNotNull(run.controller().getCooldownManager().getFirstActiveLandExpansionCooldown());
		return run;
	}

	/** The neighbour's session: the starting kingdom with a nest (baby due in an hour) in habitat 1 and a plot being built. */
	static JSONObject busyNeighbor(int block) throws Exception {
		long zid = GameServerStandIn.NEIGHBOR_ZID;
		JSONObject k = new JSONObject(new String(Files.readAllBytes(Paths.get(GameServerStandIn.KINGDOM_FILE)), StandardCharsets.UTF_8));
		k.put("id", zid).put("name", "Nell's Zoo").put("userName", "Nell").put("trackingID", "neighbor-" + zid);
		JSONArray es = k.getJSONArray("entities");
		// Only entity 1 has its residentIds replaced, so the new nest (NEST_ID) joins the
		// residents 2 and 4.
		for (int i = 0; i < es.length(); i++) {
			if (es.getJSONObject(i).getInt("id") == 1) es.getJSONObject(i).put("residentIds", new JSONArray("[2,4," + NEST_ID + "]"));
		}
		// The baby is due an hour after NOW (deliveredAt), and witheredAt lies a day after NOW.
		es.put(new JSONObject("{\"id\":" + NEST_ID + ",\"protoEntityId\":3001,\"locationX\":138,\"locationY\":138,\"babyProtoEntityId\":2004,"
				+ "\"stage\":2,\"deliveredAt\":" + (NOW + 3600) + ",\"witheredAt\":" + (NOW + 86400) + "}"));
		// the plot is bought with coins (the first expansion, built for 60 s), its cooldown running since now
		k.getJSONArray("blocks").put(block, 2);
		k.put("nextExpansionNumber", 2);
		// The cooldown's key is the MD5 hex digest of "LandExpansionCooldownblock" followed by the
		// index: block 12 would be keyed by the digest of "LandExpansionCooldownblock12". The
		// cooldown's time array holds its start, NOW.
		JSONObject cooldowns = new JSONObject().put(StringUtils.md5HexDigest("LandExpansionCooldownblock" + block),
				new JSONObject().put("type", "LandExpansionCooldown").put("time", new JSONArray().put(NOW)));
		// The user id and sgsZid are sent as strings, while neighborId is sent as a number.
		return new JSONObject().put("user", new JSONObject().put("id", Long.toString(zid)).put("zoo_code", 123457))
				.put("kingdom", k).put("sessionInfo", new JSONObject().put("sgsZid", Long.toString(zid)))
				.put("neighborId", zid).put("cooldowns", cooldowns);
	}

	static int block(GameRun run) {
		// Converts the plot's expansion coordinates (PLOT_X, PLOT_Y) to the index used by the
		// blocks array, the expansions list and the cooldown key.
		return run.controller().getWorldBounds().getExpansionIndexFromExpansionCordinates(PLOT_X, PLOT_Y);
	}

	static void touchExpansion(GameRun run) {
		// The plot must exist in the visitor's expansion list, or the touch below would have no
		// target.
		com.meldelix.mobileville.model.Expansion site = run.controller().getExpansions().get(block(run));
		assertNotNull(site);
		float[] c = site.getVisual().getSceneCenterCoordinates();
		// Touching the scene centre of the plot's visual acts like a tap on the plot.
		run.touchScene(c[0], c[1]);
	}

	static String toast() {
		// Reads the text of visitor_accel_text in the latest toast's view. It returns an empty
		// string when there is no toast, no view or no such TextView, so the runUntil comparisons
		// just keep waiting.
		android.widget.Toast t = ShadowToast.getLatestToast();
		if (t == null || t.getView() == null) return "";
		TextView text = (TextView) t.getView().findViewById(R.id.visitor_accel_text);
		return text == null ? "" : text.getText().toString();
	}
}
