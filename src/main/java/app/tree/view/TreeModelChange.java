package app.tree.view;

import java.util.EventObject;

/**
 * A change of a node tree. Kinds: 0 insert, 1 remove, 2 and 4 change, 3 and 8 reparent (the
 * source is the moved node's new group, the parent its old group), 10 and 11 open and close a
 * batch.
 */
public class TreeModelChange extends EventObject {
	private final int kind;
	private final Object parent;

	/**
	 * Neither source nor parent is checked here. The forwarder casts the source according to kind
	 * and reads parent only for kinds 3 and 8.
	 */
	public TreeModelChange(int kind, Object source, Object parent) {
		super(source);
		this.kind = kind;
		this.parent = parent;
	}

	public int getKind() {
		return kind;
	}

	public Object getParent() {
		return parent;
	}
}
