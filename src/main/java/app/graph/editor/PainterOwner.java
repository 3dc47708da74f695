package app.graph.editor;

/**
 * Owns the renderer its item painters paint with.
 */
class PainterOwner {
	/**
	 * One renderer per owner, created with it and never replaced.
	 */
	private final Renderer renderer = new Renderer();

	static Renderer renderer(PainterOwner owner) {
		return owner.renderer;
	}
}
