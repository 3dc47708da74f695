package app.graph.editor;

import java.util.List;

/**
 * The handles of one edge's route, in order.
 */
public class SegmentList {
	private final List handles;

	SegmentList(List handles) {
		// Keeps the given list itself, so later changes to it show here.
		this.handles = handles;
	}

	public Object get(int i) {
		return handles.get(i);
	}

	public int size() {
		return handles.size();
	}
}
