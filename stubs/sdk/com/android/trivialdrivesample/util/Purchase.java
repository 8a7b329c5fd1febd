package com.android.trivialdrivesample.util;

/**
 * Stand-in of the Google Play billing helper's purchase: the SKU that was paid for.
 */
public class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() { return sku; }
}
