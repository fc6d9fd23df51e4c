// Replaces com.blahti.drag.DropTarget: a view that takes dragged views.
package com.blahti.drag;

public interface DropTarget {

	/** Puts the dragged view (dragInfo) with its top left corner at x, y of this target. */
	void onDrop(DragSource source, int x, int y, Object dragInfo);
}
