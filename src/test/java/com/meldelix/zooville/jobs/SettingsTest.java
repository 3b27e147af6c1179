/*
 * Robolectric tests for the settings view opened from the HUD menu: setting toggles, the zoo name,
 * footer links, Facebook sign-in, developer mode and reminders. open taps through the HUD to the
 * SettingsView fragment, and toggle finds the CheckBox for a user-settings key by laying out each
 * list row in turn. The tests check the stored values through getUserSettings, the calls logged by
 * the server, HUD text, toasts and started intents. The music helper reads the private music field
 * by reflection, and reminderTypes reads the saved notifications.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.meldelix.dreamzoo.R;
import com.meldelix.zooville.start.GameRun;
import com.meldelix.zooville.ui.settings.SettingsCellInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The settings view from the HUD menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Runs before every test, so each launch starts with the choreographer paused.
	 */
	@Before
	public void frames() {
		// view animations draw frame after frame; the clock moves only with the looper run
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void togglesAndTheNewZooNameAreKeptAndSent() throws Exception {
		GameRun run = GameRun.launch();
		// the window gets the focus (as on a device): the game is ready to play its music
		run.activityController.windowFocusChanged(true);
		Fragment settings = open(run);
		// Playing depends on the window focus given above, and is checked before any toggle
		// changes it.
		assertTrue(music(run).isPlaying());
		// music off: kept in the user settings, the music stops
		CheckBox musicToggle = toggle(settings, "MusicOn");
		assertTrue(musicToggle.isChecked());
		musicToggle.performClick();
		// Lets the game stop the music before it is checked.
		run.run(300);
		assertFalse(run.controller().getUserSettings().getBoolean("MusicOn", true));
		assertFalse(music(run).isPlaying());
		// a push category off: kept, and the push-settings transaction queued
		toggle(settings, "PNGifting").performClick();
		// No run is needed: the setting is asserted right after the click, as for MusicOn.
		assertFalse(run.controller().getUserSettings().getBoolean("PNGifting", true));
		// rename, then close: KingdomController.setName and the HUD shows the new name
		EditText name = (EditText) settings.getView().findViewById(R.id.zoo_name_input_text);
		assertEquals("Local Zoo", name.getText().toString());
		name.setText("Sunny Zoo");
		// Closing the view is what commits the name; setName is only expected after this.
		settings.getView().findViewById(R.id.cancel_button).performClick();
		assertTrue(run.runUntil(() -> !run.server.received("KingdomController.setName").isEmpty(), 5000));
		// The name is taken from the params of the first setName call logged by the server.
		assertEquals("Sunny Zoo", run.server.received("KingdomController.setName").get(0).getJSONObject("params").getString("name"));
		assertTrue(run.runUntil(() -> "Sunny Zoo".equals(run.text(R.id.hud_zoo_name_textview)), 2000));
		// the queued push setting goes out with the next flush of the queue
		assertTrue(run.runUntil(() -> run.server.received("ZooPushNotificationController.setSettings").toString()
				.contains("\"GiftPushNotification\":0"), 20000));
		// reopened through the internal route: the toggles show what was kept
		run.activity.routeInternalUrl("internal://?action=show&view=settings");
		run.run(300);
		// A new fragment instance, so its toggles show the stored settings and not state left in
		// the old view.
		Fragment again = run.fragment("SettingsView");
		assertNotNull(run.openDialogs().toString(), again);
		assertFalse(toggle(again, "MusicOn").isChecked());
		assertFalse(toggle(again, "PNGifting").isChecked());
		// SoundOn was never touched and stays on, so only the changed keys flipped.
		assertTrue(toggle(again, "SoundOn").isChecked());
		// music back on: it plays again
		toggle(again, "MusicOn").performClick();
		run.run(300);
		assertTrue(music(run).isPlaying());
		assertNull(GameRun.crash);
	}

	@Test
	public void anEmptyZooNameIsRefusedAndNothingIsSent() throws Exception {
		GameRun run = GameRun.launch();
		Fragment settings = open(run);
		EditText name = (EditText) settings.getView().findViewById(R.id.zoo_name_input_text);
		name.setText("");
		settings.getView().findViewById(R.id.cancel_button).performClick();
		// The empty name is refused with the localized EmptyZooName toast.
		run.run(500);
		assertTrue(GameRun.texts(ShadowToast.getLatestToast().getView()).contains(run.controller().getLocalizationManager().translate("Main", "EmptyZooName")));
		// A further second of running makes sure no setName call goes out late.
		run.run(1000);
		assertTrue(run.server.received("KingdomController.setName").isEmpty());
		assertEquals("Local Zoo", run.text(R.id.hud_zoo_name_textview));
		assertNull(GameRun.crash);
	}

	/** Types the name into the settings, closes them and returns the name the game sends to the server. */
	static String nameSentFor(GameRun run, String typed) throws Exception {
		Fragment settings = open(run);
		((EditText) settings.getView().findViewById(R.id.zoo_name_input_text)).setText(typed);
		settings.getView().findViewById(R.id.cancel_button).performClick();
		assertTrue(run.runUntil(() -> !run.server.received("KingdomController.setName").isEmpty(), 5000));
		return run.server.received("KingdomController.setName").get(0).getJSONObject("params").getString("name");
	}

	@Test
	public void aNameWithABannedWordKeepsTheShownNameOnTheServerToo() throws Exception {
		GameRun run = GameRun.launch();
		// The name sent is the one already shown, not the typed one.
		assertEquals("Local Zoo", nameSentFor(run, "My badword Zoo"));
		assertEquals("Local Zoo", run.text(R.id.hud_zoo_name_textview));
	}

	@Test
	public void aNameBeyondLatin1ReachesTheServerIntact() throws Exception {
		// Non-Latin-1 letters must survive the request encoding unchanged.
		assertEquals("Łódź Zoo", nameSentFor(GameRun.launch(), "Łódź Zoo"));
	}

	@Test
	public void linksOpenTheBrowserAndSupportOpensAMail() throws Exception {
		GameRun run = GameRun.launch();
		Fragment settings = open(run);
		View footer = settings.getView();
		// Each footer click starts one activity, and getNextStartedActivity takes them in order,
		// so the checks follow the click order.
		footer.findViewById(R.id.settings_footer_privacy_policy_button).performClick();
		Intent privacy = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals(run.activity.getString(R.string.url_meldelix_privacy), privacy.getDataString());
		footer.findViewById(R.id.settings_footer_tos_button).performClick();
		assertEquals(run.activity.getString(R.string.url_meldelix_tos), shadowOf(run.activity).getNextStartedActivity().getDataString());
		footer.findViewById(R.id.settings_footer_support_email).performClick();
		// Support wraps a SEND intent in a chooser; the mail intent is read from EXTRA_INTENT and
		// its first EXTRA_EMAIL address is checked.
		Intent chooser = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(run.activity.getString(R.string.email_meldelix_support), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertNull(GameRun.crash);
	}

	@Test
	public void facebookSignInThenSignOutAfterTheConfirmation() throws Exception {
		GameRun run = GameRun.launch();
		Fragment settings = open(run);
		// sign in through the stand-in: the connected message replaces the dialogs
		settings.getView().findViewById(R.id.facebook_connect_button).performClick();
		assertTrue(run.runUntil(() -> run.controller().getSocialManager().getFacebookManager().isSessionValid(), 10000));
		assertTrue(run.runUntil(() -> run.fragment("GenericMessageDialog") != null, 3000));
		// NeighborsTest.tr gives the localized text for a key; the dialogs are printed if it is
		// missing.
		assertTrue(run.openDialogs().toString(), run.openDialogs().toString().contains(NeighborsTest.tr(run, "Login_fbNSeeFriends")));
		// the settings again: the button now signs out, after the confirmation
		run.activity.routeInternalUrl("internal://?action=show&view=settings");
		run.run(300);
		// Fetched again because reopening the view creates a new fragment.
		settings = run.fragment("SettingsView");
		assertTrue(GameRun.texts(settings.getView()).contains(NeighborsTest.tr(run, "fbLogout")));
		settings.getView().findViewById(R.id.facebook_connect_button).performClick();
		run.run(300);
		Fragment confirm = run.fragment("FacebookLogoutConfirmationDialog");
		assertNotNull(run.openDialogs().toString(), confirm);
		// "not now" keeps the session; the logout button ends it: UserController.logoutFromFB
		confirm.getView().findViewById(R.id.facebook_logout_not_now_button).performClick();
		run.run(300);
		// The not-now button leaves the Facebook session valid.
		assertTrue(run.controller().getSocialManager().getFacebookManager().isSessionValid());
		// Clicks through the reopened view, which is still in place after the confirmation dialog
		// closed.
		settings.getView().findViewById(R.id.facebook_connect_button).performClick();
		run.run(300);
		run.fragment("FacebookLogoutConfirmationDialog").getView().findViewById(R.id.facebook_logout_ok_button).performClick();
		assertTrue(run.runUntil(() -> !run.server.received("UserController.logoutFromFB").isEmpty(), 10000));
		assertTrue(run.runUntil(() -> !run.controller().getSocialManager().getFacebookManager().isSessionValid(), 3000));
		// Final copy for the lambda, since settings was reassigned above.
		final Fragment shown = settings;
		assertTrue(run.runUntil(() -> GameRun.texts(shown.getView()).contains(NeighborsTest.tr(run, "fbLogin")), 3000));
		assertNull(GameRun.crash);
	}

	@Test
	public void remindersMatchmakingAndSoundOffAreKeptAndRemindersOffArmsNothing() throws Exception {
		GameRun run = GameRun.launch();
		Fragment settings = open(run);
		// Each of the three keys starts on and is stored as off as soon as it is clicked.
		for (String key : new String[] {"LocalReminders", "Matchmaking", "SoundOn"}) {
			CheckBox c = toggle(settings, key);
			assertTrue(key, c.isChecked());
			c.performClick();
			assertFalse(key, run.controller().getUserSettings().getBoolean(key, true));
		}
		settings.getView().findViewById(R.id.cancel_button).performClick();
		run.run(300);
		run.activity.routeInternalUrl("internal://?action=show&view=settings");
		run.run(300);
		Fragment again = run.fragment("SettingsView");
		assertFalse(toggle(again, "LocalReminders").isChecked());
		assertFalse(toggle(again, "Matchmaking").isChecked());
		assertFalse(toggle(again, "SoundOn").isChecked());
		// LNCollect stays on, so only the general reminder switch can be what keeps alarms from
		// being armed below.
		assertTrue(toggle(again, "LNCollect").isChecked());
		// leaving the game with the reminders off arms no alarm and saves no reminder
		run.activityController.pause();
		run.run(300);
		// After the pause, neither an alarm nor a saved notification list is present.
		assertNull(NotificationsTest.alarms().getNextScheduledAlarm());
		assertNull(com.meldelix.mobile.notification.NotificationUtility.readNotifications(NotificationsTest.app()));
		assertNull(GameRun.crash);
	}

	@Test
	public void aTooLongZooNameIsRefused() throws Exception {
		GameRun run = GameRun.launch();
		Fragment settings = open(run);
		EditText name = (EditText) settings.getView().findViewById(R.id.zoo_name_input_text);
		name.setText("A Zoo Name Of Thirty-Three Chars!");
		// The name is 33 characters long, one more than the 32 allowed by the toast text.
		assertEquals(33, name.getText().length());
		settings.getView().findViewById(R.id.cancel_button).performClick();
		run.run(500);
		assertEquals("Zoo names can have at most 32 characters.", GameRun.texts(ShadowToast.getLatestToast().getView()).get(0));
		run.run(1000);
		assertTrue(run.server.received("KingdomController.setName").isEmpty());
		assertEquals("Local Zoo", run.text(R.id.hud_zoo_name_textview));
		assertNull(GameRun.crash);
	}

	@Test
	public void developerModeCopiesTheZidAndALongPressTheDebugInfo() throws Exception {
		com.meldelix.standin.server.GameServerStandIn server = com.meldelix.standin.server.GameServerStandIn.start();
		// With DeveloperMode set, opening the settings already copies the user's zid to the
		// clipboard, before any click.
		server.sessionConfig("DeveloperMode", true);
		GameRun run = GameRun.launch(server);
		Fragment settings = open(run);
		android.content.ClipboardManager clip = (android.content.ClipboardManager) run.activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		String zid = Long.toString(run.controller().getUserZid());
		assertEquals(zid, String.valueOf(clip.getText()));
		assertEquals("Copied Info to clipboard", ShadowToast.getTextOfLatestToast());
		View debug = settings.getView().findViewById(R.id.settings_footer_debug_info);
		assertTrue(debug.performLongClick());
		String info = String.valueOf(clip.getText());
		// The long press replaces the clipboard with debug info, which has the zid on a line of
		// its own and the language.
		assertTrue(info, info.contains("\n" + zid + "\n") && info.contains("Lang:en_US"));
		assertNull(GameRun.crash);
	}

	@Test
	public void collectRemindersOffLeavesOnlyTheOtherReminders() throws Exception {
		// the habitat's animals are ready to collect in an hour
		com.meldelix.standin.server.GameServerStandIn server = com.meldelix.standin.server.GameServerStandIn.start();
		// Both fragments give residentIds [2,4], and the second also sets workFinishedAtInt to one
		// hour from now in epoch seconds (now in milliseconds / 1000 + 3600).
		server.setKingdom(ProgressTest.kingdom("\"residentIds\":[2,4]}",
				"\"residentIds\":[2,4],\"workFinishedAtInt\":" + (System.currentTimeMillis() / 1000 + 3600) + "}"));
		GameRun run = GameRun.launch(server);
		run.activityController.pause();
		run.run(300);
		// The first pause saves the collect reminder first in the list.
		assertEquals("Collect", reminderTypes().get(0));
		run.activityController.resume();
		run.run(300);
		// the collect kind off in the settings: the next pause saves the period reminders only
		Fragment settings = open(run);
		toggle(settings, "LNCollect").performClick();
		assertFalse(run.controller().getUserSettings().getBoolean("LNCollect", true));
		settings.getView().findViewById(R.id.cancel_button).performClick();
		run.run(300);
		// The pause after LNCollect is turned off saves the reminders again without the collect
		// one.
		run.activityController.pause();
		run.run(300);
		java.util.List<String> types = reminderTypes();
		assertEquals("Hours24", types.get(0));
		assertFalse(types.toString(), types.contains("Collect"));
		assertNull(GameRun.crash);
	}

	/**
	 * The _type of each saved notification, in the order readNotifications gives them; it is
	 * called after a pause has saved reminders.
	 */
	static java.util.List<String> reminderTypes() {
		java.util.List<String> types = new java.util.ArrayList<>();
		for (com.meldelix.mobile.notification.ZMNotification n : com.meldelix.mobile.notification.NotificationUtility.readNotifications(NotificationsTest.app()))
			types.add(n._type);
		return types;
	}

	/**
	 * Reads the private _music field of VilleSoundLibrary from the activity's sound library, since
	 * the test has no other way to reach it; a renamed field makes this throw.
	 */
	static org.andengine.audio.music.Music music(GameRun run) throws Exception {
		java.lang.reflect.Field f = com.meldelix.mobileville.sound.VilleSoundLibrary.class.getDeclaredField("_music");
		f.setAccessible(true);
		return (org.andengine.audio.music.Music) f.get(run.activity.getSoundLibrary());
	}

	/**
	 * Taps the HUD right button to open the menu, then the settings button; the open dialogs are
	 * printed if no SettingsView fragment appears.
	 */
	static Fragment open(GameRun run) {
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_settings_button);
		Fragment f = run.fragment("SettingsView");
		assertNotNull(run.openDialogs().toString(), f);
		return f;
	}

	/** The toggle of this user setting, its row scrolled into the list. */
	static CheckBox toggle(Fragment settings, String key) {
		ListView list = (ListView) settings.getView().findViewById(R.id.settings_listview);
		for (int pos = 0; pos < list.getCount(); pos++) {
			// A ListView only builds views for rows on screen, so each position is selected and
			// the list is measured and laid out at 480 by 800 to create that row's views.
			list.setSelection(pos);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			for (CheckBox c : NeighborsTest.find(list, CheckBox.class, new java.util.ArrayList<>())) {
				// A CheckBox matches when its tag is a SettingsCellInfo whose _settingsTag equals
				// the key; the first match is returned.
				if (c.getTag() instanceof SettingsCellInfo && key.equals(((SettingsCellInfo) c.getTag())._settingsTag)) return c;
			}
		}
		throw new AssertionError("no toggle " + key);
	}
}
