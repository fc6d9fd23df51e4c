package com.minodex.manaketab.search;

/**
 * One search hit: name is the text around the hit, cityState "chapterIndex-bookPage".
 */
public class SearchResults {

	String name;
	String cityState;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityState() {
		return cityState;
	}

	public void setCityState(String cityState) {
		this.cityState = cityState;
	}
}
