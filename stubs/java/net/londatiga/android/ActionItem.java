// Replaces net.londatiga.android.ActionItem: one entry of a QuickAction, a title and an id.
package net.londatiga.android;

public class ActionItem {

	private String title;
	private int actionId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
}
