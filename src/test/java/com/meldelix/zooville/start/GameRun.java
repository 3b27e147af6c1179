/*
 * Drives the game under Robolectric from launch to the zoo and gives tests ways to look at it and
 * act on it. launchUntil installs a crash-keeping uncaught handler and the billing binding, builds
 * the manifest's launcher activity, records the run as the last one, and then runs the paused main
 * looper with runUntil until the zoo, an error dialog, a crash or the caller's predicate shows.
 * The static beforeStart hook on GameServerStandIn stops the previous run's transaction manager
 * and earlier worker threads at each server start, so GameServerStandIn.start belongs before
 * launch. The inspection helpers read the activity's added fragments, visible texts and entities.
 * The touch helpers convert scene points through the camera into MotionEvents on the render
 * surface and advance the looper between steps.
 */
package com.meldelix.zooville.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.dreamzoo.R;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.EntityList;
import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the start, shared by the launcher and the tests: the game server stand-in on loopback, the
 * manifest's launcher intent through Robolectric, and the main looper run until the zoo (or an error) shows.
 */
public final class GameRun {
	/** The game launched last; its transactions are stopped when the server is started for the next one. */
	private static GameRun sLast;

	static {
		GameServerStandIn.beforeStart = () -> {
			GameRun last = sLast;
			sLast = null;
			if (last != null) last.controller().getTransactionManager().stop();
			stopEarlierWorkers();
		};
	}

