// Stand-in for the host platform's point relative to a component (or to the screen, when there is none).
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Point;
import javax.swing.SwingUtilities;

public class RelativePoint {
  private final Component component;
  private final Point point;

  public RelativePoint(Component component, Point point) {
    this.component = component;
    this.point = new Point(point);
  }

  public RelativePoint(Point screenPoint) {
    this(null, screenPoint);
  }

  public Component getComponent() {
    return component;
  }

  public Point getPoint() {
    return new Point(point);
  }

  public Component getOriginalComponent() {
    return component;
  }

  public Point getOriginalPoint() {
    return getPoint();
  }

  public Point getScreenPoint() {
    Point result = getPoint();
    if (component != null && component.isShowing()) SwingUtilities.convertPointToScreen(result, component);
    return result;
  }
}
