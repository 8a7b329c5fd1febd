package com.android.trivialdrivesample.util;
import java.util.List;
// SKELETON
public class Inventory {
	public List<Purchase> getAllPurchases() { return null; }
	public Purchase getPurchase(String sku) { return null; }
}
