package app.graph.editor;

/**
 * A named set of routing components, one per component interface.
 */
class RoutingContext {
	/**
	 * The name is set once. Every component field starts null until register fills it.
	 */
	final String name;
	J5 j5Component;
	Qb qbComponent;
	a1 a1Component;
	hY hYComponent;
	q qComponent;
	PathCalculator pathCalculator;
	eS eSComponent;
	bw bwComponent;
	dY dYComponent;
	BendRenderer bendRenderer;
	BendHandler bendHandler;
	Jm jmComponent;
	b5 b5Component;
	RoutingContextListener activationListener;
	ZT zTComponent;
	et etComponent;

	RoutingContext(String name) {
		this.name = name;
	}
}
