package a.J;

import java.util.ArrayList;
import java.util.List;

/**
 * A directed graph of nodes and edges.
 */
public class Graph {
  private final List<Node> nodes = new ArrayList<Node>();
  private final List<Edge> edges = new ArrayList<Edge>();
  /**
   * Asked in list order by getDefault; the first non-null answer wins.
   */
  private final List<DataProvider> defaults = new ArrayList<DataProvider>();

  /** Creates a node. */
  public Node createNode() {
    Node n = new Node(this);
    nodes.add(n);
    return n;
  }

  /** Creates an edge from source to target. */
  public Edge createEdge(Node source, Node target) {
    Edge e = new Edge(source, target);
    // Registers the edge with both ends so outEdges and inEdges see it; a self-loop lands in both
    // lists of one node.
    source.out.add(e);
    target.in.add(e);
    edges.add(e);
    return e;
  }

  /** The number of nodes. */
  public int nodeCount() {
    return nodes.size();
  }

  /** The nodes, in the order they were created. */
  public Node[] nodeArray() {
    // Returns a fresh array, so changing it leaves the graph unchanged.
    return nodes.toArray(new Node[0]);
  }

  /** The edges, in the order they were created. */
  public Edge[] edgeArray() {
    return edges.toArray(new Edge[0]);
  }

  /** A cursor over the nodes. */
  public NodeCursor nodes() {
    return new NodeCursor(nodes);
  }

  /** Adds defaults that are asked before the ones added so far. */
  public void prependDefaults(DataProvider defaultValues) {
    // Index 0 makes this the first provider asked.
    defaults.add(0, defaultValues);
  }

  /** Adds defaults that are asked after the ones added so far. */
  public void appendDefaults(DataProvider defaultValues) {
    defaults.add(defaultValues);
  }

  /** The first default value stored for the key, or null. */
  public Object getDefault(Object key) {
    for (DataProvider p : defaults) {
      Object v = p.get(key);
      if (v != null) {
        return v;
      }
    }
    return null;
  }
}
