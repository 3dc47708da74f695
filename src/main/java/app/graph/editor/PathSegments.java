/*
 * A sequence of path segments that can be drawn into a GeneralPath, copied, reversed or read out
 * as coordinates.
 */
package app.graph.editor;

import java.awt.geom.GeneralPath;

public interface PathSegments {
   void appendTo(GeneralPath path);

   int getSegmentCount();

   int fillFloatCoords(float[] coords);

   int fillDoubleCoords(double[] coords);

   PathSegments copy();

   PathSegments reverse();
}
