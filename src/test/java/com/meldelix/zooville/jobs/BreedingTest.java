/*
 * Breeding flows end to end, each from a starting kingdom that kingdom() rewrites: habitat 1's
 * residents, entity 4 (swapped or dropped), one extra entity such as a nest, the inventory and the
 * stork slots. Tests open dialogs by tapping entities or the animal menu, wait with waitFor until
 * a dialog and the expected EntityController calls are both there, then check love, cash, coins
 * and entities on the controller. The shipped kingdom starts at 20 cash and 5000 coins, which the
 * expected numbers below count down from.
 */
package com.meldelix.zooville.jobs;

import static com.meldelix.zooville.jobs.AnimalsTest.launch;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.meldelix.dreamzoo.R;
import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.zooville.start.GameRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The breeding button, breeding, delivery and naming, habitat upgrade. */
@RunWith(RobolectricTestRunner.class)
public class BreedingTest {
	/**
	 * Seconds, not milliseconds, like the times written into the nest JSON.
	 */
	static final long NOW = System.currentTimeMillis() / 1000;
	/**
	 * Entity 4 becomes Gina, a proto 2001 animal at stage 0.
	 */
	static final String GINA = "{\"id\":4,\"protoEntityId\":2001,\"locationX\":136,\"locationY\":136,\"stage\":0,\"state\":2,\"name\":\"Gina\"}";
	/**
	 * Nest 6 with no baby in it.
	 */
	static final String NEST = "{\"id\":6,\"protoEntityId\":3001,\"locationX\":138,\"locationY\":138}";
	/**
	 * An inventory holding one item 601.
	 */
	static final String STORK = "{\"601\":1}";

	/** The nest with an Uncommon giraffe baby that the stork brings at this time and that wanders off at that one. */
	static String nest(int stage, long deliveredAt, long witheredAt) {
		// Built as a string so stage and both times can vary; babyProtoEntityId 2004 is the baby
		// later found as entity 10.
		return "{\"id\":6,\"protoEntityId\":3001,\"locationX\":138,\"locationY\":138,\"babyProtoEntityId\":2004,\"stage\":" + stage
				+ ",\"deliveredAt\":" + deliveredAt + ",\"witheredAt\":" + witheredAt + "}";
	}

