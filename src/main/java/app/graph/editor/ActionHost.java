package app.graph.editor;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Applies a state to the targets of actions: code 0 marks them selected.
 */
public class ActionHost {
	/**
	 * Keeps insertion order and holds each target once.
	 */
	final Set selected = new LinkedHashSet();
	private final Collection targets;

	/** The actions act on the given targets. */
	public ActionHost(Collection targets) {
		this.targets = targets;
	}

	/**
	 * Every event gives the same targets, those passed to the constructor.
	 */
	Collection targetsOf(ActionEvent e) {
		return targets;
	}

	void apply(byte code, Collection targets) {
		// Any other code changes nothing.
		if (code == 0) {
			selected.addAll(targets);
		}
	}

	void unapply(byte code, Collection targets) {
		if (code == 0) {
			selected.removeAll(targets);
		}
	}
}
