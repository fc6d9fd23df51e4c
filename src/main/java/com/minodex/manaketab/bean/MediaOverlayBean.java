/*
 * Pairs an id string with a mediaoverlay string. Both are stored and returned unchanged through
 * their accessors.
 */
package com.minodex.manaketab.bean;

public class MediaOverlayBean {

	private String id;
	private String mediaoverlay;
	
	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public String getMediaoverlay() {
		return mediaoverlay;
	}

	public void setMediaoverlay(String mediaoverlay) {
		this.mediaoverlay = mediaoverlay;
	}

}
