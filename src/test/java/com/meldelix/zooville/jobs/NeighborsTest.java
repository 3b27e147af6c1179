/*
 * Drives the social features through GameRun against GameServerStandIn: the neighbors dialog,
 * visits, zoo codes, gifts, Facebook sign-in and the visitor avatars. Server behaviour is set
 * before launch with setKingdom, answer and sessionConfig. Each test then asserts on the requests
 * the server received and on fragments looked up by simple name. Waits use runUntil with long
 * bounds, because visits and replies take several looper turns. Most tests end with GameRun.crash
 * being null, so any crash GameRun recorded during the run fails the test.
 */
package com.meldelix.zooville.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelix.dreamzoo.R;
import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.zooville.start.GameRun;
import com.meldelix.zooville.ui.social.NeighborFacebookFriendGridCell;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

/** The neighbors dialog, visiting and helping, gifts, zoo codes and the neighbours' avatars in the zoo. */
@RunWith(RobolectricTestRunner.class)
public class NeighborsTest {
	/**
	 * This runs before every test, so the choreographer is paused in all of them.
	 */
	@Before
	public void frames() {
		// view animations (the visiting loader's hills) draw frame after frame; the clock moves only with the looper run
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void visitANeighborFromTheDialogAndGoHome() throws Exception {
		GameRun run = GameRun.launch();
		// openNeighbors has already waited for both lists to load.
		Fragment dialog = openNeighbors(run);
		List<String> texts = GameRun.texts(dialog.getView());
		assertTrue(texts.toString(), texts.contains("Nell's Zoo") && texts.contains("Cora's Zoo"));
		// The player's own zoo code shows in the dialog.
		assertTrue(texts.toString(), texts.contains("HAQI"));
		// a tap on the neighbor's cell: the loading dialog, then the neighbor's zoo with the visiting HUD
		cell(dialog, "Nell's Zoo").performClick();
		assertTrue(run.runUntil(() -> visiting(run), 20000));
		// neighborId is sent as a string, "2002".
		JSONObject visit = run.server.received("NeighborController.retrieveNeighborInfo").get(0).getJSONObject("params");
		assertEquals("2002", visit.getString("neighborId"));
		assertEquals("Nell's Zoo", run.text(R.id.visiting_hud_zoo_name));
		// While visiting, the current zid is the neighbor's.
		assertEquals(GameServerStandIn.NEIGHBOR_ZID, run.controller().getCurrentZid());
		assertTrue(run.controller().getPlayState().isVisiting());
		// The loading dialog must be gone once the visit shows.
		assertNull(run.fragment("VisitingLoadingDialog"));
		// home: UserController.gotoHomeZoo, the own zoo and HUD back
		run.tap(R.id.visiting_hud_home_button);
		// Coming home needs both the zoo shown and the play state out of visiting. The first wait
		// ended on the visiting HUD alone.
		assertTrue(run.runUntil(() -> run.isZooShown() && !run.controller().getPlayState().isVisiting(), 20000));
		assertEquals(1, run.server.received("UserController.gotoHomeZoo").size());
		assertEquals("Local Zoo", run.text(R.id.hud_zoo_name_textview));
		assertNull(GameRun.crash);
	}

	@Test
	public void aNeighborWithMoreActionsUsedThanNowAllowedIsNotVisitedAgain() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// two actions used on Nell's zoo an hour ago; one is allowed now
		server.sessionConfig("NumberOfVisitorActionsAllowed", 1);
		// The visitedArray entry records Nell's zoo with 2 actions used an hour ago. Only 1 action
		// is allowed now, so 2 exceeds the limit.
		server.setKingdom(kingdom("{}", "{\"" + GameServerStandIn.NEIGHBOR_ZID + "\":[\"C\"," + (System.currentTimeMillis() / 1000 - 3600) + ",2,1]}"));
		GameRun run = GameRun.launch(server);
		cell(openNeighbors(run), "Nell's Zoo").performClick();
		run.run(2000);
		// The tap sent no visit request, and the play state never entered visiting.
		assertTrue(run.server.received("NeighborController.retrieveNeighborInfo").isEmpty());
		assertFalse(run.controller().getPlayState().isVisiting());
		assertNull(GameRun.crash);
	}

