/*
 * Drives the app through AppHost to check paid upgrades against PurchaseManager and StoreStandIn.
 * The tests swap the activity's analyticsTracker for a PurchaseManager built from a public key and
 * a store, then pause and resume the controller so the app runs with it. Purchases are signed with
 * a key pair the test generates, so they verify only against that pair's public key. A mismatched
 * signature or the shipped key must leave level 0, set resetTag to "bt" and show "Unable to verify
 * purchase.".
 */
package com.quatevel.backtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Paint;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Upgrades through the billing stand-in: BUY stays unpaid, and only a purchase signed with the key
 * PurchaseManager was given unlocks (SHA1withRSA, as LicenseChecker checks it).
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest
{
	@Test
	public void buyOnBothOffersStaysUnpaidAndDrawsTheScreenAfter()
	{
		Activity a = AppHost.start();
		AppHost.tap(a.mainMenuScreen, "categoriesButton");
		AppHost.tap(a.categoriesScreen, "newButton");
		assertSame(a.ciScreen, a.currentScreen);
		// StoreStandIn.buy answers done(null, null), so this BUY records nothing and
		// purchasedLevel(0) stays 0.
		AppHost.tap(a.ciScreen, "buyButton");
		// The purchase took the tick that would have drawn the categories screen.
		assertSame(a.categoriesScreen, a.currentScreen);
		assertTrue(a.categoriesScreen.active);
		assertEquals(0, a.analyticsTracker.purchasedLevel(0));
		
		// Back returns to the main menu, and the 1500 ms idle lets that screen change finish
		// before the next taps.
		a.onBackPressed();
		AppHost.idle(1500);
		openCell26OfTheFirstCampaign(a);
		assertSame(a.upgradeScreens[0], a.currentScreen);
		AppHost.tap(a.upgradeScreens[0], "buyButton");
		assertSame(a.playScreen, a.currentScreen);
		assertTrue(a.playScreen.active);
		assertEquals(0, a.analyticsTracker.purchasedLevel(PurchaseManager.tierIds[0]));
	}
	
	@Test
	public void aPurchaseSignedForTheGivenKeyUnlocksListsLevelsAndPaidWords() throws Exception
	{
		Activity a = AppHost.start();
		// The grid of campaign 1 is built while unpaid: cell 26 offers the level pack.
		openCell26OfTheFirstCampaign(a);
		a.onBackPressed();
		a.onBackPressed();
		a.onBackPressed();
		AppHost.idle(1500);
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		StoreStandIn store = new StoreStandIn();
		// Products 0, 1 and 2 are each granted with JSON {"productId":p} signed for exactly that
		// text.
		for (int p = 0; p < 3; p++)
			store.grant(p, "{\"productId\":" + p + "}", sign(keys.getPrivate(), "{\"productId\":" + p + "}"));
		// getEncoded gives the public key's X.509 bytes, which are passed to PurchaseManager as
		// base64.
		a.analyticsTracker = new PurchaseManager(encode(keys.getPublic().getEncoded()), store);
		AppHost.controller.pause().resume();
		
		openCell26OfTheFirstCampaign(a);
		assertSame(a.recordScreen, a.currentScreen);
		// The grid built before the purchase is built anew: cell 27 is locked grey, no longer the pack's colour.
		assertEquals(0xFF6D6D6D, ((Paint) AppHost.get(((Object[]) AppHost.get(a.playScreen.wordList, "cells"))[26], "paint")).getColor());
		// The list name is the assertion message, so a failure names the list that stayed empty.
		for (WordList list : (List<WordList>) AppHost.get(a.wordBank, "activeWords"))
			assertTrue(list.name, list.getWords().length > 0);
		a.onBackPressed();
		a.onBackPressed();
		a.onBackPressed();
		AppHost.idle(1500);
		AppHost.tap(a.mainMenuScreen, "partyButton");
		AppHost.tap(a.timeOptionsScreen, "okayButton");
		AppHost.tap(a.optionsScreen, "okayButton");
		assertEquals(9999, AppHost.get(AppHost.get(a.categoryScreen, "wordPicker"), "selectableCount"));
	}
	
	@Test
	public void theLicenceRefusesABadSignatureAndTheShippedKey() throws Exception
	{
		Activity a = AppHost.start();
		String shippedKey = (String) AppHost.get(a.analyticsTracker, "appKey");
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		StoreStandIn forged = new StoreStandIn(), signed = new StoreStandIn();
		// The signature covers productId 1 while the data says 0, so verification must fail.
		forged.grant(0, "{\"productId\":0}", sign(keys.getPrivate(), "{\"productId\":1}"));
		signed.grant(0, "{\"productId\":0}", sign(keys.getPrivate(), "{\"productId\":0}"));
		// The shipped key does not match the test's private key, so even a correct signature is
		// refused.
		PurchaseManager[] refused = {new PurchaseManager(encode(keys.getPublic().getEncoded()), forged),
				new PurchaseManager(shippedKey, signed)};
		for (PurchaseManager manager : refused)
		{
			// Clearing the shown dialogs makes lastMessage report only this round's dialog.
			ShadowDialog.reset();
			a.analyticsTracker = manager;
			AppHost.controller.pause().resume();
			assertEquals(0, manager.purchasedLevel(0));
			assertEquals("bt", manager.resetTag);
			assertEquals("Unable to verify purchase.", lastMessage());
		}
		// The unverified purchase stays refused: the category editor neither opens nor offers BUY.
		ShadowDialog.reset();
		AppHost.tap(a.mainMenuScreen, "categoriesButton");
		AppHost.tap(a.categoriesScreen, "newButton");
		assertSame(a.categoriesScreen, a.currentScreen);
		assertEquals("Unable to verify purchase.", lastMessage());
	}
	
	/** Campaign 1 with cell 26 reached (state open), then a tap on that cell. */
	private static void openCell26OfTheFirstCampaign(Activity a)
	{
		// Index 25 is cell 26 counted from one, and 1 marks it open.
		a.levelData.getCellStates()[25] = 1;
		AppHost.tap(a.mainMenuScreen, "soloButton");
		Widget campaign = ((Widget[]) AppHost.get(a.campaignScreen, "campaignButtons"))[0];
		AppHost.tap(campaign.bounds.centerX(), campaign.bounds.centerY());
		AppHost.tap(Dimens.sideMargin, Dimens.sideMargin + 5 * Dimens.gutter + Dimens.topInset);
	}
	
	private static String sign(PrivateKey key, String data) throws GeneralSecurityException
	{
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		// getBytes uses the platform charset, which gives the same bytes for this ASCII JSON on
		// common platforms.
		signature.update(data.getBytes());
		return encode(signature.sign());
	}
	
	private static String encode(byte[] bytes)
	{
		return Base64.getEncoder().encodeToString(bytes);
	}
	
	private static String lastMessage()
	{
		// The latest dialog must be an AlertDialog, or the cast fails.
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}
}
