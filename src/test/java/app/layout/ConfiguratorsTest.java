package app.layout;

import static org.junit.jupiter.api.Assertions.*;

import app.core.PortConstraint;
import app.core.PortKeys;
import app.core.tree.BalloonTreeLayout;
import app.geom.PointMath;
import app.graph.Edge;
import app.graph.Node;
import app.graph.editor.Cache;
import app.graph.editor.EdgeLabel;
import app.graph.editor.EditorEdgeLabelModel;
import app.graph.editor.EditorNodeLabelModel;
import app.graph.editor.LabelLayout;
import app.graph.editor.Selections;
import app.option.OptionSet;

import org.junit.jupiter.api.Test;

class ConfiguratorsTest {

  private static double distance(Cache g, Node a, Node b) {
    PointMath p = g.getCenter(a), q = g.getCenter(b);
    return PointMath.distance(p.x, p.y, q.x, q.y);
  }

  /** r -> a -> c and r -> b; b -> c is left out of the tree. */
  @Test
  void balloonOptionsAreBuiltAndTheLayoutApplied() {
    Cache g = new Cache();
    Node r = g.createNode(), a = g.createNode(), b = g.createNode(), c = g.createNode();
    Edge ra = g.createEdge(r, a);
    g.createEdge(r, b);
    g.createEdge(a, c);
    Edge bc = g.createEdge(b, c);
    // The foreign label model must be replaced by the editor's edge label model during layout.
    g.getEdgeView(ra).addLabel(new EdgeLabel(() -> "foreign", "foreign"));
    g.getNodeView(c).addLabel(new LabelLayout(5, 5));
    BalloonLayoutConfigurator dialog = new BalloonLayoutConfigurator();
    OptionSet options = dialog.getConfiguration();
    options.set(BalloonLayoutConfigurator.NODE_LABELING_STYLE_KEY, BalloonLayoutConfigurator.LABELING_STYLE_HORIZONTAL);
    assertEquals("Minimal edge length", options.getOption(BalloonLayoutConfigurator.MINIMAL_EDGE_LENGTH_KEY).getLabel());
    options.set(BalloonLayoutConfigurator.MINIMAL_EDGE_LENGTH_KEY, 100);

    // The minimal edge length of 100 shows in r-b and a-c. r-a comes out at 150.
    dialog.doLayout(g);

    assertEquals(new PointMath(15, 15), g.getCenter(r));
    assertEquals(100, distance(g, r, b), 1e-9);
    assertEquals(150, distance(g, r, a), 1e-9);
    assertEquals(100, distance(g, a, c), 1e-9);
    // The non-tree edge b -> c gets one bend.
    assertEquals(1, g.getPath(bc).size());
    assertTrue(g.getEdgeView(ra).getLabel(0).getLabelModel() instanceof EditorEdgeLabelModel);
    assertTrue(g.getNodeView(c).getLabel(0).getLabelModel() instanceof EditorNodeLabelModel);
  }

  @Test
  void theSelectedRootStaysAndItsProviderIsOnlyThereForTheRun() {
    Cache g = new Cache();
    Node r = g.createNode(), a = g.createNode(), b = g.createNode();
    g.createEdge(r, a);
    g.createEdge(a, b);
    g.setCenter(b, 300, 300);
    Selections.setSelected(g, b, true);
    BalloonLayoutConfigurator dialog = new BalloonLayoutConfigurator();
    dialog.getConfiguration().set(BalloonLayoutConfigurator.ROOT_POLICY_KEY, BalloonLayoutConfigurator.SELECTED_ROOT_VALUE);

    dialog.doLayout(g);

    // The selected root keeps its sketched position. The root-selection provider exists only
    // during the run.
    assertEquals(new PointMath(300, 300), g.getCenter(b));
    assertNull(g.getDataProvider(BalloonTreeLayout.ROOT_SELECTION_KEY));
  }

  @Test
  void optionsTakeOnlyValuesTheyAllowAndOnlyWhileEnabled() {
    OptionSet options = new BalloonLayoutConfigurator().getConfiguration();
    String strength = BalloonLayoutConfigurator.EDGE_BUNDLING_STRENGTH_KEY;
    // The bundling strength is refused until non-tree routing is set to bundled, which enables it.
    assertThrows(IllegalArgumentException.class, () -> options.set(strength, 0.5));
    options.set(BalloonLayoutConfigurator.NON_TREE_ROUTING_KEY, BalloonLayoutConfigurator.ROUTE_BUNDLED_VALUE);
    options.set(strength, 0.5);
    assertEquals(0.5, options.getDouble(strength));
    // Values outside the option's allowed range and unknown choice values both throw.
    assertThrows(IllegalArgumentException.class, () -> options.set(BalloonLayoutConfigurator.MINIMAL_EDGE_LENGTH_KEY, 5));
    assertThrows(IllegalArgumentException.class, () -> options.set(BalloonLayoutConfigurator.ROOT_POLICY_KEY, "NOWHERE"));
  }

  /** s -> t to the east, s -> u to the south. */
  @Test
  void portConstraintsAreTakenFromTheSketchSetByHandAndRemoved() {
    Cache g = new Cache();
    Node s = g.createNode(), t = g.createNode(), u = g.createNode();
    g.setCenter(t, 100, 0);
    g.setCenter(u, 0, 100);
    Edge st = g.createEdge(s, t), su = g.createEdge(s, u);
    PortConstraintConfigurator dialog = new PortConstraintConfigurator();

    // Sides come from the sketch: t lies east of s and u south of it.
    dialog.doLayout(g);
    assertEquals(PortConstraint.create((byte) 4, false), g.getDataProvider(PortKeys.SOURCE_PORT_KEY).get(st));
    assertEquals(PortConstraint.create((byte) 8, false), g.getDataProvider(PortKeys.TARGET_PORT_KEY).get(st));
    assertEquals(PortConstraint.create((byte) 2, false), g.getDataProvider(PortKeys.SOURCE_PORT_KEY).get(su));

    OptionSet options = dialog.getConfiguration();
    options.set(PortConstraintConfigurator.CONFIGURATION_METHOD_KEY, PortConstraintConfigurator.ENTER_MANUALLY_VALUE);
    options.set(PortConstraintConfigurator.SIDE_AT_TARGET_KEY, PortConstraintConfigurator.NORTH_VALUE);
    options.set(PortConstraintConfigurator.SPHERE_OF_ACTION_KEY, PortConstraintConfigurator.SELECTED_NODES_VALUE);
    Selections.setSelected(g, t, true);
    dialog.doLayout(g);
    // only the end at the selected node is set by hand
    assertEquals(PortConstraint.create((byte) 1, false), g.getDataProvider(PortKeys.TARGET_PORT_KEY).get(st));
    assertEquals(PortConstraint.create((byte) 4, false), g.getDataProvider(PortKeys.SOURCE_PORT_KEY).get(st));
    assertEquals(PortConstraint.create((byte) 1, false), g.getDataProvider(PortKeys.TARGET_PORT_KEY).get(su));

    options.set(PortConstraintConfigurator.REMOVE_ALL_KEY, Boolean.TRUE);
    // Removing all constraints disables the scope option. The run then drops both providers
    // instead of leaving stale constraints.
    assertFalse(options.getOption(PortConstraintConfigurator.SPHERE_OF_ACTION_KEY).isEnabled());
    dialog.doLayout(g);
    assertNull(g.getDataProvider(PortKeys.SOURCE_PORT_KEY));
    assertNull(g.getDataProvider(PortKeys.TARGET_PORT_KEY));
  }
}