	@Test
	public void theBreedingButtonShowsComingSoon() throws Exception {
		GameRun run = GameRun.launch();
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_breeding_button);
		// The button opens only the coming-soon popup.
		assertNotNull(run.openDialogs().toString(), run.fragment("CrossBreedingComingSoonPopup"));
	}

	@Test
	public void breedingAPairThenDeliveringNowNamingAndTheCertificate() throws Exception {
		// Habitat 1 holds 2, 4 and 6: Gerald, Gina and the empty nest.
		GameRun run = launch(kingdom("[2,4,6]", GINA, NEST, STORK, null));
		Fragment stork = openFromAnimalMenu(run, "animal_action_breed", "StorkDeliveryView");
		// slot 0 is owned and empty: make the baby
		storkCell(stork, 0).performClick();
		run.run(500);
		Fragment make = run.fragment("MakeTheBabyView");
		assertTrue(run.openDialogs().toString(), GameRun.texts(make.getView()).contains("Uncommon"));
		// Breeding costs 10 love, as the love-pack test's drop from 15 to 5 shows.
		make.getView().findViewById(R.id.breeding_make_babies_button1).performClick();
		run.runUntil(() -> !run.server.received("EntityController.startBreeding").isEmpty(), 10000);
		assertEquals(10, run.controller().getVilleData().getLove());
		assertTrue(run.server.received("EntityController.startBreeding").get(0).toString().contains("\"babyProtoEntityId\":2004"));
		// the stork is on its way: deliver now for the baby's 8 cash
		run.runUntil(() -> run.fragment("BabyOnItsWayModalDialog") != null, 5000);
		clickText(run, "Deliver Now");
		// waitFor returns only once the naming view is up and all four calls have arrived.
		waitFor(run, "AnimalNamingView", "deliverInstantly", "getBaby", "sell", "create");
		// 20 cash less the baby's 8 is 12.
		assertEquals(12, run.controller().getVilleData().getCash());
		for (String fn : new String[] {"deliverInstantly", "getBaby", "sell", "create"}) {
			// Each call exactly once, so a repeated delivery would fail here.
			assertEquals(fn, 1, run.server.received("EntityController." + fn).size());
		}
		name(run, "Tilly");
		run.runUntil(() -> !run.server.received("EntityController.update").isEmpty(), 10000);
		// The chosen name reaches the server in the update.
		assertTrue(run.server.received("EntityController.update").get(0).toString().contains("\"name\":\"Tilly\""));
		Fragment cert = run.fragment("BirthCertificateView");
		assertNotNull(run.openDialogs().toString(), cert);
		assertTrue(GameRun.texts(cert.getView()).contains("Tilly"));
		assertTrue(run.entities().toString(), run.entities().stream().anyMatch(e -> e.contains("proto 2004 ZOO_ANIMAL Tilly")));
		// tell friends: signed in through the Facebook stand-in, the new baby's post goes on the wall
		int posts = com.facebook.android.Facebook.wall().size();
		cert.getView().findViewById(R.id.birth_certificate_share_button).performClick();
		assertTrue(run.runUntil(() -> com.facebook.android.Facebook.wall().size() > posts, 10000));
		String post = com.facebook.android.Facebook.wall().get(posts);
		assertTrue(post, post.contains("Meet Tilly, a "));
		assertNull(GameRun.crash);
	}

	@Test
	public void aZebraPairMakesAnUncommonZebraBaby() throws Exception {
		// Gerald and Gina as zebras
		GameRun run = launch(kingdom("[2,4,6]", GINA, NEST, STORK, null).replace("\"protoEntityId\":2001", "\"protoEntityId\":2002"));
		storkCell(openFromAnimalMenu(run, "animal_action_breed", "StorkDeliveryView"), 0).performClick();
		run.run(500);
		Fragment make = run.fragment("MakeTheBabyView");
		assertNotNull(run.openDialogs().toString(), make);
		assertTrue(GameRun.texts(make.getView()).toString(), GameRun.texts(make.getView()).contains("Uncommon"));
		make.getView().findViewById(R.id.breeding_make_babies_button1).performClick();
		run.runUntil(() -> !run.server.received("EntityController.startBreeding").isEmpty(), 10000);
		assertTrue(run.server.received("EntityController.startBreeding").get(0).toString().contains("\"babyProtoEntityId\":2006"));
		assertEquals(10, run.controller().getVilleData().getLove());
		// delivered now, the baby is named as its kind
		run.runUntil(() -> run.fragment("BabyOnItsWayModalDialog") != null, 5000);
		clickText(run, "Deliver Now");
		waitFor(run, "AnimalNamingView", "deliverInstantly", "getBaby", "create");
		assertTrue(GameRun.texts(run.fragment("AnimalNamingView").getView()).toString(),
				GameRun.texts(run.fragment("AnimalNamingView").getView()).contains("Uncommon Zebra"));
		assertTrue(run.entities().toString(), run.entities().stream().anyMatch(e -> e.startsWith("10 proto 2006 ZOO_ANIMAL")));
		assertNull(GameRun.crash);
	}

	@Test
	public void aBabyNamedEmptyOrWithABannedWordKeepsItsGivenName() throws Exception {
		// A stage 2 nest delivered a minute ago and withering in a day, in stork slot 6.
		GameRun run = launch(kingdom("[2,4,6]", GINA, nest(2, NOW - 60, NOW + 86400), STORK, "[6]"));
		// the stork has arrived: a tap on the nest delivers the baby, with no early delivery
		run.touchUncovered(run.controller().getEntities().getById(6));
		waitFor(run, "AnimalNamingView", "getBaby", "sell", "create");
		// An arrived baby needs no deliverInstantly; getBaby runs once.
		assertTrue(run.server.received("EntityController.deliverInstantly").isEmpty());
		assertEquals(1, run.server.received("EntityController.getBaby").size());
		com.meldelix.mobileville.entity.BaseEntity baby = run.controller().getEntities().getById(10);
		// The name the game gave the baby, which both refused names must leave in place.
		String given = baby.getName();
		// an empty name is refused: nothing is sent and no certificate follows
		name(run, "");
		assertTrue(run.server.received("EntityController.update").isEmpty());
		assertNull(run.fragment("BirthCertificateView"));
		assertEquals(given, baby.getName());
		// a name holding a banned word is replaced by the name the baby was given
		run.activity.showAnimalNamingView((com.meldelix.zooville.entity.ZooAnimalEntity) baby);
		run.run(500);
		name(run, "Mr Meanie");
		run.runUntil(() -> !run.server.received("EntityController.update").isEmpty(), 10000);
		assertTrue(run.server.received("EntityController.update").get(0).toString().contains("\"name\":\"" + given + "\""));
		assertEquals(given, baby.getName());
	}

	@Test
	public void tooLittleLoveOffersALovePackThatThenLetsThePairBreed() throws Exception {
		// Love 5 is below the 10 breeding needs.
		JSONObject k = new JSONObject(kingdom("[2,4,6]", GINA, NEST, STORK, null)).put("love", 5);
		GameRun run = launch(k.toString());
		Fragment stork = openFromAnimalMenu(run, "animal_action_breed", "StorkDeliveryView");
		storkCell(stork, 0).performClick();
		run.run(500);
		Fragment make = run.fragment("MakeTheBabyView");
		assertTrue(GameRun.texts(make.getView()).toString(), GameRun.texts(make.getView()).contains("You need more love potions to breed."));
		// the 10-heart pack covers the 5 missing: bought for its 5 cash
		make.getView().findViewById(R.id.breeding_make_babies_button1).performClick();
		// Buying item 711 takes love from 5 to 15 and cash from 20 to 15; breeding has not started
		// yet.
		run.runUntil(() -> !run.server.received("MarketController.buy").isEmpty() && run.controller().getVilleData().getLove() == 15, 10000);
		assertEquals(15, run.controller().getVilleData().getCash());
		assertTrue(run.server.received("MarketController.buy").get(0).toString().contains("711"));
		assertTrue(run.server.received("EntityController.startBreeding").isEmpty());
		run.run(500);
		make.getView().findViewById(R.id.breeding_make_babies_button1).performClick();
		run.runUntil(() -> !run.server.received("EntityController.startBreeding").isEmpty(), 10000);
		// The second tap breeds: 15 less 10 is 5.
		assertEquals(5, run.controller().getVilleData().getLove());
	}

	@Test
	public void aLockedStorkSlotIsBoughtForCash() throws Exception {
		GameRun run = launch(kingdom("[2,4,6]", GINA, NEST, STORK, null));
		// a tap on the empty nest opens the stork delivery too
		run.touchUncovered(run.controller().getEntities().getById(6));
		run.runUntil(() -> run.fragment("StorkDeliveryView") != null, 5000);
		Fragment stork = run.fragment("StorkDeliveryView");
		storkCell(stork, 1).performClick();
		run.run(500);
		assertNotNull(run.openDialogs().toString(), run.fragment("StorkPurchaseDialog"));
		// Buying item 602 takes cash from 20 to 10 and leaves two stork slots available.
		clickText(run, "Buy Stork");
		run.runUntil(() -> !run.server.received("MarketController.buy").isEmpty(), 10000);
		assertEquals(10, run.controller().getVilleData().getCash());
		assertTrue(run.server.received("MarketController.buy").get(0).toString().contains("602"));
		assertEquals(2, run.controller().getInventoryManager().getNumberOfAvailableSlots());
	}

	@Test
	public void aWanderedBabyIsShownAtStartAndLetGo() throws Exception {
		// A stage 8 nest delivered 25 hours ago (90000 s) and withered an hour ago, so the baby
		// has wandered.
		GameRun run = launch(kingdom("[2,4,6]", GINA, nest(8, NOW - 90000, NOW - 3600), STORK, "[6]"));
		// the platform gives the game's window its focus back when the splash closes
		run.activityController.windowFocusChanged(false);
		run.activityController.windowFocusChanged(true);
		run.runUntil(() -> run.fragment("BabyMissingDialog") != null, 5000);
		clickText(run, "Let It Go");
		run.runUntil(() -> !run.server.received("EntityController.sell").isEmpty(), 10000);
		// Letting go retires nest 6, which leaves the entity list; no getBaby is sent and no cash
		// is spent.
		assertTrue(run.server.received("EntityController.sell").get(0).toString().contains("\"entityId\":6,\"action\":\"retire\""));
		assertNull(run.controller().getEntities().getById(6));
		assertTrue(run.server.received("EntityController.getBaby").isEmpty());
		assertEquals(20, run.controller().getVilleData().getCash());
	}

	@Test
	public void aWanderedBabyInItsNestIsRescuedForCash() throws Exception {
		GameRun run = launch(kingdom("[2,4,6]", GINA, nest(8, NOW - 90000, NOW - 3600), STORK, "[6]"));
		// the platform gives the game's window its focus back when the splash closes: the dialog shows
		run.activityController.windowFocusChanged(false);
		run.activityController.windowFocusChanged(true);
		run.runUntil(() -> run.fragment("BabyMissingDialog") != null, 5000);
		// The dialog's text carries the 8 cash price.
		assertTrue(run.openDialogs().toString(), run.openDialogs().get(0).contains("8"));
		clickText(run, "Find It");
		waitFor(run, "AnimalNamingView", "getBaby", "sell", "create");
		assertEquals(12, run.controller().getVilleData().getCash());
		// getBaby carries pay 1, and cash drops from 20 to 12.
		assertTrue(run.server.received("EntityController.getBaby").get(0).toString().contains("\"pay\":1"));
		assertTrue(run.entities().toString(), run.entities().stream().anyMatch(e -> e.startsWith("10 proto 2004 ZOO_ANIMAL")));
	}

	@Test
	public void aNestWhoseBabyIsNoLongerInTheProtoDataStillLetsTheZooLoad() throws Exception {
		// The nest's baby proto becomes 2999; the zoo must still load, with Gina in it and no
		// crash.
		GameRun run = launch(kingdom("[2,4,6]", GINA, nest(2, NOW + 3600, NOW + 86400).replace("2004", "2999"), STORK, "[6]"));
		assertTrue(run.entities().toString(), run.entities().stream().anyMatch(e -> e.startsWith("4 proto 2001 ZOO_ANIMAL Gina")));
		assertNull(GameRun.crash);
	}

	@Test
	public void addingAMateBuysItWithItsNest() throws Exception {
		// Habitat 1 holds only Gerald; entity 4 is dropped and no nest is added.
		GameRun run = launch(kingdom("[2]", null, null, STORK, null));
		Fragment sel = openFromAnimalMenu(run, "animal_action_add_mate", "AnimalSelectionActivity");
		GridView grid = (GridView) sel.getView().findViewById(R.id.animal_selection_gridview);
		run.runUntil(() -> grid.getChildCount() > 0, 10000);
		// the only mate offered is a Common giraffe for 5 cash
		assertTrue(GameRun.texts(grid.getChildAt(0)).toString(), GameRun.texts(grid.getChildAt(0)).contains("5"));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		run.run(300);
		grid.getChildAt(0).findViewById(R.id.animal_grid_place_button).performClick();
		waitFor(run, "AnimalNamingView", "create");
		run.runUntil(() -> !run.server.received("ExpeditionsController.buyAnimal").isEmpty(), 5000);
		assertEquals(15, run.controller().getVilleData().getCash());
		String create = run.server.received("EntityController.create").get(0).toString();
		// The animal is created with createNest 1, so its nest arrives as entity 11 and habitat 1
		// can breed afterwards.
		assertTrue(create, create.contains("\"protoEntityId\":2001") && create.contains("\"createNest\":1"));
		assertEquals(1, run.server.received("ExpeditionsController.buyAnimal").size());
		assertTrue(run.entities().toString(), run.entities().stream().anyMatch(e -> e.startsWith("11 proto 3001 ZOO_NEST")));
		assertTrue(((com.meldelix.zooville.entity.ZooHabitatEntity) run.controller().getEntities().getById(1)).canBreed());
	}

	@Test
	public void aBabyTakesOverTheHabitatWhenItIsUpgraded() throws Exception {
		// Baby 7 is proto 2004 at stage 1, living with its parents.
		String baby = "{\"id\":7,\"protoEntityId\":2004,\"locationX\":138,\"locationY\":138,\"stage\":1,\"state\":2,\"name\":\"Tilly\"}";
		GameRun run = launch(kingdom("[2,4,7]", GINA, baby, STORK, null));
		Fragment up = openFromAnimalMenu(run, "animal_action_upgrade", "AnimalUpgradeView");
		// The upgrade shows its 250 coin price; coins then go from 5000 to 4750.
		assertTrue(run.openDialogs().toString(), GameRun.texts(up.getView()).contains("250"));
		up.getView().findViewById(R.id.animal_upgrade_upgrade_button).performClick();
		run.runUntil(() -> !run.server.received("EntityController.levelUpHabitat").isEmpty(), 10000);
		run.run(500);
		assertEquals(4750, run.controller().getVilleData().getGold());
		assertTrue(run.server.received("EntityController.levelUpHabitat").get(0).toString().contains("\"entityId\":1"));
		// the parents retire and the baby is the habitat's adult
		assertNull(run.controller().getEntities().getById(2));
		assertNull(run.controller().getEntities().getById(4));
		assertTrue(((com.meldelix.zooville.entity.ZooAnimalEntity) run.controller().getEntities().getById(7)).atAdultStage());
		assertNull(run.fragment("AnimalUpgradeView"));
	}

	@Test
	public void anUpgradeWithTooFewCoinsOffersCoinsAndKeepsTheParents() throws Exception {
		String baby = "{\"id\":7,\"protoEntityId\":2004,\"locationX\":138,\"locationY\":138,\"stage\":1,\"state\":2,\"name\":\"Tilly\"}";
		// Gold 100 is below the 250 the upgrade asks for.
		JSONObject k = new JSONObject(kingdom("[2,4,7]", GINA, baby, STORK, null)).put("gold", 100);
		GameRun run = launch(k.toString());
		Fragment up = openFromAnimalMenu(run, "animal_action_upgrade", "AnimalUpgradeView");
		up.getView().findViewById(R.id.animal_upgrade_upgrade_button).performClick();
		run.runUntil(() -> run.openDialogs().size() > 1, 5000);
		assertTrue(run.openDialogs().toString(), run.openDialogs().get(1).contains("You don't have enough coins for this."));
		assertNotNull(run.fragment("AnimalUpgradeView"));
		assertNotNull(run.controller().getEntities().getById(2));
		assertEquals(100, run.controller().getVilleData().getGold());
		// A further second of running still sends no levelUpHabitat.
		run.run(1000);
		assertTrue(run.server.received("EntityController.levelUpHabitat").isEmpty());
	}

	/** Taps Gerald (entity 2) and the animal menu's management button, which must read this action. */
	static Fragment openFromAnimalMenu(GameRun run, String action, String dialog) {
		// The management button's tag names the action it performs, so a wrong state fails at the
		// tag check rather than in a later dialog.
		run.touchUncovered(run.controller().getEntities().getById(2));
		run.runUntil(() -> run.activity.findViewById(R.id.selected_animal_management_button).isShown(), 5000);
		View button = run.activity.findViewById(R.id.selected_animal_management_button);
		assertEquals(action, button.getTag());
		button.performClick();
		run.runUntil(() -> run.fragment(dialog) != null, 5000);
		assertNotNull(run.openDialogs().toString(), run.fragment(dialog));
		return run.fragment(dialog);
	}

	/** Runs until this dialog is open and the server got each of these EntityController functions. */
	static void waitFor(GameRun run, String dialog, String... functions) {
		// Polls until the dialog exists and every listed function has at least one recorded call,
		// with a 10000 limit.
		run.runUntil(() -> {
			if (run.fragment(dialog) == null) return false;
			for (String fn : functions) if (run.server.received("EntityController." + fn).isEmpty()) return false;
			return true;
		}, 10000);
	}

	static View storkCell(Fragment stork, int i) {
		// Child i of the stork grid; getChildAt gives null when fewer children are laid out.
		return ((GridView) stork.getView().findViewById(R.id.stork_delivery_gridview)).getChildAt(i);
	}

	/** Types the name in the open naming view and taps Done. */
	static void name(GameRun run, String name) {
		Fragment nv = run.fragment("AnimalNamingView");
		((TextView) nv.getView().findViewById(R.id.animal_naming_edittext)).setText(name);
		nv.getView().findViewById(R.id.animal_naming_done_button).performClick();
		// A second of running lets the Done handling and any server call go out before the caller
		// checks.
		run.run(1000);
	}

	/** The starting kingdom with habitat 1's residents, its animal 4 and one more entity replaced, this inventory and stork slots. */
	static String kingdom(String residents, String animal4, String extra, String inventory, String slots) throws Exception {
		// Each call reads the kingdom file afresh.
		JSONObject k = new JSONObject(new String(Files.readAllBytes(Paths.get(GameServerStandIn.KINGDOM_FILE)), StandardCharsets.UTF_8));
		JSONArray es = k.getJSONArray("entities"), out = new JSONArray();
		for (int i = 0; i < es.length(); i++) {
			JSONObject e = es.getJSONObject(i);
			// the habitat's coins not yet ready: a tap on its animals or nest is not turned to its collection sign
			if (e.getInt("id") == 1) e.put("residentIds", new JSONArray(residents)).put("workFinishedAtInt", System.currentTimeMillis() / 1000 + 3600);
			if (e.getInt("id") == 4) {
				// A null animal4 drops entity 4 entirely instead of replacing it.
				if (animal4 == null) continue;
				e = new JSONObject(animal4);
			}
			out.put(e);
		}
		// The extra entity is appended after the file's own entities.
		if (extra != null) out.put(new JSONObject(extra));
		k.put("entities", out);
		if (inventory != null) k.put("inventory", new JSONObject(inventory));
		if (slots != null) k.put("slotEntityIds", new JSONArray(slots));
		return k.toString();
	}

	/** Clicks the shown view of an open dialog that reads this text. */
	static void clickText(GameRun run, String text) {
		// Searches every added fragment that has a view, and the first match wins; the short run
		// lets the click take effect.
		for (Fragment f : GameRun.fragments(run.activity)) {
			if (f.isAdded() && f.getView() != null) {
				View v = withText(f.getView(), text);
				if (v != null) {
					v.performClick();
					run.run(300);
					return;
				}
			}
		}
		// With no match, the test fails and lists the open dialogs.
		throw new AssertionError("no view reads " + text + " in " + run.openDialogs());
	}

	static View withText(View v, String text) {
		// isShown covers ancestors, so a hidden view or anything under a hidden parent is skipped
		// along with its whole subtree.
		if (!v.isShown()) return null;
		// Exact, case-sensitive match on the full text; the tree is searched depth first.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = withText(g.getChildAt(i), text);
				if (c != null) return c;
			}
		}
		return null;
	}
}
