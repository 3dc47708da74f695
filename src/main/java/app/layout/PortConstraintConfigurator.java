/*
 * Sets or clears the per-edge port constraints that the graph exposes under
 * PortKeys.SOURCE_PORT_KEY and PortKeys.TARGET_PORT_KEY. applyLayout first finds or registers a
 * DataMap under each key and keeps them in the sourcePortMap and targetPortMap fields. It then
 * either removes both providers or fills both maps for the chosen edges. Filling is delegated to
 * SketchPortConstraints, or it writes one side-and-fixed constraint to each edge. The fields are
 * shared between the helpers, so initPortMaps must run before anything reads them.
 */
package app.layout;

import app.util.EdgeFilters;
import app.util.Maps;
import app.option.Condition;
import app.option.EnumOption;
import app.option.OptionConstraints;
import app.option.OptionSet;
import app.core.LayoutGraph;
import app.core.PortConstraint;
import app.core.PortKeys;
import app.core.SketchPortConstraints;
import app.graph.DataMap;
import app.graph.DataProvider;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.editor.Cache;
import app.graph.editor.Selections;

import java.util.WeakHashMap;

public class PortConstraintConfigurator extends AbstractConfigurator {

    static final String PORT_CONSTRAINTS_KEY = "PORT_CONSTRAINTS";

    static final String CONFIGURATION_METHOD_KEY = "CONFIGURATION_METHOD";

    static final String CONFIG_FROM_SKETCH_KEY = "FROM_SKETCH";

    static final String ENTER_MANUALLY_VALUE = "ENTER_MANUALLY";

    static final String NORTH_VALUE = "NORTH";

    static final String SOUTH_VALUE = "SOUTH";

    static final String WEST_VALUE = "WEST";

    static final String EAST_VALUE = "EAST";

    static final String ANYSIDE_VALUE = "ANYSIDE";

    static final String ALL_VALUE = "ALL";

    static final String SELECTED_EDGES_VALUE = "SELECTED_EDGES";

    static final String SELECTED_NODES_VALUE = "SELECTED_NODES";

    static final String SIDE_AT_SOURCE_KEY = "SIDE_AT_SOURCE";

    static final String SIDE_AT_TARGET_KEY = "SIDE_AT_TARGET";

    static final String SOURCE_PORT_FIXED_KEY = "SOURCE_PORT_FIXED";

    static final String TARGET_PORT_FIXED_KEY = "TARGET_PORT_FIXED";

    static final String SPHERE_OF_ACTION_KEY = "SPHERE_OF_ACTION";

    static final String REMOVE_ALL_KEY = "REMOVE_ALL";

    /**
     * createDefaultConfiguration refers to CONFIGURATION_METHODS[1] as manual entry, so this order
     * must stay.
     */
    static final String[] CONFIGURATION_METHODS = { CONFIG_FROM_SKETCH_KEY,
            ENTER_MANUALLY_VALUE };

    /**
     * applyLayout turns sides into bytes by comparing strings, not by position in this array.
     */
    static final String[] SIDE_OPTIONS = { NORTH_VALUE, SOUTH_VALUE, EAST_VALUE,
            WEST_VALUE, ANYSIDE_VALUE };

    static final String[] SPHERE_OPTIONS = { ALL_VALUE, SELECTED_EDGES_VALUE,
            SELECTED_NODES_VALUE };

    /**
     * Reassigned from getGraph by initPortMaps and restorePortMaps on each run.
     */
    private Cache graph;

    /**
     * These are the maps registered on the graph. In the selected-nodes case applyLayout swaps
     * them for restricting wrappers during one run.
     */
    private DataMap sourcePortMap;

    private DataMap targetPortMap;

    public PortConstraintConfigurator() {
        super(PORT_CONSTRAINTS_KEY);
    }

