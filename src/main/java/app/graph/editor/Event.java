package app.graph.editor;

import app.graph.Edge;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The view of an edge: its end ports, its route's handles (bends) and the target an edit sets.
 */
public class Event {
	private final Cache cache;
	private final Edge edge;
	final List bends = new ArrayList();
	/**
	 * Port points are offsets from the node centers, since paint adds them to each center.
	 */
	private final Point2D sourcePort = new Point2D.Double();
	private final Point2D targetPort = new Point2D.Double();
	private Object target;

	Event(Cache cache, Edge edge) {
		this.cache = cache;
		this.edge = edge;
	}

	public EdgeHandle addBend(double x, double y) {
		// Bends keep insertion order, and paint draws the route in that order.
		EdgeHandle bend = new EdgeHandle(edge, x, y);
		bends.add(bend);
		return bend;
	}

	public int getBendCount() {
		return bends.size();
	}

	public EdgeHandle getBend(int i) {
		return (EdgeHandle) bends.get(i);
	}

	List selectedBends() {
		List selected = new ArrayList();
		for (int i = 0; i < bends.size(); i++) {
			if (getBend(i).selected) {
				selected.add(bends.get(i));
			}
		}
		return selected;
	}

	public SelectionQueue getSelectionQueue() {
		// A new queue over the bends selected at this moment; later selection changes do not show
		// in it.
		return new SelectionQueue(selectedBends());
	}

	public Point2D getSourcePort() {
		// Returns the field itself, so a caller that changes the point moves the port.
		return sourcePort;
	}

	public Point2D getTargetPort() {
		return targetPort;
	}

	void setTarget(Object target) {
		this.target = target;
	}

	Object getValue() {
		return target;
	}

	/** Draws the route from the source node's center through the bends to the target's. */
	public void paint(Graphics2D g) {
		Debug source = cache.getData(edge.getSource());
		Debug end = cache.getData(edge.getTarget());
		GeneralPath path = new GeneralPath();
		// Center x is x + width / 2: for x 10, width 40 and port x 5 the path starts at x 35.
		path.moveTo(source.getX() + source.getWidth() / 2 + sourcePort.getX(), source.getY() + source.getHeight() / 2 + sourcePort.getY());
		for (int i = 0; i < bends.size(); i++) {
			path.lineTo(getBend(i).getX(), getBend(i).getY());
		}
		path.lineTo(end.getX() + end.getWidth() / 2 + targetPort.getX(), end.getY() + end.getHeight() / 2 + targetPort.getY());
		g.setColor(Color.black);
		g.draw(path);
	}

	// The labels of the edge.
	final List labels = new ArrayList();

	public void addLabel(EdgeLabel label) {
		labels.add(label);
	}

	public int labelCount() {
		return labels.size();
	}

	public EdgeLabel getLabel(int i) {
		return (EdgeLabel) labels.get(i);
	}
}
