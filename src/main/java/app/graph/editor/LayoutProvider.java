/*
 * Supplies a LayoutResult to callers through a single accessor.
 */
package app.graph.editor;

public interface LayoutProvider {
	LayoutResult getResult();
}
