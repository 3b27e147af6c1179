package com.meldelix.zooville.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldelix.dreamzoo.R;
import com.meldelix.sdk.msc.XPromoActivity;
import com.meldelix.sdk.msc.XPromoButton;
import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.zooville.activities.ZooXPromoActivity;
import com.meldelix.zooville.start.GameRun;
import com.tapjoy.TapjoyConnect;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The cross-promo inbox, analytics, crash reporting. */
@RunWith(RobolectricTestRunner.class)
public class InboxAnalyticsTest {
	@Test
	public void inboxButtonShowsTheCountAndOpensTheInboxPage() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		server.setInboxCount(3);
		GameRun run = GameRun.launch(server);
		XPromoButton button = (XPromoButton) run.activity.findViewById(R.id.hud_zmc_button);
		TextView counter = (TextView) button.findViewById(R.id.x_promo_button_counter);
		// the button's badge poll (a timer task, 180 s after the HUD is made) runs now
		Method poll = XPromoButton.class.getDeclaredMethod("getBadgeCount");
		// The poll is called through reflection instead of waiting out its timer; setAccessible
		// lets invoke reach it whatever its access level.
		poll.setAccessible(true);
		poll.invoke(button);
		// The count arrives asynchronously, so the test runs the game until the badge turns
		// visible, failing after 10000 ms.
		assertTrue(run.runUntil(() -> counter.getVisibility() == View.VISIBLE, 10000));
		assertEquals("3", counter.getText().toString());
		assertFalse(server.received("DAPI.sgs.getRequestCount").isEmpty());

