package app.graph.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.geom.PointMath;
import app.graph.Edge;
import app.graph.Node;
import app.tree.view.NodeBounds;
import app.tree.view.LabeledNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RegistriesTest {
	@Test
	void nodeRealizerConfigsAreFoundByTheirOldClassNamesAndLayTheNodeOutWhenSet() {
		GenericNodeRealizerConfigs configs = ModelRegistry.getInstance();
		List<ModelRegistry> resized = new ArrayList<>();
		RealizerLabelModelSource labels = new RealizerLabelModelSource() {
		};
		Map parts = configs.createMap();
		parts.put(RealizerLabelModelSource.class, labels);
		parts.put(RealizerResizePolicy.class, (RealizerResizePolicy) r -> {
			resized.add(r);
			r.setBounds(5, 5, 10, 20);
		});
		parts.put(RealizerLayoutPolicy.class, new NodeBounds(true));
		configs.register("round", parts);

		assertSame(labels, configs.lookup("round", RealizerLabelModelSource.class));
		// An unregistered part type or an unknown name yields null rather than an exception.
		assertNull(configs.lookup("round", RealizerLabelPlacer.class));
		assertNull(configs.lookup("square", RealizerLabelModelSource.class));

		LabeledNode node = new LabeledNode(new Cache().createNode());
		node.addLabel(new LabelLayout(30, 10));
		ModelRegistry realizer = new ModelRegistry(node);
		configs.setConfig(realizer, "round");
		configs.setConfig(realizer, "round");
		// Setting the same configuration twice runs the resize policy only once.
		assertEquals(List.of(realizer), resized);
		// resized to 10x20, then grown to the label's width by the layout policy
		assertEquals(30, node.getWidth());
		assertEquals(20, node.getHeight());
		// Setting an unregistered name throws instead of keeping the old configuration.
		assertThrows(IllegalArgumentException.class, () -> configs.setConfig(realizer, "square"));
	}

	@Test
	void routerContextsNeedTheirCoreComponentsAndRouteTheEdgesOnApply() {
		RouterRegistry registry = RouterRegistry.getInstance();
		registry.register("straight", registry.getDefaultComponents());
		Map components = registry.getDefaultComponents();
		List<BendRouter> activated = new ArrayList<>();
		components.put(RoutingContextListener.class, (RoutingContextListener) activated::add);
		// One corner at the target's x and the source's y. Centers (15,15) and (115,115) give
		// (115,15).
		components.put(PathCalculator.class, (PathCalculator) (g, e) -> List.of(new PointMath(g.getCenter(e.target()).x, g.getCenter(e.source()).y)));
		registry.register("orthogonal", components);
		assertSame(components.get(PathCalculator.class), registry.lookup("orthogonal", PathCalculator.class));

		Cache graph = new Cache();
		Node source = graph.createNode();
		Node target = graph.createNode();
		graph.getData(target).setBounds(100, 100, 30, 30);
		Edge edge = graph.createEdge(source, target);
		graph.getEdgeView(edge).addBend(50, 50);
		BendRouter router = new BendRouter(graph);
		registry.apply(router, "orthogonal");
		registry.apply(router, "orthogonal");
		// Applying the same context twice notifies the listener once.
		assertEquals(List.of(router), activated);
		// The computed path replaces the hand-made bend at (50,50).
		assertEquals(List.of(new PointMath(115, 15)), graph.getPath(edge));
		registry.apply(router, "straight");
		// The default components leave the edge with no bends at all.
		assertEquals(List.of(), graph.getPath(edge));

		Map incomplete = new HashMap();
		incomplete.put(PathCalculator.class, components.get(PathCalculator.class));
		// A map holding only a path calculator lacks the core components and is refused. The
		// failed name is therefore not registered, so applying it also throws.
		assertThrows(IllegalArgumentException.class, () -> registry.register("broken", incomplete));
		assertThrows(IllegalArgumentException.class, () -> registry.apply(router, "broken"));
	}

	@Test
	void labelConfigurationsAreAppliedAndTheirPartsFoundByOldClassNames() {
		ConfigRegistry registry = new ConfigRegistry(new HashMap());
		hZ part = new hZ() {
		};
		Map values = new HashMap();
		values.put(hZ.class, part);
		registry.register("boxed", values);
		assertSame(part, registry.getValue("boxed", hZ.class));
		assertNull(registry.getValue("boxed", JQ.class));

		Label label = new Label(new LabelLayout(10, 5));
		label.invalidate();
		registry.applyConfiguration(label, "boxed");
		assertEquals("boxed", label.configuration.name);
		assertThrows(IllegalArgumentException.class, () -> registry.applyConfiguration(label, "plain"));
		// Null restores the label's default configuration instead of throwing.
		registry.applyConfiguration(label, null);
		assertSame(label.getDefaultConfiguration(), label.configuration);
	}
}
