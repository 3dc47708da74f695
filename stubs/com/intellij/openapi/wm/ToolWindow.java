// Stand-in for the host platform's tool window: a side panel of a project frame with its contents.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerListener;

import javax.swing.*;
import java.awt.*;
import java.util.List;
import java.util.function.Supplier;

public interface ToolWindow {
  String getId();
  Disposable getDisposable();
  Project getProject();
  boolean isDisposed();
  JComponent getComponent();
  ContentManager getContentManager();
  ContentManager getContentManagerIfCreated();

  ToolWindowAnchor getAnchor();
  void setAnchor(ToolWindowAnchor anchor, Runnable runnable);
  boolean isSplitMode();
  void setSplitMode(boolean split, Runnable runnable);
  boolean canCloseContents();
  ActionCallback getReady(Object requestor);

  boolean isVisible();
  boolean isActive();
  void activate(Runnable runnable, boolean autoFocusContents, boolean forced);
  void show(Runnable runnable);
  void hide(Runnable runnable);
  void remove();

  boolean isAutoHide();
  void setAutoHide(boolean value);
  ToolWindowType getType();
  void setType(ToolWindowType type, Runnable runnable);

  Icon getIcon();
  void setIcon(Icon icon);
  String getTitle();
  void setTitle(String title);
  String getStripeTitle();
  Supplier<String> getStripeTitleProvider();
  void setStripeTitle(String title);
  void setStripeTitleProvider(Supplier<String> title);

  boolean isAvailable();
  void setAvailable(boolean value);
  void setAvailable(boolean value, Runnable runnable);

  void setContentUiType(ToolWindowContentUiType type, Runnable runnable);
  void setDefaultContentUiType(ToolWindowContentUiType type);
  ToolWindowContentUiType getContentUiType();
  void installWatcher(ContentManager contentManager);
  void addContentManagerListener(ContentManagerListener listener);
  void setDefaultState(ToolWindowAnchor anchor, ToolWindowType type, Rectangle floatingBounds);
  void setToHideOnEmptyContent(boolean hideOnEmpty);
  boolean isShowStripeButton();
  void setShowStripeButton(boolean value);
  void showContentPopup(java.awt.event.InputEvent inputEvent);
  void setTitleActions(List<? extends AnAction> actions);
}
