// Replaces com.blahti.drag.DragListener: told when a drag starts and ends.
package com.blahti.drag;

public interface DragListener {

	void onDragStart(DragSource source, Object info, int dragAction);

	void onDragEnd();
}
