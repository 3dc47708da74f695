/*
 * Forwards the Paintable methods to a PaintableView: getPaintInfo and both paint overloads.
 * Instances are made through the package-private constructor that takes an AccessTag, which it
 * ignores.
 */
package app.graph.editor;

import java.awt.Graphics2D;

final class ViewDelegate implements Paintable {
   private final PaintableView owner;

   private ViewDelegate(PaintableView owner) {
      this.owner = owner;
   }

   public PaintInfo getPaintInfo() {
      return this.owner.getPaintInfo();
   }

   public void paint(Graphics2D graphics, Event edge) {
      this.owner.paint(graphics, edge);
   }

   public void paint(Graphics2D graphics, Debug node) {
      this.owner.paint(graphics, node);
   }

   // lets the owner reach the private constructor
   ViewDelegate(PaintableView owner, AccessTag accessTag) {
      this(owner);
   }
}
