package com.meldelix.zooville.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.meldelix.dreamzoo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start launcher (README: mvn -q -Pstart test): launches the game from the manifest's launcher intent with the
 * game server stand-in on loopback, runs until the zoo or an error shows, prints what the screen shows and saves a
 * screenshot of the window to target/start-screenshot.png. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartGame {
	@Test
	public void start() throws Exception {
		// With -Dstart.log=true, Robolectric's log output also goes to standard output.
		if (Boolean.getBoolean("start.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
		GameRun run = GameRun.launch();
		System.out.println("== Dream Zoo under Robolectric ==");
		System.out.println("zoo shown: " + run.isZooShown() + (run.errorShown() != null ? "   error: " + run.errorShown() : ""));
		for (String d : run.openDialogs()) System.out.println("dialog: " + d);
		System.out.println("HUD: zoo '" + run.text(R.id.hud_zoo_name_textview) + "'  coins " + run.text(R.id.hud_player_coin_count_textview)
				+ "  cash " + run.text(R.id.hud_player_currency_count_textview) + "  level " + run.text(R.id.hud_player_level_textview));
		if (run.isZooShown()) {
			System.out.println("entities:");
			for (String e : run.entities()) System.out.println("  " + e);
		}
		java.util.Map<String, Integer> sent = new java.util.LinkedHashMap<String, Integer>();
		// Counts calls per "manager functionName" key. LinkedHashMap keeps the order of first
		// arrival, so a call seen twice prints once as "manager function x2".
		for (org.json.JSONObject t : run.server.received()) sent.merge(t.optString("manager") + " " + t.optString("functionName"), 1, Integer::sum);
		System.out.println("server received:");
		for (java.util.Map.Entry<String, Integer> e : sent.entrySet()) System.out.println("  " + e.getKey() + " x" + e.getValue());
		View root = run.activity.getWindow().getDecorView();
		// At least 1×1, because Bitmap.createBitmap rejects a zero width or height, which a window
		// that was never laid out would give.
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path under the working directory. FileOutputStream throws if the target
		// folder doesn't exist.
		File out = new File("target/start-screenshot.png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("screenshot: " + out.getPath() + " (" + w + "x" + h + ")");
	}
}
