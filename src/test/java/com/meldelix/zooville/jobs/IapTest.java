/*
 * Checks cash-pack purchases through MarketBillingService. The product ids come from the server at
 * login and appear as cash packs in the Marketplace's currency tab. Buying a pack opens the
 * IAPLoading dialog and the billing service answers unpaid, unless answerNextPurchasePaid was
 * called before the tap. A paid answer is sent to the server for verification, and only then is
 * the cash granted and the order confirmed back to the billing service. The service's answers are
 * static, so every test resets them first.
 */
package com.meldelix.zooville.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.android.vending.billing.MarketBillingService;
import com.meldelix.dreamzoo.R;
import com.meldelix.zooville.start.GameRun;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** In-app purchases of cash packs through the store's billing service (stand-in). */
@RunWith(RobolectricTestRunner.class)
public class IapTest {
	/**
	 * The product id that the paid order's signed data must name.
	 */
	private static final String PACK_10 = "com.meldelix.dreamzoo.cash_10";

	@Before
	public void storeAnswersUnpaid() {
		// The billing service's state outlives a test, so each test starts with unpaid answers and
		// no unconfirmed orders.
		MarketBillingService.reset();
	}

	@Test
	public void productListFromLoginShowsAsCashPacksInTheCurrencyTab() throws Exception {
		GameRun run = GameRun.launch();
		// The product ids are fetched exactly once during launch.
		assertEquals(1, run.server.received("GameIapController.getProductIds").size());
		assertTrue(run.controller().isBillingSupported());
		run.tap(R.id.hud_purchase_currency_button);
		List<String> shown = GameRun.texts(MarketplaceTest.market(run).getView());
		assertTrue(shown.toString(), shown.containsAll(List.of("10 Zoo Cash", "$0.99", "50 Zoo Cash", "$4.99")));
		// the cash packs come first, then the coin packs bought with cash
		assertTrue(shown.toString(), shown.indexOf("50 Zoo Cash") < shown.indexOf("Bag of Coins"));
	}

	@Test
	public void unpaidPurchaseClosesTheWaitingDialogAndGrantsNothing() throws Exception {
		GameRun run = GameRun.launch();
		run.tap(R.id.hud_purchase_currency_button);
		MarketplaceTest.findCard(MarketplaceTest.market(run).getView(), "10 Zoo Cash").performClick();
		// Pending fragment transactions are run now so the waiting dialog can be found by its tag
		// at once.
		run.activity.getSupportFragmentManager().executePendingTransactions();
		Fragment waiting = run.activity.getSupportFragmentManager().findFragmentByTag("IAPLoading");
		assertNotNull(waiting);
		assertTrue(waiting.isAdded());
		// the store answers "cancelled": the waiting dialog goes, and the 5 s timeout with it
		assertTrue(run.runUntil(() -> !waiting.isAdded(), 3000));
		// Running past the 5 s timeout proves it was removed: a fired timeout would leave an extra
		// dialog or change the cash.
		run.run(6000);
		assertEquals(run.openDialogs().toString(), 1, run.openDialogs().size());
		assertNotNull(MarketplaceTest.market(run));
		// The starting cash of 20 is unchanged.
		assertEquals("20", run.text(R.id.hud_player_currency_count_textview));
		assertTrue(run.server.received("GameIapController.processAndroidMarketTransaction").isEmpty());
		assertEquals(0, MarketBillingService.unconfirmedOrderCount());
	}

	@Test
	public void paidPurchaseIsVerifiedByTheServerAndGrantsTheCash() throws Exception {
		GameRun run = GameRun.launch();
		run.tap(R.id.hud_purchase_currency_button);
		// This must come before the tap, because it applies to the next purchase only.
		MarketBillingService.answerNextPurchasePaid();
		MarketplaceTest.tapCard(run, "10 Zoo Cash");
		// 20 plus the 10-cash pack gives 30, shown only after the server has verified the order.
		assertTrue(run.runUntil(() -> "30".equals(run.text(R.id.hud_player_currency_count_textview)), 5000));
		List<JSONObject> tx = run.server.received("GameIapController.processAndroidMarketTransaction");
		assertEquals(1, tx.size());
		String signed = tx.get(0).getJSONObject("params").getString("signedData");
		// signedData is itself a JSON string whose first order names the purchased product.
		assertEquals(PACK_10, new JSONObject(signed).getJSONArray("orders").getJSONObject(0).getString("productId"));
		// the game confirmed the order to the store, and the waiting dialog is gone
		assertTrue(run.runUntil(() -> MarketBillingService.unconfirmedOrderCount() == 0, 3000));
		assertNull(run.activity.getSupportFragmentManager().findFragmentByTag("IAPLoading"));
		// the next purchase is unpaid again
		MarketplaceTest.tapCard(run, "10 Zoo Cash");
		run.run(1000);
		// The second purchase was answered unpaid, so the cash stays at 30 and no second
		// verification is sent.
		assertEquals("30", run.text(R.id.hud_player_currency_count_textview));
		assertEquals(1, run.server.received("GameIapController.processAndroidMarketTransaction").size());
	}

	@Test
	public void outOfCashDialogBuysTheBestFitPack() throws Exception {
		com.meldelix.standin.server.GameServerStandIn server = com.meldelix.standin.server.GameServerStandIn.start();
		server.setKingdom(MarketplaceTest.kingdom(5000, 3, 20));
		GameRun run = GameRun.launch(server);
		run.tap(R.id.hud_right_button);
		run.tap(R.id.hud_marketplace_button);
		// Picker rows start after two blank rows, so 2 + 3 selects category 3.
		MarketplaceTest.category(run, 2 + 3);
		MarketplaceTest.tapCard(run, "Fountain");
		MarketBillingService.answerNextPurchasePaid();
		MarketplaceTest.tapText(run, "$0.99");
		// The product id check below shows that the 10-cash pack is the one bought from the
		// out-of-cash dialog.
		assertTrue(run.runUntil(() -> "13".equals(run.text(R.id.hud_player_currency_count_textview)), 5000));
		String signed = run.server.received("GameIapController.processAndroidMarketTransaction").get(0)
				.getJSONObject("params").getString("signedData");
		assertEquals(PACK_10, new JSONObject(signed).getJSONArray("orders").getJSONObject(0).getString("productId"));
	}

	@Test
	public void billingNotSupportedHidesTheCashPacks() throws Exception {
		// a device without the store's billing service: its bind fails
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(MarketBillingService.ACTION_BIND);
		GameRun run = GameRun.launch();
		assertTrue(run.isZooShown());
		// The failed bind marks billing unsupported without keeping the zoo from loading.
		assertFalse(run.controller().isBillingSupported());
		run.tap(R.id.hud_purchase_currency_button);
		List<String> shown = GameRun.texts(MarketplaceTest.market(run).getView());
		assertFalse(shown.toString(), shown.contains("10 Zoo Cash"));
		// Only the coin packs remain, so the currency tab still opens with content.
		assertTrue(shown.toString(), shown.contains("Bag of Coins"));
	}
}