    /**
     * Defaults: sketch-based method, NORTH at both ends, ports not fixed, ALL edges, nothing
     * removed.
     */
    protected OptionSet createDefaultConfiguration() {
        OptionSet result = new OptionSet(getPrefix());

        result.addEnum(CONFIGURATION_METHOD_KEY, CONFIGURATION_METHODS, 0);
        EnumOption sourceSide = result.addEnum(SIDE_AT_SOURCE_KEY, SIDE_OPTIONS, 0);
        EnumOption targetSide = result.addEnum(SIDE_AT_TARGET_KEY, SIDE_OPTIONS, 0);
        result.addBool(SOURCE_PORT_FIXED_KEY, false);
        result.addBool(TARGET_PORT_FIXED_KEY, false);
        result.addEnum(SPHERE_OF_ACTION_KEY, SPHERE_OPTIONS, 0);
        result.addBool(REMOVE_ALL_KEY, false);

        OptionConstraints cp = new OptionConstraints(result);

        // Checking REMOVE_ALL disables the method, sphere and fixed options, which the removal
        // path does not read.
        cp.enableOnValueEquals(REMOVE_ALL_KEY, Boolean.FALSE, CONFIGURATION_METHOD_KEY);

        // The side choices are enabled only for manual entry with removal off, because the sketch
        // method never reads them.
        Condition inactive = cp.optionEquals(REMOVE_ALL_KEY, Boolean.FALSE);
        Condition definedByHand = cp.optionEquals(
                CONFIGURATION_METHOD_KEY, CONFIGURATION_METHODS[1]).and(inactive);
        cp.enableChoiceOnCondition(definedByHand, sourceSide);
        cp.enableChoiceOnCondition(definedByHand, targetSide);

        cp.enableOnValueEquals(REMOVE_ALL_KEY, Boolean.FALSE, SPHERE_OF_ACTION_KEY);
        cp.enableOnValueEquals(REMOVE_ALL_KEY, Boolean.FALSE, SOURCE_PORT_FIXED_KEY);
        cp.enableOnValueEquals(REMOVE_ALL_KEY, Boolean.FALSE, TARGET_PORT_FIXED_KEY);

        return result;
    }

    protected void applyLayout() {
        // initPortMaps runs before the REMOVE_ALL test, so removal acts on the maps just found or
        // registered.
        initPortMaps();
        OptionSet config = getConfiguration();

        if (config.getBool(REMOVE_ALL_KEY)) {
            restorePortMaps();
            return;
        }

        DataMap sourcePortBackup = null;
        DataMap targetPortBackup = null;

        String sphereOfAction = config.getString(SPHERE_OF_ACTION_KEY);

        EdgeCursor edges;

        // ALL and SELECTED_EDGES pick the cursor directly. Any other sphere value is handled as
        // SELECTED_NODES, which walks all edges but writes through wrappers built from EdgeFilters
        // over the selected nodes.
        if (sphereOfAction.equals(ALL_VALUE)) {
            edges = graph.edges();
        } else if (sphereOfAction.equals(SELECTED_EDGES_VALUE)) {
            edges = graph.selectedEdges();
        } else {
            // wrap the maps for the selected nodes; the originals are put back below
            sourcePortBackup = sourcePortMap;
            targetPortBackup = targetPortMap;
            sourcePortMap = new RestrictedDataMap(sourcePortMap, EdgeFilters
                    .sourceEdges(Selections.selectedNodes(graph)));
            targetPortMap = new RestrictedDataMap(targetPortMap, EdgeFilters
                    .targetEdges(Selections.selectedNodes(graph)));
            edges = graph.edges();
        }

        String configMethod = config.getString(CONFIGURATION_METHOD_KEY);
        boolean sourceFixed = config.getBool(SOURCE_PORT_FIXED_KEY);
        boolean targetFixed = config.getBool(TARGET_PORT_FIXED_KEY);

        if (configMethod.equals(CONFIG_FROM_SKETCH_KEY)) {
            applyUniformPorts(graph, edges, sourcePortMap, sourceFixed,
                    targetPortMap, targetFixed);
        } else {
            // side[0] is the source side and side[1] the target side, matching sideKeys. NORTH
            // maps to 1, SOUTH to 2, EAST to 4 and WEST to 8, while ANYSIDE or anything else maps
            // to 0. For example, source EAST with target ANYSIDE gives {4, 0}.
            byte[] side = new byte[2];
            String[] sideKeys = { SIDE_AT_SOURCE_KEY, SIDE_AT_TARGET_KEY };
            for (int i = 0; i < side.length; i++) {
                String s = config.getString(sideKeys[i]);
                if (s.equals(NORTH_VALUE)) {
                    side[i] = 1;
                } else if (s.equals(SOUTH_VALUE)) {
                    side[i] = 2;
                } else if (s.equals(EAST_VALUE)) {
                    side[i] = 4;
                } else if (s.equals(WEST_VALUE)) {
                    side[i] = 8;
                } else {
                    side[i] = 0;
                }
            }
            applyPortSides(graph, edges, sourcePortMap, side[0], sourceFixed,
                    targetPortMap, side[1], targetFixed);
        }

        // sourcePortBackup is non-null only in the selected-nodes branch. The fields then get back
        // the unwrapped maps that are registered on the graph.
        if (sourcePortBackup != null) {
            sourcePortMap = sourcePortBackup;
            sourcePortBackup = null;
            targetPortMap = targetPortBackup;
            targetPortBackup = null;
        }
    }