	@Test
	public void aWrongZooCodeIsRefusedAnUnknownOneShowsTheErrorAndAKnownOneIsAdded() throws Exception {
		GameRun run = GameRun.launch();
		Fragment neighbors = openNeighbors(run);
		neighbors.getView().findViewById(R.id.neighbor_dialog_zoo_code_invite_button).performClick();
		run.run(300);
		Fragment invite = run.fragment("InviteZooCodeDialog");
		assertNotNull(run.openDialogs().toString(), invite);
		EditText code = (EditText) invite.getView().findViewById(R.id.zoo_code_add_edittext);
		TextView status = (TextView) invite.getView().findViewById(R.id.zoo_code_add_status_textview);
		View add = invite.getView().findViewById(R.id.zoo_code_add_button);
		// empty, then the player's own code: refused by the dialog, nothing sent
		add.performClick();
		// With the field empty, the dialog shows the first error text without contacting the
		// server.
		assertEquals(tr(run, "AddFriendCodeError_0"), status.getText().toString());
		code.setText("haqi");
		add.performClick();
		// The lower-case "haqi" is refused as the player's own code, which shows as "HAQI". The
		// next check confirms no request went out.
		assertEquals(tr(run, "CannotAddOwnCode"), status.getText().toString());
		run.run(500);
		assertTrue(run.server.received("NeighborController.anonymousNeighborRequest").isEmpty());
		// a code that names no user the server knows: sent with the code's number, the server's error shows in red
		int lists = run.server.received("UserController.getNeighbors").size();
		code.setText("HAQJ");
		add.performClick();
		// The field is cleared as soon as the code is sent.
		assertEquals("", code.getText().toString());
		String cannot = run.controller().getLocalizationManager().translate("Main", "CannotAddFriendCode", "friendCode", "HAQJ");
		int red = invite.getResources().getColor(R.color.text_red);
		// The error must both start with the translated text and use the text_red colour.
		assertTrue(run.runUntil(() -> status.getText().toString().startsWith(cannot) && status.getCurrentTextColor() == red, 15000));
		// The request carries a single id.
		assertEquals("[123457]", run.server.received("NeighborController.anonymousNeighborRequest").get(0).getJSONObject("params").getJSONArray("neighborIds").toString());
		// the community member's code (its number): added, and the neighbours asked for again, once (none for the unknown code)
		code.setText("CZB");
		add.performClick();
		assertTrue(run.runUntil(() -> status.getText().toString().equals(
				run.controller().getLocalizationManager().translate("Main", "AddFriendCodeSuccess", "friendName", "CZB")), 15000));
		// The community member's code is sent as COMMUNITY_ZID.
		assertEquals("[" + GameServerStandIn.COMMUNITY_ZID + "]", run.server.received("NeighborController.anonymousNeighborRequest").get(1).getJSONObject("params").getJSONArray("neighborIds").toString());
		assertTrue(run.runUntil(() -> run.server.received("UserController.getNeighbors").size() > lists, 15000));
		// Exactly one more getNeighbors was sent, after the success.
		assertEquals(lists + 1, run.server.received("UserController.getNeighbors").size());
		assertNull(GameRun.crash);
	}

	@Test
	public void theZooCodeIsSharedAsTextAndExplained() throws Exception {
		GameRun run = GameRun.launch();
		Fragment neighbors = openNeighbors(run);
		neighbors.getView().findViewById(R.id.neighbor_dialog_share_zoo_code_button).performClick();
		// Sharing starts a chooser wrapping an ACTION_SEND whose text is the code alone.
		Intent chooser = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("HAQI", share.getStringExtra(Intent.EXTRA_TEXT));
		neighbors.getView().findViewById(R.id.neighbor_dialog_zoo_code_info_button).performClick();
		run.run(300);
		assertNotNull(run.openDialogs().toString(), run.fragment("ZooCodeInfoDialog"));
		assertNull(GameRun.crash);
	}

