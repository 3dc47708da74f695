package app.graph.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import a.geom.Anchor;
import app.graph.Edge;
import app.graph.EdgeSideMap;
import app.graph.Node;
import app.layout.Side;
import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JPanel;
import org.junit.jupiter.api.Test;

class EditingTest {
	@Test
	void modeControllerKeepsTheModeStackOnTheCurrentView() {
		View first = new View(new Cache());
		View second = new View(new Cache());
		RenderContext context = new RenderContext(first);
		ModeController controller = new ModeController(context);
		Mode edit = new Mode();
		Mode drag = new Mode();

		controller.resetMode(edit);
		assertEquals(List.of(edit), first.modes);
		assertSame(first, edit.activeView);

		controller.pushMode(drag);
		// Only the top mode sits on the view; popping puts the mode below it back.
		assertEquals(List.of(drag), first.modes);
		assertTrue(drag.pushed);
		controller.popMode();
		assertEquals(List.of(edit), first.modes);

		// Changing the context's current view moves the active mode off the old view and onto the
		// new one.
		context.setCurrentView(second);
		assertTrue(first.modes.isEmpty());
		assertEquals(List.of(edit), second.modes);

		View third = new View(new Cache());
		controller.setRenderContext(new RenderContext(third));
		// Once the controller follows a new context, view changes on the old context move nothing;
		// the mode stays on the new context's view.
		context.setCurrentView(first);
		assertTrue(first.modes.isEmpty() && second.modes.isEmpty());
		assertEquals(List.of(edit), third.modes);
	}

	@Test
	void routedArrowEdgeShowsArrowsForTheOnlySelectedHandleAndStoresItsSides() {
		Cache cache = new Cache();
		Node source = cache.createNode();
		Node target = cache.createNode();
		cache.getData(target).setBounds(200, 0, 30, 30);
		Edge edge = cache.createEdge(source, target);
		cache.getEdgeView(edge).addBend(60, 0).setSelected(true);
		EdgeSideMap sources = new EdgeSideMap();
		EdgeSideMap targets = new EdgeSideMap();
		View view = new View(cache);
		RoutedArrowEdge mode = new RoutedArrowEdge(new RenderContext(view), sources, targets);

		// With exactly one selected bend handle, route paints arrows. updateRoute clears them and
		// stores the chosen sides in the maps given to the mode.
		mode.route(0, 0, 10, 10);
		assertTrue(paintsArrow(view));
		mode.updateRoute(0, 0, 10, 10);
		assertFalse(paintsArrow(view));
		assertEquals(Side.of((byte) 4), sources.get(edge));
		assertEquals(Side.of((byte) 8), targets.get(edge));

		// A second selected handle means there is no single handle, so no arrows are painted.
		cache.getEdgeView(edge).addBend(100, 0).setSelected(true);
		mode.route(0, 0, 10, 10);
		assertFalse(paintsArrow(view));
	}

	// Whether the view's component shows an arrow (green) when painted.
	private static boolean paintsArrow(View view) {
		// Sizing the component to the image makes the painted area cover the whole 100x100 buffer.
		view.getComponent().setSize(100, 100);
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		view.getComponent().paint(image.getGraphics());
		// The match is on exact RGB, so blended edge pixels never count. One pure green pixel is
		// enough.
		return Arrays.stream(image.getRGB(0, 0, 100, 100, null, 0, 100)).anyMatch(rgb -> rgb == Color.green.getRGB());
	}

	@Test
	void releasingTheArmingKeyAfterAModifiedClickDisarmsTheTracker() {
		JPanel c = new JPanel();
		KeyMouseTracker tracker = new KeyMouseTracker(c, InputEvent.SHIFT_MASK);
		tracker.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 90, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
		tracker.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 100, InputEvent.SHIFT_DOWN_MASK, 5, 5, 1, false));
		tracker.mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 110, InputEvent.SHIFT_DOWN_MASK, 5, 5, 1, false));
		// The tracker's own key listener on the component gets the key-up. The empty listener list
		// afterwards shows it removed itself on disarming.
		c.getKeyListeners()[0].keyReleased(new KeyEvent(c, KeyEvent.KEY_RELEASED, 120, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
		assertFalse(KeyMouseTracker.isActive(tracker));
		assertEquals(0, c.getKeyListeners().length);
	}

	@Test
	void zoomAnimationEndsAtTheTargetAndReportsTheEndOnce() {
		View view = new View(new Cache());
		List<String> finished = new ArrayList<>();
		ZoomAnimation animation = new ZoomAnimation(view, 4, new Anchor(100, 50), 300, () -> finished.add("end"));
		animation.prepare();
		animation.applyProgress(0.5);
		assertEquals(2, view.getZoom(), 1e-9);
		animation.applyProgress(1);
		assertEquals(4, view.getZoom(), 1e-9);
		assertEquals(100, view.getCenter().getX(), 1e-9);
		assertEquals(50, view.getCenter().getY(), 1e-9);
		// applyProgress never reports the end, even at progress 1. Only onFinish runs the
		// callback.
		assertTrue(finished.isEmpty());
		animation.onFinish();
		assertEquals(List.of("end"), finished);
	}

	@Test
	void clickReplayerReplaysARecordedClickOnTheFirstEnabledHandler() {
		List<String> replayed = new ArrayList<>();
		class Handler extends Item implements ClickHandler {
			Handler(Item parent) {
				super(parent);
			}

			public void mousePressed(MouseEvent e) {
				replayed.add("press");
			}

			public void mouseDragged(MouseEvent e) {
				replayed.add("drag");
			}

			public void mouseReleased(MouseEvent e) {
				replayed.add("release");
			}

			public void mouseClicked(MouseEvent e) {
				replayed.add("click");
			}
		}
		List<Boolean> listenerStates = new ArrayList<>();
		InteractionListener listener = new InteractionListener() {
			public void setEnabled(boolean enabled) {
				listenerStates.add(enabled);
			}

			public void reset() {
			}
		};
		Item item = new Item(new Handler(null));
		ClickSequence click = new ClickSequence(item, new SelectionModel());
		JPanel c = new JPanel();
		click.press = new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 100, 0, 1, 1, 1, false);
		click.drag = new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 90, 0, 1, 1, 1, false);
		click.release = new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 120, 0, 1, 1, 1, false);
		click.click = new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 130, 0, 1, 1, 1, false);
		ClickReplayer replayer = new ClickReplayer();
		replayer.attach(new View(new Cache()), listener, null);

		CanvasEvent event = new CanvasEvent(506, 1, click);
		assertTrue(replayer.accepts(event));
		// The same recorded click with another event id is refused.
		assertFalse(replayer.accepts(new CanvasEvent(500, 1, click)));
		replayer.handleEvent(event);
		// The recorded drag is not replayed. Press, release and click arrive in that order.
		assertEquals(List.of("press", "release", "click"), replayed);
		// The interaction listener is disabled for the replay and enabled again afterwards.
		assertEquals(List.of(false, true), listenerStates);
	}
}
