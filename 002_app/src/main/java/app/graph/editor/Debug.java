package app.graph.editor;

/**
 * Holds flags that are always false.
 */
public class Debug {
	public static boolean DEBUG;
	public static boolean active;
	public static boolean enabled;
	public static boolean testMode;
}
