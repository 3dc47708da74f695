package app.graph.editor;

import app.graph.Node;
import app.tree.view.NodeLayout;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The view of a node: a box given by its top-left corner and size, with its labels, groups, roots
 * and layout data. The static flags are always false.
 */
public class Debug {
	public static boolean DEBUG;
	public static boolean active;
	public static boolean enabled;
	public static boolean testMode;

	private final Node node;
	private double x;
	private double y;
	/**
	 * A new view is 30 by 30 at the origin until setBounds.
	 */
	private double width = 30;
	private double height = 30;
	final List labels = new ArrayList();
	final List groups = new ArrayList();
	final List roots = new ArrayList();
	private NodeLayout layout;
	NodeRealizer realizer;

	public Debug(Node node) {
		this.node = node;
	}

	public Node getNode() {
		return node;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	/**
	 * Width and height are not checked. A negative size is stored as given and makes contains
	 * always false.
	 */
	public void setBounds(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Edges count as inside: a box at x 0 with width 30 contains px 0 and px 30.
	 */
	public boolean contains(double px, double py) {
		return px >= x && py >= y && px <= x + width && py <= y + height;
	}

	public void paint(Graphics2D g) {
		Rectangle2D box = new Rectangle2D.Double(x, y, width, height);
		g.setColor(Color.white);
		g.fill(box);
		g.setColor(Color.black);
		g.draw(box);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public Object getGroup(int i) {
		return groups.get(i);
	}

	public int getRootCount() {
		return roots.size();
	}

	public Object getRoot(int i) {
		return roots.get(i);
	}

	public int getLabelCount() {
		return labels.size();
	}

	/** The first label's layout. */
	public LabelLayout getLabelLayout() {
		// Throws IndexOutOfBoundsException when there are no labels, so check getLabelCount first.
		return (LabelLayout) labels.get(0);
	}

	public void addLabel(LabelLayout label) {
		labels.add(label);
	}

	public NodeLayout getLayout() {
		return layout;
	}

	/** Stores the bounds in the view's layout data, creating it when missing. */
	public void setLayoutBounds(Rectangle2D bounds) {
		// Created lazily, so getLayout returns null until the first call.
		if (layout == null) {
			layout = new NodeLayout();
		}
		layout.setBounds(bounds);
	}

	public NodeRealizer getRealizer() {
		return realizer;
	}

	// Labels by index, as layout configurators walk them.
	public int labelCount() {
		return labels.size();
	}

	public LabelLayout getLabel(int i) {
		return (LabelLayout) labels.get(i);
	}
}