    /**
     * Reuses a registered provider only when it is a DataMap. Otherwise it creates a
     * WeakHashMap-backed map and registers it under the key.
     */
    private void initPortMaps() {
        graph = getGraph();

        DataProvider p = graph.getDataProvider(PortKeys.SOURCE_PORT_KEY);
        if (p != null && p instanceof DataMap) {
            sourcePortMap = (DataMap) p;
        } else {
            sourcePortMap = Maps
                    .createDataMap(new WeakHashMap<Object, Object>());
            graph.addDataProvider(PortKeys.SOURCE_PORT_KEY, sourcePortMap);
        }

        p = graph.getDataProvider(PortKeys.TARGET_PORT_KEY);
        if (p != null && p instanceof DataMap) {
            targetPortMap = (DataMap) p;
        } else {
            targetPortMap = Maps
                    .createDataMap(new WeakHashMap<Object, Object>());
            graph.addDataProvider(PortKeys.TARGET_PORT_KEY, targetPortMap);
        }
    }

    /**
     * Removes both port providers when present, then disposes the maps held in the fields and sets
     * them to null.
     */
    private void restorePortMaps() {
        graph = getGraph();
        if (graph.getDataProvider(PortKeys.SOURCE_PORT_KEY) != null) {
            graph.removeDataProvider(PortKeys.SOURCE_PORT_KEY);
        }
        if (graph.getDataProvider(PortKeys.TARGET_PORT_KEY) != null) {
            graph.removeDataProvider(PortKeys.TARGET_PORT_KEY);
        }
        if (sourcePortMap != null) {
            graph.disposeEdgeMap(sourcePortMap);
            sourcePortMap = null;
        }
        if (targetPortMap != null) {
            graph.disposeEdgeMap(targetPortMap);
            targetPortMap = null;
        }
    }

    /**
     * Passes the cursor, both maps and both fixed flags to SketchPortConstraints.assign.
     */
    private void applyUniformPorts(LayoutGraph g, EdgeCursor edges,
            DataMap sourcePortMap, boolean sourceFixed, DataMap targetPortMap,
            boolean targetFixed) {
        new SketchPortConstraints().assign(g, edges, sourcePortMap, sourceFixed,
                targetPortMap, targetFixed);
    }

    /**
     * Consumes the cursor, storing a newly created constraint for each end of each edge it yields.
     * Every edge gets the same side and fixed flag.
     */
    private void applyPortSides(LayoutGraph g, EdgeCursor edges,
            DataMap sourcePortMap, byte sourceSide, boolean sourceFixed,
            DataMap targetPortMap, byte targetSide, boolean targetFixed) {
        while (edges.isValid()) {
            Edge e = edges.edge();
            sourcePortMap.set(e, PortConstraint.create(sourceSide,
                    sourceFixed));
            targetPortMap.set(e, PortConstraint.create(targetSide,
                    targetFixed));
            edges.next();
        }
    }
}
