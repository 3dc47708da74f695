package app.graph.editor;

/**
 * A graph as the editor shows it. Its edges' ends may belong to port groups (RouteBuilder.find).
 */
public class ViewState extends app.graph.Graph {
}
