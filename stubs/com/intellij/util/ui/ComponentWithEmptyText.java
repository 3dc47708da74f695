// Stand-in for the host platform's components that show a text while they are empty.
package com.intellij.util.ui;

public interface ComponentWithEmptyText {
  StatusText getEmptyText();
}
