package com.quatevel.backtalk;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the store's billing and ad service (Google Play Billing and AdMob), which this build
 * does not include. It answers "not purchased" to every purchase, owns nothing and never loads an
 * ad. Only a test's own call to grant() may make it report a purchase; the app never calls it, and
 * PurchaseManager still verifies whatever it reports against the app key.
 */
final class StoreStandIn implements PurchaseManager.Store
{
	private final Map<Integer, String[]> granted = new HashMap<>();
	
	public String getPrice(int product)
	{
		return "$0.99";
	}
	
	public String[] getPurchase(int product)
	{
		return granted.get(product);
	}
	
	public void buy(int product, Result result)
	{
		result.done(null, null);
	}
	
	public boolean isAdLoaded()
	{
		return false;
	}
	
	public void showAd(Runnable onClosed)
	{
		throw new IllegalStateException("no ad is loaded");
	}
	
	public void disconnect()
	{
		// No connection is held open.
	}
	
	/** Tests only: the store reports the product owned with this purchase data and signature. */
	void grant(int product, String purchaseData, String signature)
	{
		granted.put(product, new String[] {purchaseData, signature});
	}
}