	/**
	 * Earlier tests' game controllers keep their worker threads running; one that still hands a transaction's answer
	 * to its gone context would report a crash in this run. They are quit, and awaited.
	 */
	private static void stopEarlierWorkers() {
		// The current application's controller owns the one worker thread that is kept. Any other
		// HandlerThread named "WorkerThread" belongs to an earlier test's controller.
		Thread own = ((com.meldelix.dreamzoo.DreamZooApplication) RuntimeEnvironment.getApplication()).getController()
				.getWorkerThreadHandler().getLooper().getThread();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matching needs both the class and the exact name, so a worker with another name, or
			// a plain Thread, is left running.
			if (t != own && t instanceof android.os.HandlerThread && t.getName().equals("WorkerThread")) {
				((android.os.HandlerThread) t).quit();
				try {
					// Waits at most a second for each thread. A thread still busy after that is
					// left behind, and the loop goes on.
					t.join(1000);
				} catch (InterruptedException e) {
					// Keeps the interrupt flag set. The remaining threads are still quit, but with
					// the flag set their joins end at once.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** The last uncaught exception of any thread, or null. */
	public static volatile Throwable crash;

	public final GameServerStandIn server;
	public final ActivityController<ZooVilleGameActivity> activityController;
	/**
	 * ac.get() is the activity that setup() already took through its start, so every helper works
	 * on that one instance.
	 */
	public final ZooVilleGameActivity activity;

	private GameRun(GameServerStandIn server, ActivityController<ZooVilleGameActivity> ac) {
		this.server = server;
		this.activityController = ac;
		this.activity = ac.get();
	}

	/** Starts the server stand-in (its answers reset) and launches the game. */
	public static GameRun launch() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		return launch(server);
	}

	public static GameRun launch(GameServerStandIn server) throws Exception {
		// This predicate never holds, so only the zoo, an error, a crash or the 60 s limit ends
		// the wait.
		return launchUntil(server, r -> false);
	}

	/** As launch(server), the looper run also stopping as soon as {@code until} holds (e.g. a dialog shown over the splash). */
	public static GameRun launchUntil(GameServerStandIn server, java.util.function.Predicate<GameRun> until) throws Exception {
		// Cleared for each launch so that an earlier run's crash doesn't end this wait at once.
		// Only the handler installed below sets it again.
		crash = null;
		hostServices();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The activity class comes from the manifest's launcher intent, not from a fixed name. The
		// cast assumes the manifest names a ZooVilleGameActivity.
		@SuppressWarnings("unchecked")
		Class<ZooVilleGameActivity> cls = (Class<ZooVilleGameActivity>) Class.forName(launcher.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible in one call. What those steps
		// post to the main looper is run later by runUntil.
		ActivityController<ZooVilleGameActivity> ac = Robolectric.buildActivity(cls, launcher).setup();
		GameRun run = new GameRun(server, ac);
		// Recorded before the looper runs, so the next server start can stop this run's
		// transactions even when this launch times out.
		sLast = run;
		// The result is not checked. After 60 s the run is returned as it stands, and callers
		// judge it by isZooShown, errorShown or crash.
		run.runUntil(() -> run.isZooShown() || run.errorShown() != null || crash != null || until.test(run), 60000);
		return run;
	}

	/**
	 * The system's part that Robolectric doesn't do by itself: the store's billing service answers BillingService's
	 * bind with the store stand-in's binder.
	 */
	static void hostServices() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// the platform's crash report: a thread's uncaught exception is printed and kept, after the game's own handler
		final Thread.UncaughtExceptionHandler gameHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Every launch wraps whichever default handler is set at that moment, so handlers stack up
		// across launches and the newest one runs first.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			// an earlier test's report, further down the chain of the game's handlers: this one was kept already
			if (crash == e) return;
			crash = e;
			System.err.println("Uncaught exception in thread " + t.getName() + ":");
			e.printStackTrace();
			// Passed on after recording, so the game's own handling still happens.
			if (gameHandler != null) gameHandler.uncaughtException(t, e);
		});
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				com.meldelix.toybox.payments.BillingService.marketBindIntent(app),
				new android.content.ComponentName(app, com.android.vending.billing.MarketBillingService.class),
				com.android.vending.billing.MarketBillingService.newBinder(app));
	}

	/**
	 * Runs the services the game started (the C2DM receiver's intents) as the system would. Returns how many ran.
	 */
	public int runStartedServices() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		int n = 0;
		// Drains the whole queue of started services. Intents for other services are taken off and
		// dropped, not run.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(com.meldelix.dreamzoo.c2dm.C2DMReceiver.class.getName())) {
				// Runs the IntentService's work synchronously on this thread, with a fresh service
				// instance for each intent.
				Robolectric.buildIntentService(com.meldelix.dreamzoo.c2dm.C2DMReceiver.class, i).create().handleIntent();
				n++;
			}
		}
		return n;
	}

	/** Runs the main looper (and lets the game's own threads run) until the condition holds or time is up. */
	public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
		// Real time bounds the loop, while each pass moves the looper's clock a fixed 40 ms. A
		// pass taking about 10 ms of wall time therefore advances game time about four times as
		// fast.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			if (condition.getAsBoolean()) return true;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				// An interrupt ends the wait at once with false, without a last check.
				return false;
			}
		}
		// One last check after time is up, so a condition that became true during the final sleep
		// still counts.
		return condition.getAsBoolean();
	}

	/** Runs the looper for about this long (game time and real time). */
	public void run(long ms) {
		// The condition never holds, so this always spends the full time. Looper time grows 40 ms
		// per pass, whatever the wall time.
		runUntil(() -> false, ms);
	}

	public ZooVilleController controller() {
		return activity.getController();
	}

	public boolean isZooShown() {
		View hud = activity.findViewById(R.id.hud_layout);
		// A HUD that is visible but still under the splash dialog doesn't count as the zoo.
		return activity.isGameCreated() && hud != null && hud.getVisibility() == View.VISIBLE && !splashShown();
	}

	private boolean splashShown() {
		for (Fragment f : fragments(activity)) {
			// Matched by simple name only, so a class of that name from any package counts.
			if (f.getClass().getSimpleName().equals("ProgressModalDialog") && f.isAdded()) return true;
		}
		return false;
	}

	/** The open error dialog's class name, or null. */
	public String errorShown() {
		for (Fragment f : fragments(activity)) {
			String n = f.getClass().getSimpleName();
			// The first added fragment in the manager's list whose simple name contains one of
			// these words wins.
			if (f.isAdded() && (n.contains("Error") || n.contains("ServerDown") || n.contains("Upgrade"))) return n;
		}
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// A platform AlertDialog counts as well. It is reported with the visible texts of its
		// window, as "AlertDialog [text1, text2]".
		if (d != null && d.isShowing()) return "AlertDialog " + texts(d.getWindow().getDecorView());
		return null;
	}

	public static List<Fragment> fragments(Activity a) {
		List<Fragment> out = new ArrayList<Fragment>();
		if (a instanceof android.support.v4.app.FragmentActivity) {
			// support-v4 r7 has no getFragments(): read the manager's list of added fragments
			try {
				Object fm = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager();
				// Reads the manager's private mAdded list. A manager class without that field
				// turns the NoSuchFieldException into an IllegalStateException.
				java.lang.reflect.Field added = fm.getClass().getDeclaredField("mAdded");
				added.setAccessible(true);
				List<?> fs = (List<?>) added.get(fm);
				// A null list gives an empty result, and null slots are skipped.
				if (fs != null) for (Object f : fs) if (f != null) out.add((Fragment) f);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		// An activity that is not a FragmentActivity always gives an empty list.
		return out;
	}

	/** The added fragment of this class (simple name), or null. */
	public Fragment fragment(String simpleName) {
		for (Fragment f : fragments(activity)) if (f.getClass().getSimpleName().equals(simpleName) && f.isAdded()) return f;
		return null;
	}

	/** The dialogs that are open, each with the texts it shows. */
	public List<String> openDialogs() {
		List<String> out = new ArrayList<String>();
		for (Fragment f : fragments(activity)) {
			// Only dialogs that have a view are listed. One that is added but has no view is left
			// out.
			if (f instanceof DialogFragment && f.isAdded() && f.getView() != null) {
				out.add(f.getClass().getSimpleName() + " " + texts(f.getView()));
			}
		}
		return out;
	}

	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden or gone view hides its whole subtree, so its children aren't visited even when
		// they are marked visible.
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty texts are skipped. A Button, being a TextView, contributes its label.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Depth first, in child order, so texts come out in layout order.
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	public String text(int viewId) {
		View v = activity.findViewById(viewId);
		// Gives null both for an id with no view and for a view that is not a TextView.
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/** The zoo's entities: "id proto-id type name (gridX,gridY)". */
	public List<String> entities() {
		List<String> out = new ArrayList<String>();
		EntityList list = controller().getEntities();
		for (int i = 0; i < list.size(); i++) {
			BaseEntity e = list.get(i);
			// For example, the habitat in StartTest gives "1 proto 1001 ", then its proto's _type,
			// its name and its grid cell.
			out.add(e.getEntityId() + " proto " + e.getProtoEntityId() + " " + e.getProtoEntity()._type + " "
					+ e.getName() + " (" + e.getGridX() + "," + e.getGridY() + ")");
		}
		return out;
	}

	/** The scene point at the middle of the entity's (or sign's, fruit's) visual, where a finger would touch it. */
	public float[] sceneCenter(com.meldelix.mobileville.renderer.entity.visual.VisualData e) {
		if (e.getVisual() == null) throw new AssertionError("no visual for " + e);
		// The caller gets its own copy of the array and may change it.
		return e.getVisual().getSceneCenterCoordinates().clone();
	}

	/** Taps the render surface at the middle of the entity's visual (the engine gets a few frames; wait with runUntil). */
	public void touchEntity(com.meldelix.mobileville.renderer.entity.visual.VisualData e) {
		float[] c = sceneCenter(e);
		touchScene(c[0], c[1]);
	}

	/**
	 * Taps the entity (where it is now, if it walks) when no other visual is in front of its middle: an animal
	 * walking over it would take the tap.
	 */
	public void touchUncovered(com.meldelix.mobileville.renderer.entity.visual.VisualData e) {
		float[][] c = new float[1][];
		// c is a one-slot holder the lambda can write. Each check recomputes the centre, so a
		// walking entity is tapped where the last passing check found it. The looper doesn't run
		// between that check and the tap.
		if (!runUntil(() -> activity.getScene().getVisualForSceneCoordinates((c[0] = sceneCenter(e))[0], c[0][1]) == e.getVisual(), 10000)) {
			throw new AssertionError("covered: " + e);
		}
		touchScene(c[0][0], c[0][1]);
	}

	/** A finger down and up (50 ms) on the render surface at this scene position, through the camera. */
	public void touchScene(float sceneX, float sceneY) {
		// With zero steps there are only a down and an up at the same point, 50 ms of looper time
		// apart.
		dragScene(sceneX, sceneY, sceneX, sceneY, 0, 50);
	}

	/**
	 * A finger put down on the render surface at one scene position, moved in steps (stepMs of game time apart)
	 * to another, and lifted there (after stepMs more). Both ends go through the camera as it is at the down, so
	 * the finger's path on the surface stays put if the camera scrolls under it. Then the engine gets a few
	 * frames (50 ms game time); results on other threads are for the caller to wait for.
	 */
	public void dragScene(float x0, float y0, float x1, float y1, int steps, long stepMs) {
		float[] a = toSurface(x0, y0), b = toSurface(x1, y1);
		// One down time is shared by every event of the gesture.
		long down = android.os.SystemClock.uptimeMillis();
		surfaceEvent(down, android.view.MotionEvent.ACTION_DOWN, a[0], a[1]);
		for (int i = 1; i <= steps; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
			// Moves fall evenly on the line from a to b. With steps 4, a (0,0) and b (100,40),
			// they land at (25,10), (50,20), (75,30) and (100,40), so the last move equals the up
			// point.
			surfaceEvent(down, android.view.MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / steps, a[1] + (b[1] - a[1]) * i / steps);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
		surfaceEvent(down, android.view.MotionEvent.ACTION_UP, b[0], b[1]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** A finger put down on the render surface at this scene position (through the camera); returns its down time. */
	public long fingerDown(float sceneX, float sceneY) {
		long down = android.os.SystemClock.uptimeMillis();
		float[] p = toSurface(sceneX, sceneY);
		surfaceEvent(down, android.view.MotionEvent.ACTION_DOWN, p[0], p[1]);
		// The caller keeps this time for fingerMove and fingerUp. Unlike dragScene, those convert
		// through the camera as it is at their own call.
		return down;
	}

	/** The finger put down at downTime, moved to this scene position (through the camera as it is now). */
	public void fingerMove(long downTime, float sceneX, float sceneY) {
		float[] p = toSurface(sceneX, sceneY);
		surfaceEvent(downTime, android.view.MotionEvent.ACTION_MOVE, p[0], p[1]);
	}

	/** The finger put down at downTime, lifted at this scene position (through the camera as it is now). */
	public void fingerUp(long downTime, float sceneX, float sceneY) {
		float[] p = toSurface(sceneX, sceneY);
		surfaceEvent(downTime, android.view.MotionEvent.ACTION_UP, p[0], p[1]);
	}

	/** The render surface pixel where the camera shows this scene position. */
	public float[] toSurface(float sceneX, float sceneY) {
		View surface = activity.findViewById(R.id.opengl_surface);
		// The surface's laid-out width and height go into the conversion, so the result only makes
		// sense after layout.
		return activity.getEngine().getCamera().getSurfaceCoordinatesFromSceneCoordinates(sceneX, sceneY, surface.getWidth(), surface.getHeight());
	}

	/** One MotionEvent (one pointer) dispatched to the render surface at these surface pixels. */
	public void surfaceEvent(long downTime, int action, float surfaceX, float surfaceY) {
		// The event time is now. The trailing 0 is the meta state, meaning no modifier keys.
		android.view.MotionEvent ev = android.view.MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, surfaceX, surfaceY, 0);
		activity.findViewById(R.id.opengl_surface).dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Taps a view as a player would, then lets the game react. */
	public void tap(int viewId) {
		View v = activity.findViewById(viewId);
		// A missing view fails the test at once with its id.
		if (v == null) throw new AssertionError("no view " + viewId);
		v.performClick();
		// 300 ms of wall time in runUntil, with the looper advancing 40 ms per pass, before the
		// caller looks.
		run(300);
	}
}
