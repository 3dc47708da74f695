/*
 * Hands graph access and node and edge painting on to the wrapped GraphCanvas, so the canvas can
 * serve as a GraphPainter.
 */
package app.graph.editor;

import java.awt.Graphics2D;

final class GraphicsDelegate implements GraphPainter {

  private final GraphCanvas outer;
  
  GraphicsDelegate( GraphCanvas outer ){
    this.outer = outer;
  }
  
  public ViewGraph getGraph(){
    return outer.getGraph();
  }

  public void paintEdge( Graphics2D g, Event edge ){
    outer.paintEdge( g, edge );
  }
  
  public void paintNode( Graphics2D g, Debug node ){
    outer.paintNode( g, node );
  }
  
}
