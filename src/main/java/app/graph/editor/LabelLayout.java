package app.graph.editor;

/**
 * The layout of one label: its box (corner and size), the base size of its text, the content it
 * may fit to (fitMode 1 width, 2 height, 3 both), its placement and position, and the extra room
 * it takes beside its node.
 */
public class LabelLayout implements SizedItem {
	/**
	 * Starts true; Label.invalidate sets it again.
	 */
	boolean sizeInvalid = true;
	double baseWidth;
	double baseHeight;
	byte fitMode;
	Debug content;
	private double x;
	private double y;
	private double width;
	private double height;
	private byte placement;
	private boolean wrapText;
	private boolean autoFit;
	boolean visible = true;
	int positionCode;
	double extraWidth;
	double extraHeight;
	SizeRule sizeRule = new SizeUpdater();

	public LabelLayout(double baseWidth, double baseHeight) {
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
		// Field initializers run before this body, so the first sizing uses the default
		// SizeUpdater rule.
		recalculate();
	}

	public Debug getContent() {
		return content;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	/**
	 * Only the size changes; the corner x, y stays where it is.
	 */
	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public byte getPlacement() {
		return placement;
	}

	public void setPlacement(byte placement) {
		this.placement = placement;
	}

	/** Sizes the layout again with its size rule. */
	public void recalculate() {
		sizeRule.updateSize(this, null);
	}

	public boolean isWrapText() {
		return wrapText;
	}

	public void setWrapText(boolean wrapText) {
		this.wrapText = wrapText;
	}

	public boolean isAutoFit() {
		return autoFit;
	}

	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

	public double getExtraWidth() {
		return extraWidth;
	}

	public double getExtraHeight() {
		return extraHeight;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getPositionCode() {
		return positionCode;
	}

	public LabelLayout getBox() {
		// The layout is its own box, so this returns itself.
		return this;
	}

	/** With inclusive, points on the border count as inside. */
	public boolean contains(double px, double py, boolean inclusive) {
		// Example: a box at 0,0 of size 10 by 5 holds the point 10,5 only when inclusive is true.
		return inclusive ? px >= x && py >= y && px <= x + width && py <= y + height
				: px > x && py > y && px < x + width && py < y + height;
	}

	// The model that places the label, and its parameter.
	private app.core.NodeLabelModel labelModel;
	private Object labelModelParameter;

	public app.core.NodeLabelModel getLabelModel() {
		return labelModel;
	}

	public Object getLabelModelParameter() {
		return labelModelParameter;
	}

	public void setLabelModel(app.core.NodeLabelModel model, Object parameter) {
		labelModel = model;
		labelModelParameter = parameter;
	}
}
