/*
 * Starts the wallpaper service under Robolectric and checks what it shows. Each test builds and
 * creates the service, then pumps the main looper with runUntil until isGameCreated is true. It
 * then inspects the engine, scene, camera and HUD, and always destroys the service in a finally
 * block. Scene contents are read by reflection from each VilleLayer's _children list and counted
 * by the class of each visual's data. The cache file in the app's files directory is both an
 * output, written from the asset on a first run, and an input that tests write beforehand to
 * choose what the service loads.
 */
package com.meldelix.zooville.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldelix.dreamzoo.DreamZooApplication;
import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.renderer.entity.visual.VilleLayer;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.zooville.activities.scene.ZooVilleScene;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooRoadBuildingEntity;
import com.meldelix.zooville.livewallpaper.ZooVilleLiveWallpaperService;

import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The live wallpaper, started by its host (Robolectric's service controller in place of the wallpaper picker). */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
	/**
	 * One name serves twice: the asset is read under json/ with it, and cacheFile puts the copy
	 * under the files directory with it.
	 */
	private static final String CACHE_NAME = "live_wallpaper_entities.json.jet";

	@Test
	public void wallpaperShowsTheZooOfItsJsonAnimatedAndPansWithTheLauncherPages() throws Exception {
		ServiceController<ZooVilleLiveWallpaperService> sc = Robolectric.buildService(ZooVilleLiveWallpaperService.class).create();
		ZooVilleLiveWallpaperService s = sc.get();
		try {
			// Creation finishes only as the looper is pumped. The 20 s bound covers loading the
			// scene, and a false result fails the test instead of letting it hang.
			assertTrue(runUntil(s::isGameCreated, 20000));
			assertTrue(s.getEngine() instanceof LimitedFPSEngine);
			assertEquals(ScreenOrientation.PORTRAIT_FIXED, s.getEngine().getEngineOptions().getScreenOrientation());
			assertTrue(s.getEngine().getScene() instanceof ZooVilleScene);
			// The HUD's toString is the failure message, so its children show up when no logo
			// sprite is found.
			assertTrue(s.getEngine().getCamera().getHUD().toString(), hasLogo(s));
			// the kingdom of json/live_wallpaper_entities.json.jet: the habitat, its two animals and the decoration
			List<Visual<?>> visuals = visuals(s);
			// The counts go by the class of each visual's data, so one entity of each kind is one
			// visual.
			assertEquals(1, count(visuals, ZooHabitatEntity.class));
			assertEquals(2, count(visuals, ZooAnimalEntity.class));
			assertEquals(1, count(visuals, ZooRoadBuildingEntity.class));
			// cached for the next runs
			String asset = new String(readAsset("json/" + CACHE_NAME), StandardCharsets.UTF_8);
			// Both sides are decoded as UTF-8 strings and must match exactly, so the service
			// copied the asset unchanged into the cache.
			assertEquals(asset, new String(Files.readAllBytes(cacheFile().toPath()), StandardCharsets.UTF_8));
			// the animals move about on their own
			final List<Visual<?>> animals = new ArrayList<Visual<?>>();
			for (Visual<?> v : visuals) if (v.getData() instanceof ZooAnimalEntity) animals.add(v);
			// The start coordinates are kept in an array so the lambda below can read them while
			// the variable itself stays effectively final.
			final float[] start = { animals.get(0).getFrameLeft(), animals.get(0).getFrameTop(), animals.get(1).getFrameLeft(), animals.get(1).getFrameTop() };
			// Movement is any change in any of the four coordinates. Only the looper runs that
			// runUntil performs can move the animals.
			assertTrue(runUntil(() -> animals.get(0).getFrameLeft() != start[0] || animals.get(0).getFrameTop() != start[1]
					|| animals.get(1).getFrameLeft() != start[2] || animals.get(1).getFrameTop() != start[3], 20000));
			// the launcher's pages pan the camera around its centre (-480,-1450): 600 across, 200 down
			Camera camera = s.getEngine().getCamera();
			// Worked example of the mapping: x goes from -780 at 0 to -180 at 1, a 600 span
			// centred on -480. y is -1450 at 0.5 and -1350 at 1, which gives a 200 span centred on
			// -1450. At (0, 0.5) the centre is (-480-300, -1450).
			offsetsChanged(s, 0f, 0.5f);
			assertEquals(-780f, camera.getCenterX(), 0.5f);
			assertEquals(-1450f, camera.getCenterY(), 0.5f);
			// At (1, 1) the centre is (-480+300, -1450+100), which is (-180, -1350). The 0.5 delta
			// allows for float rounding.
			offsetsChanged(s, 1f, 1f);
			assertEquals(-180f, camera.getCenterX(), 0.5f);
			assertEquals(-1350f, camera.getCenterY(), 0.5f);
			// a tap on the wallpaper is taken without effect on the scene
			Method tap = ZooVilleLiveWallpaperService.class.getDeclaredMethod("onTap", int.class, int.class);
			tap.setAccessible(true);
			tap.invoke(s, 100, 200);
			// An unchanged number of visuals means the tap neither added nor removed anything in
			// the layers.
			assertEquals(visuals.size(), visuals(s).size());
		} finally {
			sc.destroy();
		}
	}

	@Test
	public void middlePageShowsTheAnimals() throws Exception {
		ServiceController<ZooVilleLiveWallpaperService> sc = Robolectric.buildService(ZooVilleLiveWallpaperService.class).create();
		ZooVilleLiveWallpaperService s = sc.get();
		try {
			assertTrue(runUntil(s::isGameCreated, 20000));
			// Offsets (0.5, 0.5) put the camera at the centre (-480, -1450), going by the mapping
			// traced in the first test.
			offsetsChanged(s, 0.5f, 0.5f);
			Camera camera = s.getEngine().getCamera();
			List<Visual<?>> visuals = visuals(s);
			assertEquals(2, count(visuals, ZooAnimalEntity.class));
			// wherever they walk in their habitat, the animals stay inside the camera
			for (Visual<?> v : visuals) if (v.getData() instanceof ZooAnimalEntity) {
				assertTrue(v.isVisible());
				// The message lists the animal's frame bounds when it falls outside the camera
				// rectangle. All four edges must lie within the camera's min and max.
				assertTrue(v.getFrameLeft() + ".." + v.getFrameRight() + ", " + v.getFrameTop() + ".." + v.getFrameBottom(),
						camera.getXMin() <= v.getFrameLeft() && v.getFrameRight() <= camera.getXMax()
						&& camera.getYMin() <= v.getFrameTop() && v.getFrameBottom() <= camera.getYMax());
			}
		} finally {
			sc.destroy();
		}
	}

	/**
	 * The cache is written before the service is created. The service then loads this one-habitat,
	 * one-animal kingdom, and no road building appears, though the asset has one.
	 */
	@Test
	public void laterRunsReadOnlyTheCachedKingdom() throws Exception {
		// a cached kingdom of one habitat with one animal wins over the asset
		Files.write(cacheFile().toPath(), ("[{\"id\":1,\"protoEntityId\":1001,\"locationX\":128,\"locationY\":128,\"residentIds\":[2]},"
				+ "{\"id\":2,\"protoEntityId\":2001,\"locationX\":132,\"locationY\":132,\"residenceId\":1,\"stage\":0,\"state\":2,\"rarity\":\"common\","
				+ "\"name\":\"Gerald\",\"color1Index\":0,\"color2Index\":0,\"color3Index\":0,\"pattern\":\"pattern_empty.png\",\"patternScale\":1,\"patternAlpha\":1}]")
				.getBytes(StandardCharsets.UTF_8));
		ServiceController<ZooVilleLiveWallpaperService> sc = Robolectric.buildService(ZooVilleLiveWallpaperService.class).create();
		try {
			assertTrue(runUntil(sc.get()::isGameCreated, 20000));
			List<Visual<?>> visuals = visuals(sc.get());
			assertEquals(1, count(visuals, ZooHabitatEntity.class));
			assertEquals(1, count(visuals, ZooAnimalEntity.class));
			assertEquals(0, count(visuals, ZooRoadBuildingEntity.class));
		} finally {
			sc.destroy();
		}
	}

	@Test
	public void unreadableCachedKingdomLeavesTheWallpaperRunningWithoutAnimals() throws Exception {
		// This is malformed JSON. The service must still finish creation, with an empty scene and
		// the logo on the HUD.
		Files.write(cacheFile().toPath(), "{not a kingdom".getBytes(StandardCharsets.UTF_8));
		ServiceController<ZooVilleLiveWallpaperService> sc = Robolectric.buildService(ZooVilleLiveWallpaperService.class).create();
		try {
			assertTrue(runUntil(sc.get()::isGameCreated, 20000));
			assertEquals(0, visuals(sc.get()).size());
			assertTrue(hasLogo(sc.get()));
		} finally {
			sc.destroy();
		}
	}

	@Test
	public void sceneWaitsForTheControllersProtoDatabase() throws Exception {
		VilleController controller = ((DreamZooApplication) RuntimeEnvironment.getApplication()).getController();
		// _protoDatabase is private in VilleController and is reached by reflection on the
		// application's own controller.
		Field db = VilleController.class.getDeclaredField("_protoDatabase");
		db.setAccessible(true);
		Object protoDatabase = db.get(controller);
		assertNotNull(protoDatabase);
		// With the field null, the scene is expected to wait: creation must not finish within 2.5
		// s, and no cache may be written meanwhile.
		db.set(controller, null);
		ServiceController<ZooVilleLiveWallpaperService> sc = Robolectric.buildService(ZooVilleLiveWallpaperService.class).create();
		try {
			assertFalse(runUntil(sc.get()::isGameCreated, 2500));
			assertFalse(cacheFile().exists());
			// Putting the database back lets the waiting creation go on, and the asset's kingdom
			// with its two animals then loads.
			db.set(controller, protoDatabase);
			assertTrue(runUntil(sc.get()::isGameCreated, 20000));
			assertEquals(2, count(visuals(sc.get()), ZooAnimalEntity.class));
		} finally {
			// The field is restored again in finally, so an early assertion failure cannot leave
			// the controller without its database.
			db.set(controller, protoDatabase);
			sc.destroy();
		}
	}

	/** The logo sprite on the HUD. */
	private static boolean hasLogo(ZooVilleLiveWallpaperService s) {
		// Any Sprite among the HUD's direct children counts as the logo. Deeper children are not
		// looked at.
		IEntity hud = s.getEngine().getCamera().getHUD();
		for (int i = 0; i < hud.getChildCount(); i++) if (hud.getChild(i) instanceof Sprite) return true;
		return false;
	}

	private static File cacheFile() {
		// This points at the same file that the service's first run writes and that tests write
		// beforehand to steer loading.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), CACHE_NAME);
	}

	private static byte[] readAsset(String name) throws Exception {
		// try-with-resources closes the asset stream even when reading fails.
		try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			return in.readAllBytes();
		}
	}

	/** The host's call when the launcher's page offsets change; then a few frames. */
	private static void offsetsChanged(ZooVilleLiveWallpaperService s, float x, float y) throws Exception {
		// The method is not public and is looked up by its six-parameter signature.
		Method m = ZooVilleLiveWallpaperService.class.getDeclaredMethod("onOffsetsChanged", float.class, float.class, float.class, float.class, int.class, int.class);
		m.setAccessible(true);
		// The two offsets come from the caller. The remaining arguments are always 0.25, 0 and two
		// zeros.
		m.invoke(s, x, y, 0.25f, 0f, 0, 0);
		// The condition never holds, so this just pumps the looper for 200 ms of real time,
		// letting the camera take up the new offsets before the caller reads it.
		runUntil(() -> false, 200);
	}

	/**
	 * The deadline is measured in wall-clock time. Each round advances the main looper by 40 ms of
	 * looper time, checks the condition, and sleeps 5 ms so other threads get a turn.
	 */
	private static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			if (condition.getAsBoolean()) return true;
			Thread.sleep(5);
		}
		// The condition is checked once more after the deadline, so a condition that became true
		// during the last sleep still counts.
		return condition.getAsBoolean();
	}

	/** The visuals in the scene's layers (a VilleLayer keeps them in its own list). */
	private static List<Visual<?>> visuals(ZooVilleLiveWallpaperService s) throws Exception {
		List<Visual<?>> out = new ArrayList<Visual<?>>();
		// VilleLayer keeps its visuals in a private _children list rather than as scene children,
		// so that field is read by reflection.
		Field children = VilleLayer.class.getDeclaredField("_children");
		children.setAccessible(true);
		IEntity scene = s.getEngine().getScene();
		for (int i = 0; i < scene.getChildCount(); i++) {
			// Only the scene's direct children that are VilleLayers are searched. Any other child
			// is skipped.
			if (!(scene.getChild(i) instanceof VilleLayer)) continue;
			List<?> l = (List<?>) children.get(scene.getChild(i));
			// A layer whose list is still null adds nothing.
			if (l != null) for (Object v : l) out.add((Visual<?>) v);
		}
		return out;
	}

	private static int count(List<Visual<?>> visuals, Class<?> entityClass) {
		int n = 0;
		// isInstance matches subclasses too, and a visual whose data is null is never counted.
		for (Visual<?> v : visuals) if (entityClass.isInstance(v.getData())) n++;
		return n;
	}
}
