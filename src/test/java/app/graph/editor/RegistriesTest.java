package app.graph.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RegistriesTest {
	@Test
	void nodeRealizerConfigsAreFoundByTheirOldClassNamesAndApplied() {
		GenericNodeRealizerConfigs configs = ModelRegistry.getInstance();
		List<ModelRegistry> resized = new ArrayList<>();
		e4 labels = new e4() {
		};
		Map parts = configs.createMap();
		parts.put(e4.class, labels);
		parts.put(d8.class, (d8) resized::add);
		configs.register("round", parts);

		assertSame(labels, configs.lookup("round", e4.class));
		assertNull(configs.lookup("round", I.class));
		assertNull(configs.lookup("square", e4.class));

		ModelRegistry realizer = new ModelRegistry();
		configs.setConfig(realizer, "round");
		configs.setConfig(realizer, "round");
		assertEquals(List.of(realizer), resized);
		assertEquals(1, realizer.layoutCount);
		assertThrows(IllegalArgumentException.class, () -> configs.setConfig(realizer, "square"));
	}

	@Test
	void routerContextsNeedTheirCoreComponentsAndNotifyOnApply() {
		RouterRegistry registry = new RouterRegistry();
		Map components = registry.getDefaultComponents();
		List<BendRouter> activated = new ArrayList<>();
		components.put(e_.class, (e_) activated::add);
		registry.register("orthogonal", components);
		assertSame(components.get(Mk.class), registry.lookup("orthogonal", Mk.class));

		BendRouter router = new BendRouter();
		registry.apply(router, "orthogonal");
		registry.apply(router, "orthogonal");
		assertEquals(List.of(router), activated);
		assertEquals(1, router.contextChanges);

		Map incomplete = new HashMap();
		incomplete.put(Mk.class, components.get(Mk.class));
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
		registry.applyConfiguration(label, null);
		assertSame(label.getDefaultConfiguration(), label.configuration);
	}
}
