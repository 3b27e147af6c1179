/*
 * Exercises developer mode: the HUD cheat button, the DialogFragmentLauncherActivity it starts
 * with that launcher's rows and buttons, and the benchmark and dump switches set through the
 * config. Developer mode is switched on either through the server's session config or directly on
 * the application's BaseConfig before launch. The launcher is built by Robolectric from the intent
 * the game started. openLauncher pauses the game under it, and backToGame pauses the launcher and
 * resumes the game with window focus, so game-side effects are checked only after that hand-back.
 * tapRow compares row labels with equals, so they must match the launcher list's items exactly.
 */
package com.meldelix.zooville.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.dreamzoo.DreamZooApplication;
import com.meldelix.dreamzoo.R;
import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.zooville.activities.DialogFragmentLauncherActivity;
import com.meldelix.zooville.start.GameRun;
import com.meldelix.zooville.views.checkin.CheckInRewardActivity;

import org.andengine.util.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The developer's dialog launcher, its cheats, fake messages, notifications and check-in test, benchmarks, the DumpJson/DumpSql switches. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperModeTest {
	@Test
	public void cheatButtonOpensTheDialogLauncher() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// The DeveloperMode flag comes from the server's session config, so it must be set before
		// launch.
		server.sessionConfig("DeveloperMode", true);
		GameRun run = GameRun.launch(server);
		assertTrue(run.isZooShown());
		assertEquals(View.VISIBLE, run.activity.findViewById(R.id.cheater_button).getVisibility());
		run.tap(R.id.cheater_button);
		// getNextStartedActivity takes the intent off Robolectric's queue, and the launcher is
		// built from that same intent.
		Intent started = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(DialogFragmentLauncherActivity.class.getName(), started.getComponent().getClassName());
		// setup takes the launcher through create, start and resume, so its list is filled before
		// it is read.
		DialogFragmentLauncherActivity launcher = Robolectric.buildActivity(DialogFragmentLauncherActivity.class, started).setup().get();
		ListView list = (ListView) launcher.findViewById(R.id.dfl_list);
		assertEquals("Resource List", String.valueOf(list.getAdapter().getItem(0)));
		assertEquals("Gimme Cash! +1000", String.valueOf(list.getAdapter().getItem(1)));
	}

	@Test
	public void cheatButtonIsHiddenOutsideDeveloperMode() throws Exception {
		GameRun run = GameRun.launch();
		assertTrue(run.isZooShown());
		// Without the session flag the cheat button is GONE, not merely invisible.
		assertEquals(View.GONE, run.activity.findViewById(R.id.cheater_button).getVisibility());
	}

	/** Taps the launcher list's row with this label. */
	private static void tapRow(DialogFragmentLauncherActivity launcher, String label) {
		ListView list = (ListView) launcher.findViewById(R.id.dfl_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are compared with equals against the label, so a row must hold exactly that
			// String.
			if (label.equals(list.getAdapter().getItem(i))) {
				// A fresh row view from the adapter stands as the clicked view, with the index
				// passed as both position and id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// A missing label fails the test instead of passing silently.
		throw new AssertionError("no row " + label);
	}

	/** Launches the game in developer mode, opens the launcher from the cheat button and pauses the game under it. */
	private static ActivityController<DialogFragmentLauncherActivity> openLauncher(GameRun run) {
		run.tap(R.id.cheater_button);
		Intent started = shadowOf(run.activity).getNextStartedActivity();
		// The game is paused by hand, because the launcher is built apart from it and takes the
		// front.
		run.activityController.pause();
		return Robolectric.buildActivity(DialogFragmentLauncherActivity.class, started).setup();
	}

	private static GameRun launchInDeveloperMode() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		server.sessionConfig("DeveloperMode", true);
		GameRun run = GameRun.launch(server);
		assertTrue(run.isZooShown());
		return run;
	}

	@Test
	public void cheatsChangeThePlayersCurrencyAndXp() throws Exception {
		GameRun run = launchInDeveloperMode();
		// The starting 50 XP leaves 50 to go, so level 2 begins at 100 XP.
		assertEquals("50 XP to level 2", run.text(R.id.hud_xp_popup_textview));
		ActivityController<DialogFragmentLauncherActivity> launcher = openLauncher(run);
		tapRow(launcher.get(), "Gimme Cash! +1000");
		tapRow(launcher.get(), "Gimme Gold! +100000");
		tapRow(launcher.get(), "Gimme XP! + 100000");
		backToGame(run, launcher);
		// the cheats change the player's data; the HUD shows it when the game comes back
		assertEquals(1020, run.controller().getVilleData().getCash());
		assertEquals(105000, run.controller().getVilleData().getGold());
		assertEquals("1020", run.text(R.id.hud_player_currency_count_textview));
		assertEquals("105000", run.text(R.id.hud_player_coin_count_textview));
		// the XP is set past the level's threshold directly; the level itself moves on the next XP gain, till then
		// the HUD counts the XP to level 2 below zero
		assertEquals(100050, run.controller().getXp());
		// 100 - 100050 = -99950, while the level text stays at 1.
		assertEquals("-99950 XP to level 2", run.text(R.id.hud_xp_popup_textview));
		assertEquals("1", run.text(R.id.hud_player_level_textview));
	}

	/** The launcher closes: the game comes back to the front and gets the window's focus again. */
	private static void backToGame(GameRun run, ActivityController<DialogFragmentLauncherActivity> launcher) {
		launcher.pause();
		// Resuming sets the game's resumed flag and the focus change sets its window-focus flag,
		// both of which AbstractBaseActivity tracks. The 300 ms run lets queued work finish.
		run.activityController.resume();
		run.activityController.windowFocusChanged(true);
		run.run(300);
	}

	@Test
	public void fakeMessagesAndTheDailyBonusShowBackInTheGame() throws Exception {
		GameRun run = launchInDeveloperMode();
		ActivityController<DialogFragmentLauncherActivity> launcher = openLauncher(run);
		tapRow(launcher.get(), "Simple Non Blocking Message");
		// This row finishes the launcher at once, unlike Fire Local Notifications below.
		assertTrue(launcher.get().isFinishing());
		backToGame(run, launcher);
		// The message dialog shows its title, its text lines and both buttons, and clicking OK
		// leaves no dialog open.
		assertEquals("[GenericMessageDialog [Simple Message, No actions, super simple., OK, Cancel]]", run.openDialogs().toString());
		BreedingTest.clickText(run, "OK");
		assertTrue(run.openDialogs().isEmpty());
		// the fake daily bonus: day 1 an animal (a count of 1), day 2 1500 coins, 4 love potions and a mystery
		launcher = openLauncher(run);
		tapRow(launcher.get(), "Daily Bonus");
		backToGame(run, launcher);
		// The daily bonus appears as DailyBonusDialog, and its texts must include each day's label
		// and amount.
		List<String> texts = GameRun.texts(run.fragment("DailyBonusDialog").getView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("1", "Today", "1500", "Tomorrow", "4", "Mystery")));
	}

	@Test
	public void localNotificationsFireAndTheCheckInTestOpensTheMap() throws Exception {
		GameRun run = launchInDeveloperMode();
		DialogFragmentLauncherActivity launcher = openLauncher(run).get();
		Context app = RuntimeEnvironment.getApplication();
		tapRow(launcher, "Fire Local Notifications");
		// This row keeps the launcher open, so the check-in test below can reuse it.
		assertFalse(launcher.isFinishing());
		// every reminder is armed from now on, the first in about five seconds; its alarm posts it
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The next scheduled alarm must trigger within 6000 ms of now. Sending its operation
		// delivers the alarm without waiting for that time.
		assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 6000);
		alarm.operation.send();
		run.run(300);
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification is posted, carrying the giraffe reminder text.
		assertEquals(1, posted.size());
		assertEquals("Gerald the Giraffe has 55 coins for you in Local Zoo.", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		// the check-in test, with the zoo loaded into the launcher: the fix is sent and the map opens over the launcher
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled before the check-in row is tapped, so the simulated fix
		// below can reach it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		launcher.findViewById(R.id.dfl_load_zoo).performClick();
		tapRow(launcher, "Checked In Reward/Win A Safari Popup");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.5163);
		fix.setLongitude(13.3777);
		fix.setTime(System.currentTimeMillis());
		// The fix carries the current time and must lead to a checkIn request within 5 s.
		shadowOf(lm).simulateLocation(fix);
		assertTrue(run.runUntil(() -> !run.server.received("ZooCheckInController.checkIn").isEmpty(), 5000));
		run.run(300);
		Intent map = null;
		// Drains every intent the launcher started and keeps the last one, which must be the
		// check-in reward activity.
		for (Intent i; (i = shadowOf(launcher).getNextStartedActivity()) != null;) map = i;
		assertEquals(CheckInRewardActivity.class.getName(), map.getComponent().getClassName());
		CheckInRewardActivity shown = Robolectric.buildActivity(CheckInRewardActivity.class, map).setup().get();
		assertEquals("Checked In!", ((TextView) shown.findViewById(R.id.check_in_reward_title)).getText().toString());
	}

	@Test
	public void resourceListAndDialogsOpenFromTheLauncher() throws Exception {
		GameRun run = launchInDeveloperMode();
		DialogFragmentLauncherActivity launcher = openLauncher(run).get();
		tapRow(launcher, "Resource List");
		tapRow(launcher, "Cross Breeding Coming Soon Dialog");
		tapRow(launcher, "Grand Opening Zoo Dialog");
		// Idles the main looper so the three dialogs' fragment transactions are committed before
		// they are listed.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> open = new ArrayList<String>();
		ListView resources = null;
		for (Fragment f : GameRun.fragments(launcher)) {
			// Fragments without a view are skipped, so only shown dialogs are counted. The one
			// holding resource_list is kept for the checks below.
			if (f.getView() == null) continue;
			open.add(f.getClass().getSimpleName());
			if (f.getView().findViewById(R.id.resource_list) != null) resources = (ListView) f.getView().findViewById(R.id.resource_list);
		}
		// The dialogs are listed in the order their rows were tapped.
		assertEquals("[ResourceExplorerDialog, CrossBreedingComingSoonPopup, GrandOpeningDialog]", open.toString());
		// one row per drawable whose value reads as a string (its file), with its index and id
		assertTrue(resources.getAdapter().getCount() > 100);
		Map<?, ?> row = (Map<?, ?>) resources.getAdapter().getItem(0);
		// Each row is a map in which line1 holds the drawable's file path and img its resource id.
		assertEquals("res/drawable/achievement_animal_frame.xml", row.get("line1"));
		assertEquals(R.drawable.achievement_animal_frame, row.get("img"));
	}

	@Test
	public void benchmarksRunWhenTheConfigEnablesThem() throws Exception {
		((DreamZooApplication) RuntimeEnvironment.getApplication()).getController().getConfig().setString("EnableBenchmarks", "true");
		GameRun run = GameRun.launch();
		assertTrue(run.isZooShown());
		ViewGroup overlay = (ViewGroup) run.activity.findViewById(R.id.benchmark_layout);
		// The overlay must gain at least 4 children within 5 s, and its first text starts with the
		// FPS average.
		assertTrue(run.runUntil(() -> overlay.getChildCount() >= 4, 5000));
		assertTrue(overlay.isShown());
		assertTrue(GameRun.texts(overlay).get(0), GameRun.texts(overlay).get(0).startsWith("Average FPS: "));
		// the FPS benchmark writes its CSV; the full one is created disabled and writes nothing
		File dir = new File(FileUtils.getAbsolutePathOnExternalStorage(run.activity, ""));
		File csv = new File(dir, "fps-benchmark.csv");
		assertTrue(run.runUntil(() -> csv.exists() && csv.length() > 0, 3000));
		String header = new String(Files.readAllBytes(csv.toPath())).split("\n")[0];
		assertEquals("Time,Average FPS,Min Frame Length (ms),Max Frame Length (ms),Total Used (MB)", header);
		assertFalse(new File(dir, "full-benchmark.csv").exists());
		// stopped on pause, started again on resume
		assertEquals(1, benchmarkThreads());
		run.activityController.pause();
		assertTrue(run.runUntil(() -> benchmarkThreads() == 0, 3000));
		run.activityController.resume();
		assertEquals(1, benchmarkThreads());
		// The run ends paused, with the benchmark stopped as checked above.
		run.activityController.pause();
	}

	/**
	 * Counts live threads in the whole process that carry the benchmark thread's name.
	 */
	private static int benchmarkThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.isAlive() && t.getName().equals("Benchmark Thread")) n++;
		return n;
	}

	@Test
	public void dumpSwitchesWriteRequestsAndLogQueries() throws Exception {
		BaseConfig config = ((DreamZooApplication) RuntimeEnvironment.getApplication()).getController().getConfig();
		// All three switches go into the config before launch, so the first requests are already
		// dumped.
		config.setString("DeveloperMode", "true");
		config.setString("DumpSql", "true");
		config.setString("DumpJson", "true");
		GameRun run = GameRun.launch();
		assertTrue(run.isZooShown());
		// DumpJson: each request body is written to the files dir
		File[] dumps = run.activity.getFilesDir().listFiles((d, n) -> n.startsWith("request_debug_") && n.endsWith(".json"));
		assertTrue(dumps.length > 0);
		assertTrue(new JSONObject(new String(Files.readAllBytes(dumps[0].toPath()))).has("transactions"));
		// DumpSql: the proto database opened from now on (here on the launcher's resync) logs each query
		assertEquals(0, ShadowLog.getLogsForTag("SQLQuery").size());
		// No SQLQuery lines exist yet. Closing the database makes the resync open it again.
		run.controller().getSQLProtoDatabase().close();
		ActivityController<DialogFragmentLauncherActivity> launcher = openLauncher(run);
		// dfl_oos finishes the launcher; the resync shows up as a second session request.
		launcher.get().findViewById(R.id.dfl_oos).performClick();
		assertTrue(launcher.get().isFinishing());
		launcher.pause();
		run.activityController.resume();
		// A second UserSessionController.create follows the one made at launch. The wait also
		// needs the zoo shown again and at least one SQLQuery log.
		assertTrue(run.runUntil(() -> run.server.received("UserSessionController.create").size() == 2 && run.isZooShown()
				&& !ShadowLog.getLogsForTag("SQLQuery").isEmpty(), 20000));
	}
}
