package com.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the Google Play billing helper's inventory: the purchases owned when it was queried.
 */
public class Inventory {
	private final Map<String, Purchase> purchases;

	Inventory(Map<String, Purchase> owned) {
		purchases = new LinkedHashMap<String, Purchase>(owned);
	}

	public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(purchases.values()); }
	public Purchase getPurchase(String sku) { return purchases.get(sku); }
}
