package com.quatevel.backtalk;

/**
 * Upgrades and ads. Product 0 unlocks the categories, products tierIds[k] unlock the levels above
 * 25 of campaigns 2k and 2k+1. A product's level is 16 only after LicenseChecker verified the
 * purchase the store returned; any other value means not purchased. Any upgrade also removes ads.
 */
class PurchaseManager
{
	/** The billing and ad service as PurchaseManager sees it. */
	interface Store
	{
		/** Display price of a product, or null while it is unknown. */
		String getPrice(int product);
		/** {purchaseData, signature} of an owned product, or null. */
		String[] getPurchase(int product);
		/** Buys a product; the result gets null data when nothing was bought. */
		void buy(int product, Result result);
		boolean isAdLoaded();
		/** Shows the loaded interstitial; onClosed runs when it is dismissed. */
		void showAd(Runnable onClosed);
		void disconnect();
		
		interface Result
		{
			void done(String purchaseData, String signature);
		}
	}
	
	static class Product
	{
		String purchaseData = ""; // saved in file "vo"; never null, the file store writes its length
		String price;
		int level;
	}
	
	static final int[] tierIds = {1, 2}; // one level pack per pair of campaigns
	private static final long AD_INTERVAL_NS = 180 * 1000000000L;
	
	final int fullLevel = 17, targetCount = 17, tierCount = 17, maxCount = 17; // purchased level + 1
	// Two characters until LicenseChecker verifies a signature, which makes it four.
	String resetTag = "bt";
	final Product[] products = {new Product(), new Product(), new Product()};
	
	private final String appKey;
	private final Store store;
	
	// Ad clock: time played since start, without pauses; practice takes add to it.
	private long playedNs, resumedAt = -1, adDueNs = AD_INTERVAL_NS;
	
	PurchaseManager(String appKey)
	{
		this(appKey, new StoreStandIn());
	}
	
	/** Nothing is verified here: LicenseChecker reaches this object through Activity.instance. */
	PurchaseManager(String appKey, Store store)
	{
		this.appKey = appKey;
		this.store = store;
	}
	
	int purchasedLevel(int product)
	{
		return products[product].level;
	}
	
	int getCount(int product) { return purchasedLevel(product); }
	int indexOf(int product) { return purchasedLevel(product); }
	int getRemainingCount(int product) { return purchasedLevel(product); }
	
	/** True when the store reported the product bought but the purchase could not be verified. */
	boolean isLimited(int product)
	{
		return products[product].level != 16 && products[product].purchaseData.length() > 0;
	}
	
	boolean isOwned(int product) { return isLimited(product); }
	
	String getPrice(int product)
	{
		return products[product].price == null ? "" : products[product].price;
	}
	
	void fetchProductDetails()
	{
		for(int i = 0; i < products.length; i++)
			products[i].price = store.getPrice(i);
	}
	
	void restorePurchases()
	{
		for(int i = 0; i < products.length; i++)
		{
			String[] purchase = store.getPurchase(i);
			if(purchase != null)
				accept(i, purchase[0], purchase[1]);
		}
		// Paid lists: names only, or whole lists once the categories are purchased.
		Activity.instance.wordBank.loadPaidWords(purchasedLevel(0) == 16);
	}
	
	void purchase(final int product)
	{
		store.buy(product, new Store.Result()
		{
			public void done(String purchaseData, String signature)
			{
				if(purchaseData != null)
				{
					accept(product, purchaseData, signature);
					Activity.instance.wordBank.loadPaidWords(purchasedLevel(0) == 16);
				}
				// The tick that ran purchase() drew nothing.
				Activity.instance.refreshScreen();
			}
		});
	}
	
	void disconnectBilling()
	{
		store.disconnect();
	}
	
	/** Purchase data is kept (and saved when new); only a verified signature unlocks. */
	private void accept(int product, String purchaseData, String signature)
	{
		boolean verified = LicenseChecker.verifyLicense(appKey, purchaseData, signature);
		if(verified)
		{
			products[product].level = 16;
			Activity.instance.playScreen.forceRefresh = true; // the level grid shows the pack's cells anew
		}
		if(!purchaseData.equals(products[product].purchaseData))
		{
			products[product].purchaseData = purchaseData;
			Activity.instance.saveSettings();
			if(!verified)
				Activity.instance.dialogs.showMessage(Dimens.purchaseVerifyMessage);
		}
	}
	
	// Ads
	// ----------------------
	
	private long playedTime()
	{
		return resumedAt < 0 ? playedNs : playedNs + System.nanoTime() - resumedAt;
	}
	
	void resumeAdTimer()
	{
		resumedAt = System.nanoTime();
	}
	
	void pauseAdTimer()
	{
		playedNs = playedTime();
		resumedAt = -1;
	}
	
	void record(long ns)
	{
		playedNs += ns;
	}
	
	/** No ad before ns from now. */
	void setTimeout(long ns)
	{
		adDueNs = Math.max(adDueNs, playedTime() + ns);
	}
	
	/** Returns true when an interstitial is shown in place of the redraw. */
	boolean showInterstitialIfReady()
	{
		for(Product product : products)
			if(product.level == 16)
				return false;
		if(playedTime() < adDueNs || !store.isAdLoaded())
			return false;
		adDueNs = playedTime() + AD_INTERVAL_NS;
		store.showAd(new Runnable()
		{
			public void run()
			{
				Activity.instance.refreshScreen();
			}
		});
		return true;
	}
}
