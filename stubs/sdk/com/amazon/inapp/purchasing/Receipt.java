package com.amazon.inapp.purchasing;
// SKELETON
public class Receipt {
	public enum ItemType { CONSUMABLE, ENTITLED }
	public String getSku() { return null; }
	public ItemType getItemType() { return null; }
}
