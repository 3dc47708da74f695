/*
 * Gives each thread its own Buffer, created lazily on that thread's first get.
 */
package app.graph.editor;

class PerThreadStorage extends ThreadLocal {

	PerThreadStorage() {
	}

	public Object initialValue() {
		return new Buffer();
	}
}
