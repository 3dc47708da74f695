/*
 * Builds the option set for a balloon tree layout and turns the chosen options into a configured
 * BalloonTreeLayout that runs on the current graph. createDefaultConfiguration takes most numeric
 * and boolean defaults from a fresh BalloonTreeLayout. applyLayout maps the options onto a new
 * layouter through configureLayouter, prepares the graph, runs startLayout, and then puts back the
 * root-selection provider it replaced. Preparing the graph swaps unsupported label models for
 * editor models and, under the selected-root policy, registers a node-selection provider under
 * BalloonTreeLayout.ROOT_SELECTION_KEY. Option values are strings, so each mapping step compares
 * them with equals against the constants declared here.
 */
package app.layout;

import app.option.DoubleOption;
import app.option.EnumOption;
import app.option.OptionConstraints;
import app.option.OptionSet;
import app.core.tree.BalloonTreeLayout;
import app.core.tree.NonTreeEdgeStage;
import app.core.ComponentArranger;
import app.core.BundleSettings;
import app.core.EdgeBundling;
import app.core.EdgeLabelModel;
import app.core.CompatibleEdgeLabelModel;
import app.core.NodeLabelModel;
import app.core.CompatibleNodeLabelModel;
import app.core.routing.OrganicRouter;
import app.core.routing.orthogonal.OrthogonalRouter;
import app.graph.EdgeCursor;
import app.graph.Graph;
import app.graph.editor.Cache;
import app.graph.editor.Debug;
import app.graph.editor.Event;
import app.graph.editor.LabelLayout;
import app.graph.editor.Selections;
import app.graph.editor.EdgeLabel;
import app.graph.editor.EditorNodeLabelModel;
import app.graph.editor.EditorEdgeLabelModel;

public class BalloonLayoutConfigurator extends AbstractConfigurator {

    /**
     * Each *_VALUE string is offered as an enum choice in createDefaultConfiguration and compared
     * by equals in the mapping methods, so a choice and its test must use the same constant.
     */
    protected static final String ALGORITHM_NAME = "BALLOON";

    protected static final String GENERAL_GROUP = "GENERAL";

    protected static final String ROOT_POLICY_KEY = "ROOT_NODE_POLICY";

    protected static final String DIRECTED_ROOT_VALUE = "DIRECTED_ROOT";

    protected static final String CENTER_ROOT_VALUE = "CENTER_ROOT";

    protected static final String SELECTED_ROOT_VALUE = "SELECTED_ROOT";

    protected static final String WEIGHTED_CENTER_ROOT_VALUE = "WEIGHTED_CENTER_ROOT";

    protected static final String NON_TREE_ROUTING_KEY = "ROUTING_STYLE_FOR_NON_TREE_EDGES";

    protected static final String ROUTE_ORGANIC_VALUE = "ROUTE_ORGANIC";

    protected static final String ROUTE_ORTHOGONAL_VALUE = "ROUTE_ORTHOGONAL";

    protected static final String ROUTE_STRAIGHTLINE_VALUE = "ROUTE_STRAIGHTLINE";

    protected static final String ROUTE_BUNDLED_VALUE = "ROUTE_BUNDLED";

    protected static final String ACT_ON_SELECTION_KEY = "ACT_ON_SELECTION_ONLY";

    protected static final String PREFERRED_CHILD_WEDGE_KEY = "PREFERRED_CHILD_WEDGE";

    protected static final String PREFERRED_ROOT_WEDGE_KEY = "PREFERRED_ROOT_WEDGE";

    protected static final String MINIMAL_EDGE_LENGTH_KEY = "MINIMAL_EDGE_LENGTH";

    protected static final String COMPACTNESS_FACTOR_KEY = "COMPACTNESS_FACTOR";

    protected static final String ALLOW_OVERLAPS_KEY = "ALLOW_OVERLAPS";

    protected static final String FROM_SKETCH_KEY = "FROM_SKETCH";

    protected static final String PLACE_CHILDREN_INTERLEAVED_KEY = "PLACE_CHILDREN_INTERLEAVED";

    protected static final String STRAIGHTEN_CHAINS_KEY = "STRAIGHTEN_CHAINS";

    protected static final String EDGE_BUNDLING_STRENGTH_KEY = "EDGE_BUNDLING_STRENGTH";

    protected static final String LABELING_GROUP = "LABELING";

    protected static final String NODE_LABELING_STYLE_KEY = "NODE_LABELING_STYLE";

    protected static final String LABELING_STYLE_NONE = "NODE_LABELING_STYLE_NONE";

