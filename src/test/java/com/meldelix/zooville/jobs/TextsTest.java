package com.meldelix.zooville.jobs;

import static com.meldelix.zooville.jobs.BreedingTest.GINA;
import static com.meldelix.zooville.jobs.BreedingTest.NOW;
import static com.meldelix.zooville.jobs.BreedingTest.nest;
import static org.junit.Assert.*;

import android.app.Notification;

import com.meldelix.standin.server.GameServerStandIn;
import com.meldelix.zooville.start.GameRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A reminder the game posts and a dialog it fills show their texts with the values put in. */
@RunWith(RobolectricTestRunner.class)
public class TextsTest {
	@Test
	public void twoBabiesDueTogetherPostOneReminderNamingParentsZooAndTheOtherBaby() throws Exception {
		// two giraffe babies of Gerald and Gina due at one odd second: a do-not-disturb move shifts both alike and an
		// odd second is never the window's edge (whole minutes); without coin reminders they are the first to fire
		long due = (NOW + 1800) | 1;
		JSONObject k = new JSONObject(BreedingTest.kingdom("[2,4,6,7]", GINA, nest(2, due, 0), "{\"601\":1,\"602\":1}", "[6,7]"));
		k.getJSONArray("entities").put(new JSONObject(nest(2, due, 0)).put("id", 7));
		GameRun run = AnimalsTest.launch(k.toString());
		run.controller().getUserSettings().setBoolean("LNCollect", false);
		run.activityController.pause();
		run.run(300);
		NotificationsTest.alarms().getNextScheduledAlarm().operation.send();
		run.run(300);
		Notification n = NotificationsTest.posted().get(0);
		assertEquals("New baby in your zoo!", NotificationsTest.title(n));
		// any of the three group texts: both parents, the zoo, the species and the one other baby
		String text = NotificationsTest.text(n);
		for (String value : new String[] {"Gerald", "Gina", "Local Zoo", "Giraffe baby", "and 1 more"}) {
			assertTrue(text, text.contains(value));
		}
		assertNull(GameRun.crash);
	}

	@Test
	public void aDeliveredBabyAboutToWanderOffPostsAReminderNamingItsKind() throws Exception {
		// the baby waits in its nest and wanders off at the next 20:30, after the config's do-not-disturb window
		// (08:00 to 20:00), so its reminder is not moved; the arrival reminder fires first
		java.time.ZonedDateTime at = java.time.ZonedDateTime.now().withHour(20).withMinute(30).withSecond(1);
		long wandersAt = (at.isAfter(java.time.ZonedDateTime.now()) ? at : at.plusDays(1)).toEpochSecond();
		GameRun run = AnimalsTest.launch(BreedingTest.kingdom("[2,4,6]", GINA, nest(2, NOW - 60, wandersAt), "{\"601\":1}", "[6]"));
		run.controller().getUserSettings().setBoolean("LNCollect", false);
		run.activityController.pause();
		run.run(300);
		for (int i = 0; i < 2; i++) {
			NotificationsTest.alarms().getNextScheduledAlarm().operation.send();
			run.run(300);
		}
		Notification n = NotificationsTest.posted().stream().filter(p -> "Your baby is wandering off".equals(NotificationsTest.title(p)))
				.findFirst().orElseThrow(() -> new AssertionError("no wander reminder"));
		String text = NotificationsTest.text(n);
		assertTrue(text, text.contains("Giraffe baby") && text.contains("Gerald") && text.contains("Local Zoo"));
	}

	@Test
	public void theDailyBonusNamesItsDaysAndTodaysPrize() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		GameRun run = GameRun.launch(server);
		// day 2 of the streak: the second prize, 5 cash
		ProgressTest.showDailyBonus(server, run, "{\"id\":\"db4\",\"type\":4,\"title\":\"Daily Bonus\",\"frequency\":\"daily\","
				+ "\"bonusAmounts\":[100,5,3,400],\"bonusTypes\":[\"gold\",\"cash\",\"love\",\"gold\"],\"bonusConsecutiveDays\":2}");
		List<String> shown = GameRun.texts(EditModeTest.find(run, "DailyBonusDialog").getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Day 1", "Day 2", "Day 3", "Day 4", "Today's bonus: 5 Cash!")));
	}

	@Test
	public void anAnimalDailyBonusShowsOneAnimalNotItsId() throws Exception {
		GameServerStandIn server = GameServerStandIn.start();
		GameRun run = GameRun.launch(server);
		// day 1 of the streak: a giraffe (proto 2001)
		ProgressTest.showDailyBonus(server, run, "{\"id\":\"db4\",\"type\":4,\"title\":\"Daily Bonus\",\"frequency\":\"daily\","
				+ "\"bonusAmounts\":[2001,5,3,400],\"bonusTypes\":[\"animal\",\"cash\",\"love\",\"gold\"],\"bonusConsecutiveDays\":1}");
		List<String> shown = GameRun.texts(EditModeTest.find(run, "DailyBonusDialog").getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("1", "5", "3", "Today's bonus: 1 Giraffe!")));
		assertFalse(shown.toString(), shown.contains("2001"));
	}
}
