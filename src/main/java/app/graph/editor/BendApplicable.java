package app.graph.editor;

/** A Painter that receives the path information of an edge's route.
 */
public interface BendApplicable extends Painter {

  /** Passes the route description of an edge to this object.
   *  @param pathInfo A {@link PathInfo} which describes the route
   *         of the edge.
   */
  void applyTo( PathInfo pathInfo );
  
}
