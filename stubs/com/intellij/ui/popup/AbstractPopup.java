// Stand-in for the host platform's Swing popup: a content component shown over an owner (at a point on the
// screen when one is given), with its options, and its listeners told when it is shown and when it closes.
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.ui.popup.PopupShowOptions;
import com.intellij.openapi.ui.popup.PopupShowOptionsBuilder;
import com.intellij.openapi.ui.popup.StackingPopupDispatcher;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.ui.CaptionPanel;
import com.intellij.ui.TitlePanel;
import com.intellij.ui.awt.RelativePoint;
import java.awt.Component;
import org.jetbrains.annotations.NotNull;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class AbstractPopup implements JBPopup {
  private final List<JBPopupListener> listeners = new CopyOnWriteArrayList<>();
  private JComponent content = new JPanel();
  private Project project;
  private String caption;
  private String adText;
  private String speedSearchEmptyText;
  private Runnable finalRunnable;
  private Dimension minimumSize;
  private Dimension size;
  private Point location;
  private Component owner;
  private boolean showHints;
  private boolean requestFocus = true;
  private boolean modalContext;
  private boolean speedSearchAlwaysShown;
  private boolean cancelOnClickOutside = true;
  private boolean visible;
  private boolean disposed;
  private boolean ok;

  public void setContent(JComponent content) { this.content = content; }

  public void setProject(Project project) { this.project = project; }

  public Project getProject() { return project; }

  public void addListener(JBPopupListener listener) { listeners.add(listener); }

  public void removeListener(JBPopupListener listener) { listeners.remove(listener); }

  public void setShowHints(boolean show) { showHints = show; }

  public void setAdText(String s, int alignment) { adText = s; }

  public CaptionPanel getTitle() {
    TitlePanel title = new TitlePanel(null, null);
    title.setText(caption);
    return title;
  }

  public void setCaption(String title) { caption = title; }

  public boolean isModalContext() { return modalContext; }

  public void setFinalRunnable(Runnable finalRunnable) { this.finalRunnable = finalRunnable; }

  public void setRequestFocus(boolean requestFocus) { this.requestFocus = requestFocus; }

  public void setMinimumSize(Dimension size) { minimumSize = size; }

  public void setSpeedSearchAlwaysShown() { speedSearchAlwaysShown = true; }

  public void setSpeedSearchEmptyText(String text) { speedSearchEmptyText = text; }

  @Override
  public boolean isVisible() { return visible; }

  public boolean isPersistent() { return !cancelOnClickOutside; }

  public void showInCenterOf(Component component) {
    show(new RelativePoint(component, new Point(component.getWidth() / 2, component.getHeight() / 2)));
  }

  public void showUnderneathOf(Component component) { showUnderneathOf(component, true); }

  public void showUnderneathOf(Component component, boolean useAlignment) {
    show(new RelativePoint(component, new Point(0, component.getHeight())));
  }

  public void show(RelativePoint point) {
    location = point.getScreenPoint();
    show(point.getComponent());
  }

  public void showInBestPositionFor(DataContext dataContext) { show(JBPopupFactory.getInstance().guessBestPopupLocation(dataContext)); }

  public void showInBestPositionFor(Editor editor) { show(editor.getContentComponent()); }

  public void showInScreenCoordinates(Component owner, Point point) {
    location = new Point(point);
    show(owner);
  }

  public void showInFocusCenter() { show(WindowManager.getInstance().getFocusedComponent(project)); }

  protected void showImpl(PopupShowOptionsBuilder showOptions) {
    PopupShowOptions options = showOptions.build();
    location = new Point(options.getScreenX(), options.getScreenY());
    show(options.getOwner());
  }

  public void showCenteredInCurrentWindow(Project project) { show(getCurrentWindow(project)); }

  @Override
  public void show(@NotNull Component owner) {
    // Unlike the platform, no window is made: this only records the owner, tells listeners and
    // marks the popup visible.
    if (!canShow()) return;
    this.owner = owner;
    beforeShow();
    for (JBPopupListener listener : listeners) listener.beforeShown(new LightweightWindowEvent(this));
    if (size == null) size = content.getPreferredSize();
    visible = true;
    StackingPopupDispatcher.getInstance().onPopupShown(this);
  }

  /** Called before the popup is shown; subclasses prepare their content here. */
  protected void beforeShow() {
  }

  public boolean canShow() { return !visible && !disposed; }

  public static Window getCurrentWindow(Project project) {
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
  }

  public JComponent getComponent() { return getContent(); }

  public JComponent getContent() { return content; }

  public void setSize(Dimension size) { this.size = size == null ? null : new Dimension(size); }

  public Dimension getSize() { return size == null ? null : new Dimension(size); }

  public void pack(boolean width, boolean height) {
    Dimension preferred = getContent().getPreferredSize();
    Dimension current = size == null ? preferred : size;
    size = new Dimension(width ? preferred.width : current.width, height ? preferred.height : current.height);
  }

  public void moveToFitScreen() {
    if (location == null || size == null || GraphicsEnvironment.isHeadless()) return;
    Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    location.x = Math.max(screen.x, Math.min(location.x, screen.x + screen.width - size.width));
    location.y = Math.max(screen.y, Math.min(location.y, screen.y + screen.height - size.height));
  }

  public Point getBestPositionFor(DataContext dataContext) {
    return JBPopupFactory.getInstance().guessBestPopupLocation(dataContext).getScreenPoint();
  }

  public void setOk(boolean ok) { this.ok = ok; }

  public void closeOk(InputEvent e) {
    setOk(true);
    cancel(e);
  }

  @Override
  public void cancel() { cancel(null); }

  /**
   * The platform disposes a popup on cancel; this only hides it, so it can be shown again.
   */
  public void cancel(InputEvent e) {
    if (!visible) return;
    visible = false;
    StackingPopupDispatcher.getInstance().onPopupHidden(this);
    for (JBPopupListener listener : listeners) listener.onClosed(new LightweightWindowEvent(this));
    if (finalRunnable != null) finalRunnable.run();
  }

  public boolean isFocused() { return visible && getContent().isFocusOwner(); }

  /** Popups here are Swing components, never native windows. */
  public boolean isNativePopup() { return false; }

  @Override
  public void dispose() {
    if (disposed) return;
    cancel(null);
    disposed = true;
  }

  @Override
  public boolean isDisposed() { return disposed; }
}
