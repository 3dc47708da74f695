// Stand-in for the host platform's popup: something shown over an owner component until it is cancelled.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import java.awt.Component;
import org.jetbrains.annotations.NotNull;

public interface JBPopup extends Disposable {
  void show(@NotNull Component owner);

  void cancel();

  boolean isVisible();

  boolean isDisposed();
}
