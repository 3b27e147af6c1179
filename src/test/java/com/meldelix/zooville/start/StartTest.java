/*
 * Launches the game against the test server and checks where the start ends up. With the default
 * kingdom, the zoo shows its HUD values and five entities, and the server records one session
 * create call. A habitat that also lists workerIdentifiers still reaches the zoo. A failing server
 * leads to the error text instead of the zoo.
 */
package com.meldelix.zooville.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldelix.dreamzoo.R;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.standin.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The game starts from the launcher to the zoo, and the start's error path. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherReachesTheZooWithTheStartingKingdom() throws Exception {
		GameRun run = GameRun.launch();
		assertNull(GameRun.crash);
		assertTrue(run.isZooShown());
		assertEquals("Local Zoo", run.text(R.id.hud_zoo_name_textview));
		// The HUD values are read as view texts, so the starting kingdom's numbers are compared as
		// strings.
		assertEquals("5000", run.text(R.id.hud_player_coin_count_textview));
		assertEquals("20", run.text(R.id.hud_player_currency_count_textview));
		assertEquals("1", run.text(R.id.hud_player_level_textview));
		// the habitat with its two animals, a road and a decoration, each with its visual in the scene
		List<String> entities = run.entities();
		assertEquals(entities.toString(), 5, entities.size());
		BaseEntity habitat = run.controller().getEntities().getById(1);
		assertEquals(1001, habitat.getProtoEntityId());
		assertNotNull(habitat.getVisual());
		assertNotNull(run.controller().getEntities().getById(2).getVisual());
		assertEquals(1, run.server.received("UserSessionController.create").size());
	}

	@Test
	public void aKingdomWhoseHabitatNamesWorkersStillReachesTheZoo() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		String k = new String(Files.readAllBytes(Paths.get(GameServerStandIn.KINGDOM_FILE)), "UTF-8");
		// The replacement only matches the habitat's residentIds text exactly as written in the
		// kingdom file; the workerIdentifiers field is added inside the same object.
		server.setKingdom(k.replace("\"residentIds\":[2,4]}", "\"residentIds\":[2,4],\"workerIdentifiers\":[7]}"));
		GameRun run = GameRun.launch(server);
		assertNull(GameRun.crash);
		// errorShown() is the assertion message, so a start that stops on an error reports that
		// error's text.
		assertTrue(run.errorShown(), run.isZooShown());
		assertEquals(5, run.entities().size());
	}

	@Test
	public void serverDownShowsTheServerErrorInsteadOfTheZoo() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		// The server is set to answer with HTTP status 503 before launch, so the start cannot
		// complete.
		server.failNext(503, 1000);
		GameRun run = GameRun.launch(server);
		assertFalse(run.isZooShown());
		assertTrue(run.errorShown(), run.errorShown().contains("Server unavailable"));
	}
}
