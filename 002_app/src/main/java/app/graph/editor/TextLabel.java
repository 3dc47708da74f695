package app.graph.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * The painters drawn on top of the views.
 */
public class TextLabel {
	static final List painters = new ArrayList();

	public static void add(Painter painter) {
		painters.add(painter);
	}

	public static void remove(Painter painter) {
		painters.remove(painter);
	}
}
