package app.layout.sameLayer;

import static org.junit.jupiter.api.Assertions.*;

import app.geom.PointMath;
import app.graph.Edge;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.graph.Node;
import app.graph.NodeGroup;
import app.layout.LayoutGraph;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SameLayerEdgeRouterTest {

  /** One layer a, b, c (left to right); a->c passes b, a->b joins neighbours. */
  @Test
  void sameLayerEdgesAreRoutedThroughChannelsAndTheSupportLayersGoAgain() {
    // With one layer a, b, c, node a is the left end, b is next to it and c lies past b.
    LayoutGraph g = new LayoutGraph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode();
    Edge ac = g.link(a, c), ab = g.link(a, b);
    NodeMap layerIndex = new NodeMap(), kinds = new NodeMap(), flags = new NodeMap();
    NodeList layerNames = new NodeList();
    layerNames.add("layer 0");
    SameLayerEdgeRouter router = new SameLayerEdgeRouter(g, kinds, layerIndex, layerNames, flags,
        null, null, null);

    // Both edges leave the graph here and are only put back by restoreSameLayerEdges.
    router.collectSameLayerEdges();
    assertEquals(0, g.edgeCount());
    // With one layer there is a support layer above and one below it, so there are three layers
    // and the original layer becomes index 1.
    assertEquals(3, router.insertSupportLayers(1));
    assertEquals(1, layerIndex.getInt(a));
    assertEquals(3, layerNames.size());

    // the layers as a layered layout would hold them
    NodeGroup upper = new NodeGroup(), middle = new NodeGroup(), lower = new NodeGroup();
    for (Object n : g.getNodes()) {
      int layer = layerIndex.getInt(n);
      (layer == 0 ? upper : layer == 1 ? middle : lower).add(n);
    }
    // Two nodes land in the upper support layer, one for each edge taken out.
    assertEquals(2, upper.size());
    NodeList groups = new NodeList();
    groups.add(upper);
    groups.add(middle);
    groups.add(lower);

    router.computeEdgeInfo(groups);
    // a node now keeps room between a and b for a->b
    assertEquals(4, middle.size());
    // The room node is second in the layer, between a and b.
    Node room = (Node) middle.head().next().value();
    assertTrue(router.isFlagged(room));
    // Its width of 40 is the gap the placement below gives it: 30 to 70.
    assertEquals(40, g.sizeOf(room).width());

    // placement: a [0,30], room [30,70], b [70,100] lower by 10, c [200,230]
    g.setLocation(a, 0, 0);
    g.setLocation(room, 30, 0);
    g.setLocation(b, 70, 10);
    g.setLocation(c, 200, 0);
    router.restoreSameLayerEdges();
    assertTrue(g.getEdges().contains(ac) && g.getEdges().contains(ab));
    NodeList layers = new NodeList();
    LayerInfo info = new LayerInfo(middle, 0, 30);
    layers.add(new LayerInfo(upper, -100, -70));
    layers.add(info);
    layers.add(new LayerInfo(lower, 100, 130));

    router.computePositions(layers);
    // Between a and the room there is no room node.
    assertEquals(20, info.leftWidth);
    router.routeSegments(layers);
    // a->c runs along the channel above the layer
    assertEquals(Arrays.asList(new PointMath(15, -20), new PointMath(215, -20)), g.polyline(ac).points());
    // a->b steps down inside the room kept for it, which is gone afterwards
    assertEquals(Arrays.asList(new PointMath(50, 15), new PointMath(50, 25)), g.polyline(ab).points());
    assertFalse(g.containsNode(room));
    assertEquals(3, middle.size());

    // Cleanup drops both support layers, so the original layer goes back to index 0 and only a, b
    // and c remain.
    router.cleanupLayers(groups);
    router.clearState();
    assertEquals(1, groups.size());
    assertEquals(1, layerNames.size());
    assertEquals(0, layerIndex.getInt(a));
    assertEquals(0, layerIndex.getInt(c));
    assertEquals(3, g.nodeCount());
  }
}
