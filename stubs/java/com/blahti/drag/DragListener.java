package com.blahti.drag;

/**
 * Replaces com.blahti.drag.DragListener: told when a drag starts and ends.
 */
public interface DragListener {

	void onDragStart(DragSource source, Object info, int dragAction);

	void onDragEnd();
}
