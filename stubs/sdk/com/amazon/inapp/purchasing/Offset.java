package com.amazon.inapp.purchasing;

/**
 * Stand-in of the Amazon Appstore purchase updates offset: the index of the next receipt.
 */
public class Offset {
	public static final Offset BEGINNING = new Offset(0);

	final int index;

	Offset(int index) {
		this.index = index;
	}

	@Override
	public String toString() { return String.valueOf(index); }
}