    protected static final String LABELING_STYLE_HORIZONTAL = "NODE_LABELING_STYLE_HORIZONTAL";

    protected static final String LABELING_STYLE_RAYLIKE_LEAVES = "NODE_LABELING_STYLE_RAYLIKE_LEAVES";

    protected static final String LABELING_STYLE_CURRENT_POSITION = "NODE_LABELING_STYLE_CONSIDER_CURRENT_POSITION";

    protected static final String INTEGRATED_EDGE_LABELING_KEY = "INTEGRATED_EDGE_LABELING";

    public BalloonLayoutConfigurator() {
        super(ALGORITHM_NAME);
        setSelectionAware(true);
    }

    /**
     * Defaults for the wedges, edge length, compactness and flags are read from a freshly built
     * layouter, so they follow that class's own defaults instead of repeating them here.
     */
    protected OptionSet createDefaultConfiguration() {
        OptionSet result = new OptionSet(getPrefix());
        BalloonTreeLayout layouter = new BalloonTreeLayout();

        result.addGroup(GENERAL_GROUP);
        // Default index 0 selects DIRECTED_ROOT.
        result.addEnum(ROOT_POLICY_KEY, new String[] {
                DIRECTED_ROOT_VALUE, CENTER_ROOT_VALUE, WEIGHTED_CENTER_ROOT_VALUE, SELECTED_ROOT_VALUE
        }, 0);
        EnumOption nonTreeRouting = result.addEnum(NON_TREE_ROUTING_KEY, new String[] {
                ROUTE_ORGANIC_VALUE, ROUTE_ORTHOGONAL_VALUE, ROUTE_STRAIGHTLINE_VALUE, ROUTE_BUNDLED_VALUE
        }, 0);
        // Bundling strength is limited to 0..1 and starts at 0.99. It is enabled only while the
        // non-tree routing choice equals ROUTE_BUNDLED, the only branch in configureLayouter that
        // reads it.
        DoubleOption bundling = result.addDouble(EDGE_BUNDLING_STRENGTH_KEY, 0.99d, 0, 1);
        OptionConstraints cp = new OptionConstraints(result);
        cp.enableOnCondition(cp.itemEquals(nonTreeRouting, ROUTE_BUNDLED_VALUE), bundling);
        result.addBool(ACT_ON_SELECTION_KEY, false);
        // Ranges: child wedge 1..359, root wedge 1..360, minimal edge length 10..400, compactness
        // 0.1..0.9.
        result.addInt(PREFERRED_CHILD_WEDGE_KEY, layouter.getPreferredChildWedge(), 1, 359);
        result.addInt(PREFERRED_ROOT_WEDGE_KEY, layouter.getPreferredRootWedge(), 1, 360);
        result.addInt(MINIMAL_EDGE_LENGTH_KEY, layouter.getMinimalEdgeLength(), 10, 400);
        result.addDouble(COMPACTNESS_FACTOR_KEY, layouter.getCompactnessFactor(), 0.1d, 0.9d);
        result.addBool(ALLOW_OVERLAPS_KEY, layouter.isAllowOverlaps());
        result.addBool(FROM_SKETCH_KEY, layouter.isFromSketch());
        // The box starts checked only when the layouter's default interleaving mode is 1, the same
        // value configureLayouter writes back for a checked box.
        result.addBool(PLACE_CHILDREN_INTERLEAVED_KEY,
                layouter.getInterleavingMode() == 1);
        result.addBool(STRAIGHTEN_CHAINS_KEY, layouter.isChainStraightening());

        result.addGroup(LABELING_GROUP);
        result.addBool(INTEGRATED_EDGE_LABELING_KEY, true);
        // Default index 3 selects LABELING_STYLE_CURRENT_POSITION.
        result.addEnum(NODE_LABELING_STYLE_KEY, new String[] {
                LABELING_STYLE_NONE, LABELING_STYLE_HORIZONTAL,
                LABELING_STYLE_RAYLIKE_LEAVES, LABELING_STYLE_CURRENT_POSITION
        }, 3);
        return OptionDecorator.decorate(result);
    }

    /**
     * The layouter is configured first. The graph is then prepared so the layout sees the
     * converted labels and the selection-based root provider. The previous root provider is
     * restored only after startLayout returns.
     */
    protected void applyLayout() {
        BalloonTreeLayout layouter = new BalloonTreeLayout();
        OptionSet config = getConfiguration();
        configureLayouter(layouter, config);
        Cache g = getGraph();

        applySelectedRootAndLabels(g, config);

        startLayout(layouter);

        applySelectedRoot(g, config);
    }

