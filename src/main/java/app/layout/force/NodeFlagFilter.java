package app.layout.force;

/**
 * Reads the flag of a node from its network node data.
 */
class NodeFlagFilter extends a.Z.DataProviderAdapter {

    private final NetworkBuilder outer;

    private final a.J.NodeMap
            networkNode2Data;

    NodeFlagFilter(NetworkBuilder outer,
                                                    a.J.NodeMap
                                                            networkNode2Data) {
        this.outer = outer;
        this.networkNode2Data = networkNode2Data;
    }

    /**
     * @see a.Z.DataProviderAdapter#getBool(java.lang.Object)
     */
    public boolean getBool(Object node) {
        // Every node queried must have a NetworkNodeData entry in the map.
        return ((NetworkNodeData) networkNode2Data.get(node)).isFlagged();
    }
}
