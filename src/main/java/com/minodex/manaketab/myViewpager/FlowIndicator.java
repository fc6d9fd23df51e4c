package com.minodex.manaketab.myViewpager;

/**
 * Also hears view switches, as a ViewFlow switch listener.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	
	/**
	 * Set the viewFlow for the indicator.
	 */
	void setViewFlow(ViewFlow view);
	
	void onScrolled(int h, int v, int oldh, int oldv);
}