    /**
     * Edge labels are converted only when integrated edge labeling is on. Node labels are
     * converted only for the horizontal and ray-like styles, the two styles for which
     * configureLayouter turns on integrated node labeling. Under SELECTED_ROOT, the provider under
     * ROOT_SELECTION_KEY is backed up before the node-selection provider replaces it.
     */
    private void applySelectedRootAndLabels(Cache g, OptionSet config) {
        if (config.getBool(INTEGRATED_EDGE_LABELING_KEY)) {
            addEdgeLabels(g);
        }
        if (LABELING_STYLE_RAYLIKE_LEAVES.equals(config.getString(NODE_LABELING_STYLE_KEY))
                || LABELING_STYLE_HORIZONTAL.equals(config.getString(NODE_LABELING_STYLE_KEY))) {
            addNodeLabels(g);
        }
        if (config.getValue(ROOT_POLICY_KEY).equals(SELECTED_ROOT_VALUE)) {
            backupDataProvider(g, BalloonTreeLayout.ROOT_SELECTION_KEY);
            g.addDataProvider(BalloonTreeLayout.ROOT_SELECTION_KEY, Selections.createNodeSelectionProvider(g));
        }
    }

    /**
     * Uses the same SELECTED_ROOT test as the setup step, so a restore happens only when a backup
     * was taken.
     */
    protected void applySelectedRoot(Cache g, OptionSet config) {
        if (config.getValue(ROOT_POLICY_KEY).equals(SELECTED_ROOT_VALUE)) {
            restoreDataProvider(g, BalloonTreeLayout.ROOT_SELECTION_KEY);
        }
    }

    /**
     * Casts the component stage to ComponentArranger, so the layouter's component stage must be of
     * that type.
     */
    protected void configureLayouter(BalloonTreeLayout layouter, OptionSet config) {
        ((ComponentArranger) layouter.getComponentStage()).setMode((byte) 8);

        // Root policy bytes: DIRECTED_ROOT 0, CENTER_ROOT 1, SELECTED_ROOT 3.
        // WEIGHTED_CENTER_ROOT, like any other string, falls to the else branch and gets 2.
        if (config.getValue(ROOT_POLICY_KEY).equals(DIRECTED_ROOT_VALUE)) {
            layouter.setRootNodePolicy((byte) 0);
        } else if (config.getValue(ROOT_POLICY_KEY).equals(CENTER_ROOT_VALUE)) {
            layouter.setRootNodePolicy((byte) 1);
        } else if (config.getValue(ROOT_POLICY_KEY).equals(SELECTED_ROOT_VALUE)) {
            layouter.setRootNodePolicy((byte) 3);
        } else {
            layouter.setRootNodePolicy((byte) 2);
        }

        layouter.setPreferredChildWedge(config.getInt(PREFERRED_CHILD_WEDGE_KEY));
        layouter.setPreferredRootWedge(config.getInt(PREFERRED_ROOT_WEDGE_KEY));
        layouter.setMinimalEdgeLength(config.getInt(MINIMAL_EDGE_LENGTH_KEY));
        layouter.setCompactnessFactor(config.getDouble(COMPACTNESS_FACTOR_KEY));
        layouter.setAllowOverlaps(config.getBool(ALLOW_OVERLAPS_KEY));
        layouter.setFromSketch(config.getBool(FROM_SKETCH_KEY));
        if (config.getBool(INTEGRATED_EDGE_LABELING_KEY)) {
            layouter.setIntegratedEdgeLabeling(true);
        } else {
            layouter.setIntegratedEdgeLabeling(false);
        }
        layouter.setChainStraightening(config.getBool(STRAIGHTEN_CHAINS_KEY));
        // A checked interleaving box maps to mode 1, an unchecked one to 0.
        layouter.setInterleavingMode(
                config.getBool(PLACE_CHILDREN_INTERLEAVED_KEY) ? (byte) 1
                        : (byte) 0);
        // Both node-label flags are reset before the style switch so that at most one style turns
        // one on. NODE_LABELING_STYLE_NONE leaves both false and sets no labeling policy.
        layouter.setIntegratedNodeLabeling(false);
        layouter.setConsiderNodeLabels(false);

        String labelingStyle = config.getString(NODE_LABELING_STYLE_KEY);
        // RAYLIKE_LEAVES enables integrated node labeling with policy 1 and HORIZONTAL with policy
        // 2. CURRENT_POSITION only turns on considering node labels.
        if (LABELING_STYLE_RAYLIKE_LEAVES.equals(labelingStyle)) {
            layouter.setIntegratedNodeLabeling(true);
            layouter.setNodeLabelingPolicy((byte) 1);
        } else if (LABELING_STYLE_CURRENT_POSITION.equals(labelingStyle)) {
            layouter.setConsiderNodeLabels(true);
        } else if (LABELING_STYLE_HORIZONTAL.equals(labelingStyle)) {
            layouter.setIntegratedNodeLabeling(true);
            layouter.setNodeLabelingPolicy((byte) 2);
        }

        layouter.setSelectedOnly(config.getBool(ACT_ON_SELECTION_KEY));

        // A fresh NonTreeEdgeStage is installed on every run. Each routing branch returns once its
        // router is set, and a value matching no branch leaves the stage as constructed.
        NonTreeEdgeStage nonTreeEdgeStage = new NonTreeEdgeStage();
        layouter.setNonTreeEdgeStage(nonTreeEdgeStage);
        if (ROUTE_ORGANIC_VALUE.equals(config.getValue(NON_TREE_ROUTING_KEY))) {
            // Organic routing takes its subset key from the OrganicRouter class constant.
            nonTreeEdgeStage.setRouter(new OrganicRouter());
            nonTreeEdgeStage.setEdgeSubsetKey(OrganicRouter.EDGE_SUBSET_KEY);
            return;
        }
        if (ROUTE_ORTHOGONAL_VALUE.equals(config.getValue(NON_TREE_ROUTING_KEY))) {
            // Orthogonal routing turns on rerouting, uses scope 2 and gives the stage this
            // router's own edge subset key.
            OrthogonalRouter router = new OrthogonalRouter();
            router.setRerouting(true);
            router.setRoutingScope((byte) 2);
            nonTreeEdgeStage.setEdgeSubsetKey(router.getEdgeSubsetKey());
            nonTreeEdgeStage.setRouter(router);
            return;
        }
        if (ROUTE_STRAIGHTLINE_VALUE.equals(config.getValue(NON_TREE_ROUTING_KEY))) {
            nonTreeEdgeStage.setRouter(nonTreeEdgeStage.getDefaultRouter());
            return;
        }
        if (ROUTE_BUNDLED_VALUE.equals(config.getValue(NON_TREE_ROUTING_KEY))) {
            // Bundled routing also keeps the default router. Before that it enables bundling in
            // fresh default settings and applies the configured strength.
            EdgeBundling edgeBundling = nonTreeEdgeStage.getEdgeBundling();
            BundleSettings bundleSettings = new BundleSettings();
            bundleSettings.setEnabled(true);
            edgeBundling.setDefaultSettings(bundleSettings);
            edgeBundling.setStrength(config.getDouble(EDGE_BUNDLING_STRENGTH_KEY));

            nonTreeEdgeStage.setRouter(nonTreeEdgeStage.getDefaultRouter());
        }
    }