		button.findViewById(R.id.x_promo_image_button).performClick();
		run.run(300);
		Intent started = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(ZooXPromoActivity.class.getName(), started.getComponent().getClassName());
		// Opening the inbox hides the badge again.
		assertEquals(View.INVISIBLE, counter.getVisibility());
		// Robolectric only records the started intent, so the inbox activity is built from it and
		// setup takes it through its start-up lifecycle.
		ZooXPromoActivity inbox = Robolectric.buildActivity(ZooXPromoActivity.class, started).setup().get();
		WebView web = XPromoActivity.getWebView();
		assertNotNull(web);
		// The static web view must hang in this inbox's inner layout, not in one from an earlier
		// test.
		assertTrue(web.getParent() == inbox.findViewById(R.id.x_promo_inner_layout));
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/sgs/index.html?"));
	}

	@Test
	public void inboxBridgeOpensTheMarketForAnAppThatIsNotInstalled() throws Exception {
		GameRun run = GameRun.launch();
		run.activity.findViewById(R.id.hud_zmc_button).findViewById(R.id.x_promo_image_button).performClick();
		run.run(300);
		Intent started = shadowOf(run.activity).getNextStartedActivity();
		ZooXPromoActivity inbox = Robolectric.buildActivity(ZooXPromoActivity.class, started).setup().get();
		// The bridge is created directly and called as the page's script would call it.
		XPromoActivity.ZJavaScriptInterface bridge = new XPromoActivity.ZJavaScriptInterface();
		// No package with this name is installed on the test device, so the bridge opens the given
		// marketUrl with ACTION_VIEW.
		bridge.launchApplication("{\"packages\":[\"com.example.notinstalled\"],\"ids\":[5],\"marketUrl\":\"market://details?id=com.example.notinstalled\"}");
		// The intent is recorded on the inbox activity, not on the game activity.
		Intent market = shadowOf(inbox).getNextStartedActivity();
		assertNotNull(market);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.notinstalled", market.getDataString());
		// the page's own link and its count
		bridge.openURL("http://127.0.0.1:18080/sgs/offer.html");
		assertEquals("http://127.0.0.1:18080/sgs/offer.html", shadowOf(inbox).getNextStartedActivity().getDataString());
	}

	@Test
	public void inboxPageMovesItselfOnlyOnItsOwnHost() throws Exception {
		GameRun run = GameRun.launch();
		run.activity.findViewById(R.id.hud_zmc_button).findViewById(R.id.x_promo_image_button).performClick();
		run.run(300);
		Robolectric.buildActivity(ZooXPromoActivity.class, shadowOf(run.activity).getNextStartedActivity()).setup();
		WebView web = XPromoActivity.getWebView();
		XPromoActivity.ZJavaScriptInterface bridge = new XPromoActivity.ZJavaScriptInterface();
		// A URL on the page's own host is loaded, again with a query appended.
		bridge.updateStoredUrl("http://127.0.0.1:18080/sgs/v2.html");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/sgs/v2.html?"));
		// A URL on another host is neither loaded nor stored, and writing it straight to the URL
		// preference at the next line is also refused, so the stored value and the last load stay
		// on v2.html.
		bridge.updateStoredUrl("http://elsewhere.example/page.html");
		bridge.setPreference(XPromoActivity.URL_PREF_KEY, "http://elsewhere.example/page.html");
		assertEquals("http://127.0.0.1:18080/sgs/v2.html", XPromoActivity.readPreference(XPromoActivity.URL_PREF_KEY));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/sgs/v2.html?"));
	}

	@Test
	public void requestRewardsFromTheInboxComeBackWithAServerAnswer() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// Only the next foreground call carries the update; its 30 gold added to the starting 5000
		// gives the 5030 checked below.
		server.answerOnce("UserSessionController.applicationCameToForeground",
				"{\"messages\":[],\"sgsRequestUpdates\":{\"req-1\":{\"xp\":5,\"love\":2,\"gold\":30}}}");
		GameRun run = GameRun.launch(server);
		assertEquals("5000", run.text(R.id.hud_player_coin_count_textview));
		// Pausing and resuming sends applicationCameToForeground, whose answer carries the reward.
		run.activityController.pause();
		run.activityController.resume();
		assertTrue(run.runUntil(() -> "5030".equals(run.text(R.id.hud_player_coin_count_textview)), 15000));
	}

	@Test
	public void statsAndLaunchTrackingGoToTheServerStandIn() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		JSONObject session = new JSONObject()
				.put("user", new JSONObject().put("id", "1001").put("zoo_code", 123456))
				.put("kingdom", new JSONObject(new String(Files.readAllBytes(Paths.get(GameServerStandIn.KINGDOM_FILE)), StandardCharsets.UTF_8)))
				.put("sessionInfo", new JSONObject().put("sgsZid", "1001"))
				.put("adNetworks", new JSONObject().put("TapJoy", new JSONObject().put("enabled", true)
						.put("androidAppID", "standin-tapjoy-app").put("androidSecretKey", "standin-secret")));
		server.answerOnce("UserSessionController.create", session.toString());
		// a fresh install: the tracker (a process-wide singleton) forgets an earlier test's first launch
		java.lang.reflect.Field single = com.meldelix.sdk.msc.MSCTrack.class.getDeclaredField("singleton");
		single.setAccessible(true);
		// A null target sets the static field.
		single.set(null, null);
		// a device has its ANDROID_ID (the launch tracking requires one)
		android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "standin-android-id");
		GameRun run = GameRun.launch(server);
		assertTrue(run.isZooShown());
		// the stats transactions on the engine queue
		assertTrue(run.runUntil(() -> !server.received("RecordStatsController.default").isEmpty(), 20000));
		// The first stats call must come from the queue whose manager is "engine".
		assertEquals("engine", server.received("RecordStatsController.default").get(0).optString("manager"));
		// MSCTrack.appLaunch to the configured DAPI server
		assertTrue(run.runUntil(() -> !server.received("DAPI.track").isEmpty(), 10000));
		// the ad network's install notice
		assertEquals("standin-tapjoy-app", TapjoyConnect.getTapjoyConnectInstance().getAppId());
	}

	@Test
	public void statsSavedAtCleanupAreNotOverwrittenByTheGameQueue() throws Exception {
		GameRun run = GameRun.launch();
		com.meldelix.mobile.transport.ZMTransactionManager manager = run.controller().getTransactionManager();
		// Stopping the manager keeps the counted stat queued instead of sent, so cleanup has to
		// save it.
		manager.stop();
		run.controller().count("standin", "saved", null, null, null, null, "1");
		// the engine queue is saved first, then the game queue
		manager.cleanup();
		// The queues are saved in the "ZMTransactionManager" preferences; if the game queue's save
		// replaced the engine queue's, "standin" would be missing.
		String saved = run.activity.getSharedPreferences("ZMTransactionManager", 0).getAll().toString();
		assertTrue(saved, saved.contains("standin"));
	}

	@Test
	public void uncaughtExceptionIsCountedAndHandedOn() throws Exception {
		GameRun run = GameRun.launch();
		// An exception thrown on this thread reaches the default uncaught-exception handler, not
		// the test thread.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("standin crash");
		}, "crashing-thread");
		t.start();
		// join waits until the handler has finished before the assertions run.
		t.join();
		// handed on to the handler before the game's (the platform's crash report)
		assertTrue(GameRun.crash instanceof IllegalStateException);
		// the crash count saved with the stats queue
		String saved = run.activity.getSharedPreferences("ZMTransactionManager", 0).getAll().toString();
		assertTrue(saved, saved.contains("crash"));
	}
}
