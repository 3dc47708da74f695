// Stand-in for the host platform's tracker of where a balloon points: a component and a point it recalculates.
package com.intellij.util.ui;

import com.intellij.ui.awt.RelativePoint;
import java.awt.Component;

public abstract class PositionTracker<T> {
  private final Component component;

  protected PositionTracker(Component component) {
    this.component = component;
  }

  public final Component getComponent() {
    return component;
  }

  public abstract RelativePoint recalculateLocation(T object);

  public static class Static<T> extends PositionTracker<T> {
    private final RelativePoint point;

    public Static(RelativePoint point) {
      super(point.getComponent());
      this.point = point;
    }

    @Override
    public RelativePoint recalculateLocation(T object) {
      return point;
    }
  }
}