    /**
     * The cursor advances only after all labels of an edge are handled. A label whose model is
     * neither compatible nor the editor model gets a new EditorEdgeLabelModel at that model's
     * default parameter. Labels that are already usable keep their model and position.
     */
    private void addEdgeLabels(Cache g) {
        EdgeCursor edges = g.edges();
        while (edges.isValid()) {
            Event view = g.getEdgeView(edges.edge());
            for (int i = 0; i < view.labelCount(); i++) {
                EdgeLabel label = view.getLabel(i);
                if (isEdgeLabelable(label.getLabelModel())) {
                    continue;
                }
                EditorEdgeLabelModel model = new EditorEdgeLabelModel();
                label.setLabelModel(model, model.getDefaultParameter());
            }
            edges.next();
        }
    }

    private static boolean isEdgeLabelable(EdgeLabelModel model) {
        return model instanceof CompatibleEdgeLabelModel
                || model instanceof EditorEdgeLabelModel;
    }

    /**
     * Makes the same pass as addEdgeLabels over node views, replacing unsupported node label
     * models with EditorNodeLabelModel at its default parameter.
     */
    private void addNodeLabels(Cache g) {
        Graph nodes = g.nodes();
        while (nodes.isValid()) {
            Debug view = g.getNodeView(nodes.node());
            for (int i = 0; i < view.labelCount(); i++) {
                LabelLayout label = view.getLabel(i);
                if (isNodeLabelable(label.getLabelModel())) {
                    continue;
                }
                EditorNodeLabelModel model = new EditorNodeLabelModel();
                label.setLabelModel(model, model.getDefaultParameter());
            }
            nodes.next();
        }
    }

    private static boolean isNodeLabelable(NodeLabelModel model) {
        return model instanceof CompatibleNodeLabelModel
                || model instanceof EditorNodeLabelModel;
    }
}
