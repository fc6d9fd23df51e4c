package com.blahti.drag;

/**
 * Replaces com.blahti.drag.DragSource: marks a view that dragged views come from.
 */
public interface DragSource {
}
