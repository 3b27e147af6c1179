package com.meldelix.zooville.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.meldelix.dreamzoo.R;
import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.zooville.activities.DialogFragmentLauncherActivity;
import com.meldelix.zooville.start.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** F1 the developer's dialog launcher (the cheats' effect on the HUD is not covered yet). */
@RunWith(RobolectricTestRunner.class)
public class DeveloperModeTest {
	@Test
	public void cheatButtonOpensTheDialogLauncher() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		server.sessionConfig("DeveloperMode", true);
		GameRun run = GameRun.launch(server);
		assertTrue(run.isZooShown());
		assertEquals(View.VISIBLE, run.activity.findViewById(R.id.cheater_button).getVisibility());
		run.tap(R.id.cheater_button);
		Intent started = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(DialogFragmentLauncherActivity.class.getName(), started.getComponent().getClassName());
		DialogFragmentLauncherActivity launcher = Robolectric.buildActivity(DialogFragmentLauncherActivity.class, started).setup().get();
		ListView list = (ListView) launcher.findViewById(R.id.dfl_list);
		assertEquals("Resource List", String.valueOf(list.getAdapter().getItem(0)));
		assertEquals("Gimme Cash! +1000", String.valueOf(list.getAdapter().getItem(1)));
	}

	@Test
	public void cheatButtonIsHiddenOutsideDeveloperMode() throws Exception {
		GameRun run = GameRun.launch();
		assertTrue(run.isZooShown());
		assertEquals(View.GONE, run.activity.findViewById(R.id.cheater_button).getVisibility());
	}
}
