package app.graph.editor;

import java.awt.Graphics2D;

/**
 * Forwards every painter call to the enclosing canvas and keeps no state of its own.
 */
final class GraphicsDelegate implements GraphPainter {

  private final GraphCanvas outer;
  
  GraphicsDelegate( GraphCanvas outer ){
    this.outer = outer;
  }
  
  public ViewGraph getGraph(){
    return outer.getGraph();
  }

  public void paintNode( Graphics2D g, Event hti ){
    outer.paintNode( g, hti );
  }
  
  public void paintEdge( Graphics2D g, Debug tdi ){
    outer.paintEdge( g, tdi );
  }
  
}
