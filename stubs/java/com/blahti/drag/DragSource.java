// Replaces com.blahti.drag.DragSource: marks a view that dragged views come from.
package com.blahti.drag;

public interface DragSource {
}
