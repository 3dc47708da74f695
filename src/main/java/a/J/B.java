package a.J;

import java.util.ArrayList;
import java.util.List;

/**
 * A directed graph of nodes and edges.
 */
public class B {
  private final List<Y> nodes = new ArrayList<Y>();
  private final List<o> edges = new ArrayList<o>();
  private final List<d> defaults = new ArrayList<d>();

  /** Creates a node. */
  public Y createNode() {
    Y n = new Y(this);
    nodes.add(n);
    return n;
  }

  /** Creates an edge from source to target. */
  public o createEdge(Y source, Y target) {
    o e = new o(source, target);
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
  public Y[] nodeArray() {
    return nodes.toArray(new Y[0]);
  }

  /** The edges, in the order they were created. */
  public o[] edgeArray() {
    return edges.toArray(new o[0]);
  }

  /** A cursor over the nodes. */
  public D nodes() {
    return new D(nodes);
  }

  /** Adds defaults that are asked before the ones added so far. */
  public void prependDefaults(d defaultValues) {
    defaults.add(0, defaultValues);
  }

  /** Adds defaults that are asked after the ones added so far. */
  public void appendDefaults(d defaultValues) {
    defaults.add(defaultValues);
  }

  /** The first default value stored for the key, or null. */
  public Object getDefault(Object key) {
    for (d p : defaults) {
      Object v = p.get(key);
      if (v != null) {
        return v;
      }
    }
    return null;
  }
}
