// Stand-in for the host platform's event of a popup or balloon: which one, and whether it closed with OK.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {
  private final Object window;
  private final boolean ok;

  public LightweightWindowEvent(JBPopup popup) {
    this(popup, false);
  }

  public LightweightWindowEvent(Balloon balloon) {
    this(balloon, false);
  }

  public LightweightWindowEvent(Balloon balloon, boolean ok) {
    this((Object)balloon, ok);
  }

  private LightweightWindowEvent(Object window, boolean ok) {
    this.window = window;
    this.ok = ok;
  }

  public Object getWindow() {
    return window;
  }

  public boolean isOk() {
    return ok;
  }
}
