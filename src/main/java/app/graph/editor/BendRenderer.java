package app.graph.editor;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/** A custom renderer for rendering the bends of an edge.
 */
public interface BendRenderer {

  /** Draws the bends of an edge described by a path.
   *  @param edgeView The
   *         {@link Event} from which the bends originate.
   *  @param settings The {@link RenderSettings} to draw with.
   *  @param path A GeneralPath instance describing the bends.
   *  @param g The <tt>Graphics2D</tt> object to use for rendering.
   *  @param fillMode A flag passed on by the caller.
   */
  void drawBend( Event edgeView, RenderSettings settings, GeneralPath path,
                 Graphics2D g, boolean fillMode );
  
}
