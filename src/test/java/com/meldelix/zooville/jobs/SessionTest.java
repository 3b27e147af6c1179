/*
 * Robolectric tests that start a GameServerStandIn, script its answers, failures, served files and
 * session config, and only then launch a GameRun against it. Each test then steps the game with
 * runUntil or run until a condition holds or the limit runs out. It checks what the player would
 * see: the zoo, an error dialog's text, a started intent, a cached file or a row in the proto
 * versions table. Error dialogs are answered through clickError, and fragment dialogs through
 * tapDialogText, which finds its target with findText.
 */
package com.meldelix.zooville.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.dreamzoo.R;
import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.toybox.utils.CurrentDevice;
import com.meldelix.zooville.start.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The session in background and foreground, resync, server and network errors, asset patching. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	/**
	 * Relative path used twice: under GameServerStandIn.PATCHER_DIR for the expected bytes, and as
	 * the cache name read back from the device.
	 */
	private static final String PATCH_JSON = "json/standin_patch.json";

	@Test
	public void pauseAndResumeTellTheServerAndShowItsMessage() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// Registered before launch, so the answer to the foreground call carries the message
		// dialog.
		server.answer("UserSessionController.applicationCameToForeground",
				"{\"messages\":[{\"id\":\"welcome_back\",\"title\":\"Welcome back\",\"body\":\"Your animals missed you.\",\"buttons\":[{\"label\":\"OK\"}]}]}");
		GameRun run = GameRun.launch(server);
		assertTrue(run.isZooShown());
		run.activityController.pause();
		// Waits for the server's record of the background call instead of a fixed delay; 15000 is
		// only the limit given to runUntil.
		assertTrue(run.runUntil(() -> !server.received("ZooGameController.applicationWentToBackground").isEmpty(), 15000));
		// Pausing alone must open no dialog, so the later message can only come from the resume.
		assertTrue(run.openDialogs().isEmpty());
		run.activityController.resume();
		// the message comes in the answer to the foreground call
		assertTrue(run.runUntil(() -> run.openDialogs().toString().contains("Your animals missed you."), 15000));
		assertFalse(server.received("UserSessionController.applicationCameToForeground").isEmpty());
		assertNull(GameRun.crash);
	}

	@Test
	public void outOfSyncAnswerRebuildsTheWorldInANewSession() throws Exception {
		GameRun run = GameRun.launch();
		assertTrue(run.isZooShown());
		run.server.outOfSyncNext(1);
		run.activityController.pause();
		View overlay = run.activity.findViewById(R.id.updating_overlay);
		assertTrue(run.runUntil(() -> overlay.getVisibility() == View.VISIBLE, 15000));
		// At least two create calls: the one from launch and the one for the rebuilt session.
		assertTrue(run.runUntil(() -> run.server.received("UserSessionController.create").size() >= 2, 15000));
		run.activityController.resume();
		assertTrue(run.runUntil(() -> run.isZooShown() && overlay.getVisibility() != View.VISIBLE, 15000));
		// The rebuilt world must hold the same five entities a normal launch has, with entity 1's
		// visual created again; the entity list is the failure message.
		assertEquals(run.entities().toString(), 5, run.entities().size());
		assertTrue(run.controller().getEntities().getById(1).getVisual() != null);
		assertNull(GameRun.crash);
	}

	@Test
	public void failedSessionIsFollowedByANewOne() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// Only the first create fails, so the second create succeeds and the zoo still loads.
		server.answerOnce("UserSessionController.create", "{\"error\":\"session failed\"}");
		GameRun run = GameRun.launch(server);
		assertTrue(run.isZooShown());
		assertTrue(server.received("UserSessionController.create").size() >= 2);
		assertEquals(5, run.entities().size());
	}

	@Test
	public void serverDownRetriesUntilTooManyErrorsThenPlays() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// The next five requests get 503; each retry through the dialog uses one of them.
		server.failNext(503, 5);
		GameRun run = GameRun.launch(server);
		// Errors one to four read "Server unavailable"; after four retries the fifth 503 switches
		// the text, and the following request succeeds, so the zoo shows.
		for (int i = 1; i <= 4; i++) {
			assertTrue(run.errorShown(), run.errorShown().contains("Server unavailable"));
			clickError(run, DialogInterface.BUTTON_POSITIVE);
		}
		// the fifth error in a row
		assertTrue(run.errorShown(), run.errorShown().contains("Server problem"));
		clickError(run, DialogInterface.BUTTON_POSITIVE);
		assertTrue(run.isZooShown());
	}

	@Test
	public void authFailureOffersRetryOrQuit() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// One reply whose body is only a newline, which the test expects to end in the sign-in
		// error.
		server.replyNext("\n", 1);
		GameRun run = GameRun.launch(server);
		assertTrue(run.errorShown(), run.errorShown().contains("Sign-in problem"));
		assertFalse(run.isZooShown());
		// The negative button is the quit choice, so the activity must be finishing.
		clickError(run, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(run.activity.isFinishing());
	}

	@Test
	public void lostConnectionShowsTheConnectErrorAndRetryPlays() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// Three dropped connections still lead to only this one error dialog, and a single retry
		// then plays.
		server.dropNext(3);
		GameRun run = GameRun.launch(server);
		assertTrue(run.errorShown(), run.errorShown().contains("Could not connect. Check your network and try again."));
		assertFalse(run.isZooShown());
		clickError(run, DialogInterface.BUTTON_POSITIVE);
		assertTrue(run.isZooShown());
	}

	@Test
	public void forcedUpgradeStopsTheSessionAndOpensTheStore() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		server.sessionConfig("EnableBlockingSimpleMessages", true);
		// A minimum version of 99.0 is above the app's, and with blocking messages enabled it
		// stops the session before any world is built.
		server.sessionConfig("minAndroidClientVersion", "99.0");
		server.sessionConfig("upgradeAndroidClientVersionURL", "market://details?id=com.meldelix.dreamzoo");
		GameRun run = GameRun.launch(server);
		assertTrue(run.errorShown(), run.errorShown().contains("Update required"));
		assertFalse(run.isZooShown());
		assertEquals(0, run.entities().size());
		clickError(run, DialogInterface.BUTTON_POSITIVE);
		// The intent started by the positive button must open the configured store link.
		Intent store = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.meldelix.dreamzoo", store.getDataString());
		assertTrue(run.activity.isFinishing());
	}

	@Test
	public void anotherAppsUpgradeBroadcastShowsNothingBelowApi33() throws Exception {
		// SDK_INT is forced to 32 for this test; the finally block sets it to 35 again so other
		// tests don't run at 32.
		org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 32);
		try {
			GameRun run = GameRun.launch();
			android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
			other.packageName = "com.example.other";
			// Installing the package lets createPackageContext succeed, so the broadcast is sent
			// from another app's context.
			shadowOf(run.activity.getPackageManager()).installPackage(other);
			run.activity.createPackageContext(other.packageName, 0).sendBroadcast(
					new Intent("com.meldelix.zooville.ACTION_SHOW_FORCED_UPGRADE").putExtra("upgradeUrl", "http://other.example/"));
			// Gives any receiver time to react before checking that no error screen appeared.
			run.run(300);
			assertNull(run.errorShown());
			// the game's own broadcast still shows its screen
			run.activity.getApplication().sendBroadcast(new Intent("com.meldelix.zooville.ACTION_SHOW_SERVER_DOWN_ERROR"));
			run.run(300);
			assertTrue(run.errorShown(), run.errorShown().contains("Server unavailable"));
		} finally {
			org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
		}
	}

	@Test
	public void patcherDownloadsAndAppliesTheNewAssetsBeforePlay() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		server.sessionConfig("EnablePatcher", true);
		// launchUntil stops as soon as the patch dialog shows, so the world has not started yet.
		GameRun run = GameRun.launchUntil(server, r -> r.openDialogs().toString().contains("New items have arrived in the game!"));
		assertFalse(run.isZooShown());
		// the json file in the cache, the proto patch applied with its version
		assertArrayEquals(Files.readAllBytes(Paths.get(GameServerStandIn.PATCHER_DIR, PATCH_JSON)),
				CurrentDevice.readCacheDataAsBytesSafely(run.activity, PATCH_JSON));
		// The patched table's version row must hold the patch's hash.
		assertEquals("8bb6cc86e718cc5deac707b12c1b57b9", protoVersion(run, "protoEntities"));
		tapDialogText(run, "OK");
		assertTrue(run.runUntil(run::isZooShown, 30000));
		// After play starts, the patched data is in use: proto entity 1001 now costs 120 gold.
		assertEquals(120, run.controller().getProtoDatabase().getProtoEntityById(1001).getGoldCost());
		assertNull(GameRun.crash);
	}

	@Test
	public void downloadWithTheWrongChecksumIsNotTaken() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		server.sessionConfig("EnablePatcher", true);
		// Serves other bytes under the hash-named path, so the download does not match the hash in
		// its name.
		server.serveFile("/assets/json/standin_patch_f4986250cf288dd535837c1276657ce9.json",
				"{\"patched\":false}".getBytes(StandardCharsets.UTF_8));
		GameRun run = GameRun.launch(server);
		// the game goes on without the "assets updated" message and without the file
		assertTrue(run.isZooShown());
		assertNull(CurrentDevice.readCacheDataAsBytesSafely(run.activity, PATCH_JSON));
	}

	@Test
	public void protoPatchInAFolderIsApplied() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		server.sessionConfig("EnablePatcher", true);
		byte[] sql = Files.readAllBytes(Paths.get(GameServerStandIn.PATCHER_DIR, "protoEntities_8bb6cc86e718cc5deac707b12c1b57b9.sql"));
		// One table-of-contents line: hash, tab, relative path, tab, byte length, newline; the
		// length comes from the real file so it matches the bytes served below.
		server.serveFile("/patcher_android-1.01.toc", ("de6251365e429da018cddbfe11b9239f\tsql/protoEntities_8bb6cc86e718cc5deac707b12c1b57b9.sql\t"
				+ sql.length + "\n").getBytes(StandardCharsets.UTF_8));
		// The asset URL joins the file's base name with the hash from that line.
		server.serveFile("/assets/sql/protoEntities_8bb6cc86e718cc5deac707b12c1b57b9_de6251365e429da018cddbfe11b9239f.sql", sql);
		GameRun run = GameRun.launchUntil(server, r -> r.openDialogs().toString().contains("New items have arrived in the game!"));
		assertEquals("8bb6cc86e718cc5deac707b12c1b57b9", protoVersion(run, "protoEntities"));
	}

	@Test
	public void failedTocFetchLeavesTheGameRunning() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		server.sessionConfig("EnablePatcher", true);
		server.sessionConfig("AndroidPatcherTableOfContentsFilename", "missing.toc");
		GameRun run = GameRun.launch(server);
		assertTrue(run.isZooShown());
		assertNull(CurrentDevice.readCacheDataAsBytesSafely(run.activity, PATCH_JSON));
		// An empty string, not null: the versions row exists but holds no patch version.
		assertEquals("", protoVersion(run, "protoEntities"));
	}

	/**
	 * Clicks a button on the newest alert dialog, which must exist, then waits until the zoo
	 * shows, the activity finishes, or a different dialog shows an error; callers assert the
	 * outcome themselves.
	 */
	private static void clickError(GameRun run, int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		// Comparing with d tells a fresh error dialog apart from the one just clicked, which
		// matters when several dialogs in a row have the same text.
		run.runUntil(() -> run.isZooShown() || run.activity.isFinishing()
				|| (ShadowAlertDialog.getLatestAlertDialog() != d && run.errorShown() != null), 30000);
	}

	/**
	 * Returns the version of the first matching row, or null when the table has no row; the cursor
	 * is closed even if reading fails.
	 */
	private static String protoVersion(GameRun run, String table) {
		Cursor c = run.controller().getSQLProtoDatabase().rawQuery("SELECT version FROM versions WHERE protoTableName=?", new String[] {table});
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Taps the visible view showing this text in an open dialog fragment (or its clickable parent), then lets the game react. */
	static void tapDialogText(GameRun run, String text) {
		// Only added dialog fragments with a view are searched; the first match, lifted to its
		// nearest clickable ancestor, is tapped.
		for (Fragment f : GameRun.fragments(run.activity)) {
			View v = f instanceof DialogFragment && f.isAdded() && f.getView() != null ? findText(f.getView(), text) : null;
			while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
			if (v != null) {
				v.performClick();
				run.run(300);
				return;
			}
		}
		// Listing the open dialogs shows what was on screen instead of the wanted text.
		throw new AssertionError("no dialog shows " + text + ": " + run.openDialogs());
	}

	/**
	 * Depth-first search in child order; an invisible view hides its whole subtree, and
	 * contentEquals compares the CharSequence text, so styled text can match too.
	 */
	static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