	@Test
	public void aGiftChosenForTheNeighborsIsSent() throws Exception {
		GameRun run = GameRun.launch();
		Fragment neighbors = openNeighbors(run);
		neighbors.getView().findViewById(R.id.neighbor_dialog_send_gifts_button).performClick();
		run.run(300);
		Fragment select = run.fragment("GiftSelectDialog");
		assertNotNull(run.openDialogs().toString(), select);
		// a gift's Send: the neighbor picker, all neighbors selected, Send Gifts
		View send = find(select.getView(), android.widget.Button.class, new ArrayList<>()).stream()
				.filter(b -> b.getId() == R.id.gift_cell_send_button).findFirst().orElseThrow(() -> new AssertionError(GameRun.texts(select.getView())));
		send.performClick();
		run.run(300);
		Fragment pick = run.fragment("GiftNeighboursSelectionDialog");
		assertNotNull(run.openDialogs().toString(), pick);
		assertTrue(GameRun.texts(pick.getView()).toString(), GameRun.texts(pick.getView()).contains("Nell's Zoo"));
		// Select all means the request should contain NEIGHBOR_ZID.
		pick.getView().findViewById(R.id.gift_select_all_friends).performClick();
		run.run(100);
		pick.getView().findViewById(R.id.gift_select_neighbour_send_gifts).performClick();
		assertTrue(run.runUntil(() -> !run.server.received("GiftsController.sent").isEmpty(), 15000));
		String params = run.server.received("GiftsController.sent").get(0).getJSONObject("params").toString();
		// The parameters as a string must contain both the neighbor's zid and the cooldown key.
		assertTrue(params, params.contains(Long.toString(GameServerStandIn.NEIGHBOR_ZID)));
		assertTrue(params, params.contains("SendGiftCooldown"));
		// the sent toast
		assertTrue(run.runUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null, 2000));
		// The toast's first text must be the translated sent message.
		assertEquals(tr(run, "GiftSentToastMessage"), GameRun.texts(org.robolectric.shadows.ShadowToast.getLatestToast().getView()).get(0));
		assertNull(run.fragment("GiftSelectDialog"));
		assertNull(GameRun.crash);
	}

	@Test
	public void helpingANeighborsDirtyAnimalSendsTheVisitorActionAndEarnsHearts() throws Exception {
		GameRun run = GameRun.launch();
		Fragment dialog = openNeighbors(run);
		cell(dialog, "Nell's Zoo").performClick();
		assertTrue(run.runUntil(() -> visiting(run), 20000));
		// The hearts shown before the action are kept as text. The expected value is this number
		// plus VisitActionLoveReward.
		String hearts = run.text(R.id.visiting_hud_player_social_currency_textview);
		// Entity 4 is the neighbor's animal touched below.
		com.meldelix.mobileville.entity.BaseEntity zed = run.controller().getEntities().getById(4);
		run.touchEntity((com.meldelix.mobileville.renderer.entity.visual.VisualData) zed);
		// the focused animal's action: cleaning, scrubbed until the bar is full enough
		assertTrue(run.runUntil(() -> run.activity.findViewById(R.id.selected_animal_context_menu).getVisibility() == View.VISIBLE, 3000));
		run.tap(R.id.selected_animal_interact_button);
		// Play state 2 is reached once interaction with the animal begins.
		assertTrue(run.runUntil(() -> run.controller().getPlayState().getState() == 2, 3000));
		com.meldelix.zooville.visual.minigames.AnimalInteractionProgressBar bar =
				((com.meldelix.zooville.controller.operation.ZooVillePlayState) run.controller().getPlayState()).getProgressBar();
		// The scrubbing is shared with ZooPlayTest.
		ZooPlayTest.scrubAndLetGoInsideTheMarker(run, (com.meldelix.zooville.entity.ZooAnimalEntity) zed, bar);
		// the visitor action goes to the server, and the hearts come in
		assertTrue(run.runUntil(() -> !run.server.received("NeighborController.performVisitorAction").isEmpty(), 10000));
		JSONObject action = run.server.received("NeighborController.performVisitorAction").get(0).getJSONObject("params");
		// The visitor action names entity 4 and the visited user.
		assertEquals(4, action.getInt("entityId"));
		assertEquals(GameServerStandIn.NEIGHBOR_ZID, action.getLong("visitedUserId"));
		int reward = run.controller().getConfig().getInt("VisitActionLoveReward");
		assertTrue(run.runUntil(() -> Integer.toString(Integer.parseInt(hearts) + reward)
				.equals(run.text(R.id.visiting_hud_player_social_currency_textview)), 5000));
		// the action is counted against the visit's limit
		assertEquals(1, run.controller().getVisitActionManager().getNumberOfVisitorActionsPerformed(GameServerStandIn.NEIGHBOR_ZID));
		assertNull(GameRun.crash);
	}

	@Test
	public void theHarvestCountdownHiddenInANeighborsZooShowsAgainAtHome() throws Exception {
		GameRun run = GameRun.launch();
		cell(openNeighbors(run), "Nell's Zoo").performClick();
		assertTrue(run.runUntil(() -> visiting(run), 20000));
		View menu = run.activity.findViewById(R.id.selected_animal_context_menu);
		View countdown = run.activity.findViewById(R.id.selected_animal_harvest_textview);
		run.touchEntity((com.meldelix.mobileville.renderer.entity.visual.VisualData) run.controller().getEntities().getById(4));
		assertTrue(run.runUntil(() -> menu.getVisibility() == View.VISIBLE, 3000));
		// While visiting, the menu's harvest countdown is GONE.
		assertEquals(View.GONE, countdown.getVisibility());
		run.tap(R.id.selected_animal_close_button);
		run.tap(R.id.visiting_hud_home_button);
		assertTrue(run.runUntil(() -> run.isZooShown() && !run.controller().getPlayState().isVisiting(), 20000));
		// at home the ready coins are collected first, so a tap on Zed focuses it
		com.meldelix.zooville.entity.ZooHabitatEntity habitat = (com.meldelix.zooville.entity.ZooHabitatEntity) run.controller().getEntities().getById(1);
		// The habitat's collection sign is touched first, and the wait runs until it is no longer
		// collectable. Only then is the animal touched.
		run.touchUncovered(habitat.getCollectionSign());
		assertTrue(run.runUntil(() -> !habitat.getCollectionSign().isCollectable(), 15000));
		run.touchEntity((com.meldelix.mobileville.renderer.entity.visual.VisualData) run.controller().getEntities().getById(4));
		assertTrue(run.runUntil(() -> menu.getVisibility() == View.VISIBLE, 3000));
		// At home the same countdown view is VISIBLE again.
		assertEquals(View.VISIBLE, countdown.getVisibility());
		assertNull(GameRun.crash);
	}

	@Test
	public void withNoNeighborsGiftsPromptAndAddFriendsSignsInToFacebook() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// getNeighbors answers with empty lists, so only community members, such as Cora's Zoo,
		// appear.
		server.answer("UserController.getNeighbors", "{\"neighbors\":[],\"pendingNeighbors\":[],\"invitedFBUsers\":[]}");
		GameRun run = GameRun.launch(server);
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_neighbors_button);
		Fragment neighbors = run.fragment("NeighborsDialog");
		assertTrue(run.runUntil(() -> GameRun.texts(neighbors.getView()).contains("Cora's Zoo"), 20000));
		assertTrue(GameRun.texts(neighbors.getView()).contains(tr(run, "NoNeighbors")));
		neighbors.getView().findViewById(R.id.neighbor_dialog_send_gifts_button).performClick();
		run.run(300);
		// With no neighbors, Send Gifts shows SendGiftPromptDialog instead of GiftSelectDialog and
		// closes the neighbors dialog too.
		assertNotNull(run.openDialogs().toString(), run.fragment("SendGiftPromptDialog"));
		assertNull(run.fragment("GiftSelectDialog"));
		assertNull(run.fragment("NeighborsDialog"));
		// Add Friends (the dialog again): the Facebook gate, signed in through the stand-in, then the friends to invite
		run.activity.showNeighbourDialog();
		run.run(300);
		run.fragment("NeighborsDialog").getView().findViewById(R.id.neighbor_dialog_add_friends_button).performClick();
		run.run(300);
		// While signed out, Add Friends opens a BaseModalDialog with a button labelled with the
		// fbLogin text.
		Fragment gate = run.fragment("BaseModalDialog");
		assertNotNull(run.openDialogs().toString(), gate);
		button(gate.getView(), tr(run, "fbLogin")).performClick();
		assertTrue(run.runUntil(() -> run.controller().getSocialManager().getFacebookManager().isSessionValid(), 10000));
		// signed in, Add Friends opens the friends dialog
		run.fragment("NeighborsDialog").getView().findViewById(R.id.neighbor_dialog_add_friends_button).performClick();
		run.run(500);
		assertTrue(run.runUntil(() -> !run.server.received("GameSocialGraphController.getPotentialNeighbors").isEmpty(), 10000));
		Fragment addFriends = run.fragment("AddFriendsDialog");
		assertNotNull(run.openDialogs().toString(), addFriends);
		// the friends' list comes in (its "friends playing" count shown)
		TextView sub = (TextView) addFriends.getView().findViewById(R.id.sub_header_text);
		// A non-empty sub header means the friends' reply arrived. The extra second lets later
		// replies land before the crash check.
		assertTrue(run.runUntil(() -> sub.getText().length() > 0, 10000));
		run.run(1000);
		assertNull(GameRun.crash);
		// closed: friends' lists that come in later leave it alone
		addFriends.getView().findViewById(R.id.close_button).performClick();
		run.run(500);
		// The dialog is gone after close, and the crash was already checked before closing.
		assertNull(run.fragment("AddFriendsDialog"));
	}

	/** Robolectric's TabHost finds its TabWidget only in an activity's own window, not in a dialog's. */
	@org.robolectric.annotation.Implements(android.widget.TabHost.class)
	public static class DialogTabHost extends org.robolectric.shadows.ShadowTabHost {
		/**
		 * Looks up android.R.id.tabs in the host view's own subtree, so the widget is found
		 * wherever the host sits. The result is null when there is none.
		 */
		@org.robolectric.annotation.Implementation
		protected android.widget.TabWidget getTabWidget() {
			return (android.widget.TabWidget) realView.findViewById(android.R.id.tabs);
		}

		@org.robolectric.annotation.Implementation
		protected void addTab(android.widget.TabHost.TabSpec spec) {
			super.addTab(spec);
			// After each added spec, a blank view is added to the widget, so the widget holds one
			// child per tab.
			if (getTabWidget() != null) getTabWidget().addView(new View(realView.getContext()));
		}
	}

	/**
	 * The Config installs DialogTabHost for this test only.
	 */
	@Test
	@org.robolectric.annotation.Config(shadows = DialogTabHost.class)
	public void aFacebookFriendPlayingIsInvitedAndTheWallPostPreviewed() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// Fern (zid 3003) is already playing and Gus (zid 3004) is not.
		server.answer("GameSocialGraphController.getPotentialNeighbors", "{\"potentialNeighbors\":["
				+ "{\"zid\":3003,\"facebookId\":9003,\"name\":\"Fern\",\"alreadyPlaying\":\"true\"},"
				+ "{\"zid\":3004,\"facebookId\":9004,\"name\":\"Gus\",\"alreadyPlaying\":\"false\"}]}");
		GameRun run = GameRun.launch(server);
		Fragment neighbors = openNeighbors(run);
		neighbors.getView().findViewById(R.id.neighbor_dialog_add_friends_button).performClick();
		run.run(300);
		button(run.fragment("BaseModalDialog").getView(), tr(run, "fbLogin")).performClick();
		assertTrue(run.runUntil(() -> run.controller().getSocialManager().getFacebookManager().isSessionValid(), 10000));
		run.fragment("NeighborsDialog").getView().findViewById(R.id.neighbor_dialog_add_friends_button).performClick();
		run.run(500);
		Fragment addFriends = run.fragment("AddFriendsDialog");
		assertNotNull(run.openDialogs().toString(), addFriends);
		// the friend playing comes in selected; Add sends the neighbor request with its zid
		View add = addFriends.getView().findViewById(R.id.add_friends_button);
		assertTrue(run.runUntil(() -> add.getVisibility() == View.VISIBLE, 10000));
		add.performClick();
		assertTrue(run.runUntil(() -> !run.server.received("NeighborController.neighborRequest").isEmpty(), 10000));
		JSONObject request = run.server.received("NeighborController.neighborRequest").get(0).getJSONObject("params");
		// Only [3003] is sent: the playing friend comes in selected and Gus does not.
		assertEquals("[3003]", request.getJSONArray("neighborIds").toString());
		// the wall post preview
		addFriends.getView().findViewById(R.id.preview_post_button).performClick();
		run.run(300);
		assertNotNull(run.openDialogs().toString(), run.fragment("FacebookInvitePreviewDialog"));
		assertNull(GameRun.crash);
	}

	@Test
	public void theLevelUpShareSignsInAndPostsToTheWall() throws Exception {
		GameRun run = GameRun.launch();
		run.activity.showLevelUpDialog();
		run.run(500);
		Fragment levelUp = run.fragment("LevelUpDialog");
		assertNotNull(run.openDialogs().toString(), levelUp);
		// Share while signed out: the dialog closes, the stand-in signs in, then the level-up feed post goes on the wall
		int posts = com.facebook.android.Facebook.wall().size();
		levelUp.getView().findViewById(R.id.level_up_share).performClick();
		assertTrue(run.runUntil(() -> run.controller().getSocialManager().getFacebookManager().isSessionValid(), 10000));
		assertTrue(run.runUntil(() -> com.facebook.android.Facebook.wall().size() > posts, 10000));
		assertNull(run.fragment("LevelUpDialog"));
		String post = com.facebook.android.Facebook.wall().get(posts);
		// The post must mention the controller's current level.
		assertTrue(post, post.contains("Stand reached level " + run.controller().getLevel() + "!"));
		assertNull(GameRun.crash);
	}

	@Test
	public void aNeighborsRecentVisitWalksInTheZooAndATapFocusesTheCamera() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		long now = System.currentTimeMillis() / 1000;
		// Nell visited an hour ago (status, last action time, actions, visits); the player hasn't visited back
		server.setKingdom(kingdom("{\"" + GameServerStandIn.NEIGHBOR_ZID + "\":[\"C\"," + (now - 3600) + ",1,1]}", "{}"));
		GameRun run = GameRun.launch(server);
		assertTrue(run.isZooShown());
		List<com.meldelix.mobileville.entity.BaseEntity> avatars = avatars(run);
		assertEquals(run.entities().toString(), 1, avatars.size());
		com.meldelix.zooville.visual.npc.ZooNPCVisitorAvatarEntity avatar = (com.meldelix.zooville.visual.npc.ZooNPCVisitorAvatarEntity) avatars.get(0);
		assertNotNull(avatar.getVisual());
		// it wanders about the zoo
		int x = avatar.getGridX(), y = avatar.getGridY();
		// Grid coordinates are kept and compared until either one changes.
		assertTrue(run.runUntil(() -> avatar.getGridX() != x || avatar.getGridY() != y, 20000));
		// a tap on it: the camera centres on it (it walks on: a tap that lands beside it is tried again)
		com.meldelix.mobileville.renderer.ui.VilleCamera camera = run.activity.getCamera();
		boolean focused = false;
		// At most four tries. Each takes the avatar's scene centre before touching it and waits 2
		// s for the camera centre to come within 10 px on both axes.
		for (int i = 0; i < 4 && !focused; i++) {
			float[] c = run.sceneCenter(avatar);
			run.touchEntity(avatar);
			focused = run.runUntil(() -> Math.abs(camera.getCenterX() - c[0]) < 10 && Math.abs(camera.getCenterY() - c[1]) < 10, 2000);
		}
		assertTrue(camera.getCenterX() + "," + camera.getCenterY(), focused);
		assertNull(GameRun.crash);
	}

	@Test
	public void theVisitorsAvatarsWalkAgainAfterVisitingANeighbor() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// One visitor, 2007, visited an hour ago, so one avatar exists before the visit.
		server.setKingdom(kingdom("{\"2007\":[\"C\"," + (System.currentTimeMillis() / 1000 - 3600) + ",0,1]}", "{}"));
		GameRun run = GameRun.launch(server);
		com.meldelix.mobileville.entity.BaseEntity before = avatars(run).get(0);
		cell(openNeighbors(run), "Nell's Zoo").performClick();
		assertTrue(run.runUntil(() -> visiting(run), 20000));
		// While visiting, no visitor avatars exist.
		assertTrue(avatars(run).isEmpty());
		run.tap(R.id.visiting_hud_home_button);
		assertTrue(run.runUntil(() -> run.isZooShown() && !run.controller().getPlayState().isVisiting(), 20000));
		// the zoo's entities were made anew: so is the avatar, with its visual
		assertTrue(run.runUntil(() -> avatars(run).size() == 1, 5000));
		// The avatar after returning is a different object and has a visual.
		assertTrue(avatars(run).get(0) != before && avatars(run).get(0).getVisual() != null);
		assertNull(GameRun.crash);
	}

	@Test
	public void onlyRecentUnreturnedVisitsWithActionsLeftSpawnAvatarsUpToTheCap() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		long now = System.currentTimeMillis() / 1000, hour = 3600, day = 86400;
		// 2002 visited back since; 2003's visit older than VisitorAvatarExpiredDays (7); the player used up its actions on 2004;
		// 2005 visited back before its visit; 2006-2008 never visited back (2006's visit a month old: no expiry for them)
		String visitors = "{\"2002\":[\"C\"," + (now - hour) + ",0,1],\"2003\":[\"C\"," + (now - 8 * day) + ",0,1],"
				+ "\"2004\":[\"C\"," + (now - hour) + ",0,1],\"2005\":[\"C\"," + (now - hour) + ",0,1],"
				+ "\"2006\":[\"C\"," + (now - 30 * day) + ",0,1],\"2007\":[\"C\"," + (now - hour) + ",0,1],\"2008\":[\"C\"," + (now - hour) + ",0,1]}";
		String visited = "{\"2002\":[\"C\"," + (now - 60) + ",0,1],\"2003\":[\"C\"," + (now - 9 * day) + ",0,1],"
				+ "\"2004\":[\"C\"," + (now - 2 * hour) + ",5,1],\"2005\":[\"C\"," + (now - 2 * hour) + ",0,1]}";
		server.setKingdom(kingdom(visitors, visited));
		GameRun run = GameRun.launch(server);
		assertTrue(run.isZooShown());
		// four may show, MaxVisitorAvatarsDisplayed (3) do
		java.lang.reflect.Field shown = com.meldelix.zooville.npc.ZooNPCManager.class.getDeclaredField("mCurrentNPCVisitorAvatarEntities");
		shown.setAccessible(true);
		java.util.Set<?> zids = ((java.util.Map<?, ?>) shown.get(run.controller().getNPCManager())).keySet();
		assertEquals(zids.toString(), 3, zids.size());
		// The keys are Long values. containsAll allows any three of the four eligible zids,
		// because which one is left out is not fixed.
		assertTrue(zids.toString(), java.util.Arrays.asList(2005L, 2006L, 2007L, 2008L).containsAll(zids));
		assertEquals(3, avatars(run).size());
		assertNull(GameRun.crash);
	}

	/** The starting kingdom with these visits to the player (visitorArray) and by the player (visitedArray). */
	static String kingdom(String visitorArray, String visitedArray) throws Exception {
		// Reads the default kingdom file as UTF-8 and replaces visitorArray and visitedArray with
		// these objects. Malformed input throws a JSONException.
		JSONObject k = new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(GameServerStandIn.KINGDOM_FILE)), "UTF-8"));
		return k.put("visitorArray", new JSONObject(visitorArray)).put("visitedArray", new JSONObject(visitedArray)).toString();
	}

	static List<com.meldelix.mobileville.entity.BaseEntity> avatars(GameRun run) {
		// Visitor avatars are found by entity type among the controller's entities.
		return run.controller().getEntitiesByEntityType(com.meldelix.mobileville.enums.EntityType.VISITOR_AVATAR);
	}

	static View button(View root, String text) {
		// The first visible Button whose text equals exactly is returned. If none matches, the
		// failure lists every text under the root.
		for (android.widget.Button b : find(root, android.widget.Button.class, new ArrayList<>())) if (text.equals(b.getText().toString())) return b;
		throw new AssertionError("no button " + text + " in " + GameRun.texts(root));
	}

	static Fragment openNeighbors(GameRun run) {
		// The dialog is opened through the HUD menu: first the menu button, then neighbors.
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_neighbors_button);
		Fragment f = run.fragment("NeighborsDialog");
		assertNotNull(run.openDialogs().toString(), f);
		// the neighbors and the community members come in
		assertTrue(run.runUntil(() -> GameRun.texts(f.getView()).contains("Cora's Zoo") && GameRun.texts(f.getView()).contains("Nell's Zoo"), 20000));
		// Both list requests must have been sent.
		assertFalse(run.server.received("UserController.getNeighbors").isEmpty());
		assertFalse(run.server.received("UserController.getRecommendedCommunityMembers").isEmpty());
		return f;
	}

	static boolean visiting(GameRun run) {
		View home = run.activity.findViewById(R.id.visiting_hud_home_button);
		// isShown also requires every ancestor to be visible. Visiting counts only once the
		// loading dialog is gone as well.
		return home != null && home.isShown() && run.fragment("VisitingLoadingDialog") == null;
	}

	static NeighborFacebookFriendGridCell cell(Fragment dialog, String name) {
		// The first visible cell whose texts include the name is returned. If none does, the test
		// fails.
		for (NeighborFacebookFriendGridCell c : find(dialog.getView(), NeighborFacebookFriendGridCell.class, new ArrayList<>())) {
			if (GameRun.texts(c).contains(name)) return c;
		}
		throw new AssertionError("no cell " + name);
	}

	/** The English text of a key (a missing row would show the key itself). */
	static String tr(GameRun run, String key) {
		// The translation comes from the controller's localization manager, in the Main group.
		String text = run.controller().getLocalizationManager().translate("Main", key);
		// A result equal to the key means no translation exists, which fails with the key as the
		// message.
		assertTrue(key, !key.equals(text));
		return text;
	}

	static <T extends View> List<T> find(View root, Class<T> cls, List<T> out) {
		// An invisible view and its whole subtree are skipped.
		if (root.getVisibility() != View.VISIBLE) return out;
		// Matches are collected depth-first into out, in tree order, and the same list is
		// returned.
		if (cls.isInstance(root)) out.add(cls.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), cls, out);
		}
		return out;
	}
}
