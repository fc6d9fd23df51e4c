package com.minodex.manaketab.store;

/**
 * One banner of the store's banner strip.
 */
public class Banner_Bean {

	/**
	 * There is no setter, so only code in this package can set the image.
	 */
	String banner_image;

	public String getBanner_image() {
		return banner_image;
	}
}
