package app.layout;

import app.core.tree.BalloonTreeLayout;
import app.graph.DataProvider;
import app.graph.editor.Cache;
import app.option.OptionSet;

import java.util.HashMap;
import java.util.Map;

/**
 * A layout dialog: its options, made once by createDefaultConfiguration, and the layout it applies
 * to a graph with them.
 */
public abstract class AbstractConfigurator {
	private final String name;
	private boolean selectionAware;
	private OptionSet configuration;
	private Cache graph;
	private final Map<Object, DataProvider> backups = new HashMap<Object, DataProvider>();

	protected AbstractConfigurator(String name) {
		this.name = name;
	}

	/** Whether the dialog offers to act on the selection only. */
	public boolean isSelectionAware() {
		return selectionAware;
	}

	public void setSelectionAware(boolean selectionAware) {
		this.selectionAware = selectionAware;
	}

	/** The prefix of the option set's keys: the name of the dialog. */
	public String getPrefix() {
		return name;
	}

	/**
	 * Built on the first call and kept, so later calls return the same set and its edits persist.
	 */
	public OptionSet getConfiguration() {
		if (configuration == null) {
			configuration = createDefaultConfiguration();
		}
		return configuration;
	}

	public Cache getGraph() {
		return graph;
	}

	/** Applies this dialog's layout to the graph, with the current options. */
	public void doLayout(Cache graph) {
		// The graph stays stored after the run. getGraph returns null before the first doLayout.
		this.graph = graph;
		applyLayout();
	}

	protected abstract OptionSet createDefaultConfiguration();

	protected abstract void applyLayout();

	/**
	 * Lays out the graph of the latest doLayout, so it can only be used from applyLayout.
	 */
	protected void startLayout(BalloonTreeLayout layouter) {
		layouter.doLayout(graph);
	}

	/** Keeps the provider the graph has under the key, for restoreDataProvider. */
	protected void backupDataProvider(Cache g, Object key) {
		// A second backup under the same key overwrites the first. A null provider is kept as
		// null, so the restore then clears the key.
		backups.put(key, g.getDataProvider(key));
	}

	/** Puts back the provider kept by backupDataProvider; if there was none, the key is cleared. */
	protected void restoreDataProvider(Cache g, Object key) {
		DataProvider p = backups.remove(key);
		if (p != null) {
			g.addDataProvider(key, p);
		} else {
			g.removeDataProvider(key);
		}
	}
}
