// Stand-in for the host platform's settings pages and their optional abilities.
package com.intellij.openapi.options;

import java.awt.Component;
import javax.swing.JComponent;

public interface Configurable extends UnnamedConfigurable {
  com.intellij.openapi.extensions.ExtensionPointName<Configurable> APPLICATION_CONFIGURABLE =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.applicationConfigurable");

  String getDisplayName();

  interface NoScroll {
  }

  interface NoMargin {
  }

  interface VariableProjectAppLevel {
    boolean isProjectLevel();
  }

  interface ClassCastChecker {
    <T> boolean tryToCast(Class<T> type);
  }

  interface TopComponentController {
    void setLeftComponent(Component component);

    void showProgress(boolean start);

    default void showProject(boolean hasProject) {
    }
  }

  interface TopComponentProvider {
    default boolean isAvailable() {
      return true;
    }

    Component getCenterComponent(TopComponentController controller);
  }
}
