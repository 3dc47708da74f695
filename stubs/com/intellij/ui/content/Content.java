// Stand-in for the host platform's content (a tab) of a tool window.
package com.intellij.ui.content;

import javax.swing.*;

public interface Content {
  JComponent getComponent();
  String getDisplayName();
}
