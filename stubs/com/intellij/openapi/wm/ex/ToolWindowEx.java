// Stand-in for the host platform's tool window as the platform itself sees it: decorator, decoration, sizes.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowType;
import com.intellij.openapi.wm.impl.InternalDecorator;
import com.intellij.util.ui.StatusText;

import javax.swing.*;
import java.util.List;

public interface ToolWindowEx extends ToolWindow {
  InternalDecorator getDecorator();
  ToolWindowDecoration getDecoration();
  StatusText getEmptyText();
  ToolWindowType getInternalType();
  void stretchWidth(int value);
  void stretchHeight(int value);
  void setAdditionalGearActions(ActionGroup additionalGearActions);
  void setTabActions(AnAction... actions);
  void setTabDoubleClickActions(List<? extends AnAction> actions);

  final class ToolWindowDecoration {
    private final Icon icon;
    private final ActionGroup actionGroup;

    public ToolWindowDecoration(Icon icon, ActionGroup actionGroup) {
      this.icon = icon;
      this.actionGroup = actionGroup;
    }

    public Icon getIcon() { return icon; }

    public ActionGroup getActionGroup() { return actionGroup; }
  }
}
