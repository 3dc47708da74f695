// Stand-in for the host platform's builder of a popup that lets the user choose items.
package com.intellij.openapi.ui.popup;

import com.intellij.util.Consumer;
import java.awt.Font;
import java.util.Set;
import javax.swing.ListCellRenderer;

public interface IPopupChooserBuilder<T> {
  IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback);

  IPopupChooserBuilder<T> setItemsChosenCallback(Consumer<? super Set<T>> callback);

  IPopupChooserBuilder<T> setItemSelectedCallback(Consumer<? super T> callback);

  IPopupChooserBuilder<T> setSelectionMode(int selection);

  IPopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll);

  IPopupChooserBuilder<T> setFont(Font font);

  IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer);

  IPopupChooserBuilder<T> withHintUpdateSupply();

  IPopupChooserBuilder<T> setAccessibleName(String title);

  IPopupChooserBuilder<T> setVisibleRowCount(int visibleRowCount);

  IPopupChooserBuilder<T> setCancelOnOtherWindowOpen(boolean cancelOnWindow);

  IPopupChooserBuilder<T> setAutoPackHeightOnFiltering(boolean autoPackHeightOnFiltering);

  JBPopup createPopup();
}
