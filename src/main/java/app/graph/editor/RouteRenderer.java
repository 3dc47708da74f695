/*
 * Paints the current edge's view, then the node's view over it; bounds come from getBoundingBox.
 */
package app.graph.editor;

import java.awt.Graphics2D;
import java.awt.Rectangle;

class RouteRenderer extends ViewState implements Painter {

  public void paint( Graphics2D g ){
    getEdgeView( getEdge()  ).paint( g );
    getNodeView( getNode() ).paint( g );
  }

  public Rectangle getBounds(){
    return getBoundingBox();
  }
  
}
