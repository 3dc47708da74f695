// Stand-in for the host platform's chooser popup builder: a list, table or tree whose items the user chooses,
// the options of its popup, and the popup it builds (the chooser in a scroll pane, the chosen items handed to
// the callbacks on Enter).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.ui.GenericListComponentUpdater;
import com.intellij.openapi.util.Computable;
import com.intellij.ui.ActiveComponent;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.Processor;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class PopupChooserBuilder<T> implements IPopupChooserBuilder<T> {
  private final JComponent chooser;
  private final List<KeyStroke> chooseKeys = new ArrayList<>();
  private final List<JBPopupListener> listeners = new ArrayList<>();
  private String title;
  private String adText;
  private String accessibleName;
  private Consumer<? super T> itemChosenCallback;
  private Consumer<? super Set<T>> itemsChosenCallback;
  private Consumer<? super T> itemSelectedCallback;
  private Runnable itemChosenRunnable;
  private Function<? super T, String> itemsNamer;
  private JComponent southComponent;
  private JComponent eastComponent;
  private Component settingButton;
  private ActiveComponent commandButton;
  private JBSplitter contentSplitter;
  private Processor<? super JBPopup> couldPin;
  private Computable<Boolean> cancelCallback;
  private Dimension minSize;
  private String dimensionServiceKey;
  private Component[] focusOwners = new Component[0];
  private GenericListComponentUpdater<T> backgroundUpdater;
  private boolean requestFocus = true;
  private boolean resizable;
  private boolean movable;
  private boolean useDimensionServiceForXYLocation;
  private boolean modalContext;
  private boolean cancelKeyEnabled = true;
  private boolean cancelOnClickOutside = true;
  private boolean cancelOnWindowDeactivation = true;
  private boolean cancelOnOtherWindowOpen;
  private boolean filterAlwaysVisible;
  private boolean autoSelectIfEmpty = true;
  private boolean closeOnEnter = true;
  private boolean mayBeParent;
  private boolean autoselectOnMouseMove = true;
  private boolean autoPackHeightOnFiltering = true;
  private int visibleRowCount = 15;
  private float alpha;

  public PopupChooserBuilder(JList<T> list) {
    chooser = list;
  }

  public PopupChooserBuilder(JTable table) {
    chooser = table;
  }

  public PopupChooserBuilder(JTree tree) {
    chooser = tree;
  }

  public PopupChooserBuilder<T> setTitle(String title) { this.title = title; return this; }

  @Override
  public IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback) { itemChosenCallback = callback; return this; }

  @Override
  public IPopupChooserBuilder<T> setItemsChosenCallback(Consumer<? super Set<T>> callback) { itemsChosenCallback = callback; return this; }

  public PopupChooserBuilder<T> setItemChosenCallback(Runnable runnable) { itemChosenRunnable = runnable; return this; }

  public PopupChooserBuilder<T> setSouthComponent(JComponent cmp) { southComponent = cmp; return this; }

  public PopupChooserBuilder<T> setEastComponent(JComponent cmp) { eastComponent = cmp; return this; }

  public PopupChooserBuilder<T> setCouldPin(Processor<? super JBPopup> callback) { couldPin = callback; return this; }

  public PopupChooserBuilder<T> setRequestFocus(boolean requestFocus) { this.requestFocus = requestFocus; return this; }

  public PopupChooserBuilder<T> setResizable(boolean forceResizable) { resizable = forceResizable; return this; }

  public PopupChooserBuilder<T> setMovable(boolean forceMovable) { movable = forceMovable; return this; }

  public PopupChooserBuilder<T> setDimensionServiceKey(String key) { dimensionServiceKey = key; return this; }

  public PopupChooserBuilder<T> setUseDimensionServiceForXYLocation(boolean use) { useDimensionServiceForXYLocation = use; return this; }

  public PopupChooserBuilder<T> setCommandButton(ActiveComponent commandButton) { this.commandButton = commandButton; return this; }

  public PopupChooserBuilder<T> setModalContext(boolean modalContext) { this.modalContext = modalContext; return this; }

  public PopupChooserBuilder<T> setMinSize(Dimension dimension) { minSize = dimension; return this; }

  public PopupChooserBuilder<T> registerKeyboardAction(KeyStroke keyStroke, ActionListener actionListener) {
    chooser.registerKeyboardAction(actionListener, keyStroke, JComponent.WHEN_FOCUSED);
    return this;
  }

  public PopupChooserBuilder<T> setCancelKeyEnabled(boolean enabled) { cancelKeyEnabled = enabled; return this; }

  public PopupChooserBuilder<T> setCancelCallback(Computable<Boolean> callback) { cancelCallback = callback; return this; }

  public PopupChooserBuilder<T> setCancelOnClickOutside(boolean cancelOnClickOutside) { this.cancelOnClickOutside = cancelOnClickOutside; return this; }

  public PopupChooserBuilder<T> setSettingButton(Component button) { settingButton = button; return this; }

  public PopupChooserBuilder<T> addListener(JBPopupListener listener) { listeners.add(listener); return this; }

  /**
   * No filtering happens in this stub. The namer is only stored, whereas the platform filters the
   * items by it as the user types.
   */
  public PopupChooserBuilder<T> setFilteringEnabled(Function<Object, String> namer) { itemsNamer = namer::fun; return this; }

  public PopupChooserBuilder<T> setNamerForFiltering(Function<? super T, String> namer) { itemsNamer = namer; return this; }

  public PopupChooserBuilder<T> setFilterAlwaysVisible(boolean state) { filterAlwaysVisible = state; return this; }

  public PopupChooserBuilder<T> setAutoSelectIfEmpty(boolean autoSelect) { autoSelectIfEmpty = autoSelect; return this; }

  @Override
  public IPopupChooserBuilder<T> setSelectionMode(int selection) {
    if (chooser instanceof JList<?> list) list.setSelectionMode(selection);
    if (chooser instanceof JTable table) table.setSelectionMode(selection);
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public IPopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll) {
    if (chooser instanceof JList<?> list) ((JList<T>)list).setSelectedValue(preselection, shouldScroll);
    return this;
  }

  @Override
  public IPopupChooserBuilder<T> setItemSelectedCallback(Consumer<? super T> c) { itemSelectedCallback = c; return this; }

  @Override
  public IPopupChooserBuilder<T> setFont(Font f) { chooser.setFont(f); return this; }

  @Override
  @SuppressWarnings("unchecked")
  public IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
    if (chooser instanceof JList<?> list) ((JList<T>)list).setCellRenderer(renderer);
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public IPopupChooserBuilder<T> withHintUpdateSupply() {
    if (chooser instanceof JList<?> list) {
      backgroundUpdater = data -> {
        DefaultListModel<T> model = new DefaultListModel<>();
        model.addAll(data);
        ((JList<T>)list).setModel(model);
      };
    }
    return this;
  }

  public GenericListComponentUpdater<T> getBackgroundUpdater() { return backgroundUpdater; }

  public PopupChooserBuilder<T> addAdditionalChooseKeystroke(KeyStroke keyStroke) { chooseKeys.add(keyStroke); return this; }

  public PopupChooserBuilder<T> setContentSplitter(JBSplitter splitter) { contentSplitter = splitter; return this; }

  public PopupChooserBuilder<T> setAdText(String ad) { adText = ad; return this; }

  public PopupChooserBuilder<T> setAdText(String ad, int alignment) { return setAdText(ad); }

  @Override
  public IPopupChooserBuilder<T> setAccessibleName(String title) { accessibleName = title; return this; }

  public int getVisibleRowCount() { return visibleRowCount; }

  @Override
  public IPopupChooserBuilder<T> setVisibleRowCount(int visibleRowCount) {
    this.visibleRowCount = visibleRowCount;
    if (chooser instanceof JList<?> list) list.setVisibleRowCount(visibleRowCount);
    return this;
  }

  public PopupChooserBuilder<T> setCloseOnEnter(boolean closeOnEnter) { this.closeOnEnter = closeOnEnter; return this; }

  public PopupChooserBuilder<T> setFocusOwners(Component[] focusOwners) { this.focusOwners = focusOwners; return this; }

  public Function<? super T, String> getItemsNamer() { return itemsNamer; }

  public JScrollPane getScrollPane() { return new JBScrollPane(chooser); }

  public JComponent getChooserComponent() { return chooser; }

  public PopupChooserBuilder<T> setAlpha(float alpha) { this.alpha = alpha; return this; }

  public PopupChooserBuilder<T> setMayBeParent(boolean mayBeParent) { this.mayBeParent = mayBeParent; return this; }

  public JComponent getPreferableFocusComponent() { return chooser; }

  protected void addCenterComponentToContentPane(JPanel contentPane, JComponent component) {
    contentPane.add(component, BorderLayout.CENTER);
  }

  public PopupChooserBuilder<T> setAutoselectOnMouseMove(boolean doAutoSelect) { autoselectOnMouseMove = doAutoSelect; return this; }

  public boolean isAutoselectOnMouseMove() { return autoselectOnMouseMove; }

  public PopupChooserBuilder<T> setCancelOnWindowDeactivation(boolean cancelOnWindowDeactivation) {
    this.cancelOnWindowDeactivation = cancelOnWindowDeactivation;
    return this;
  }

  @Override
  public IPopupChooserBuilder<T> setCancelOnOtherWindowOpen(boolean cancelOnWindow) { cancelOnOtherWindowOpen = cancelOnWindow; return this; }

  @Override
  public IPopupChooserBuilder<T> setAutoPackHeightOnFiltering(boolean autoPackHeightOnFiltering) {
    this.autoPackHeightOnFiltering = autoPackHeightOnFiltering;
    return this;
  }

  public boolean isAutoPackHeightOnFiltering() { return autoPackHeightOnFiltering; }

  /** The chooser in a scroll pane (with the south and east components); Enter chooses the selected items. */
  @Override
  @SuppressWarnings("unchecked")
  public JBPopup createPopup() {
    // Only the title, focus request, minimum size, listeners, choose keys, close-on-Enter, item
    // callbacks and south and east components take effect here. The other options are stored but
    // not applied, unlike the platform; these include resizing, cancel rules, ad text and
    // dimension key.
    JPanel contentPane = new JPanel(new BorderLayout());
    addCenterComponentToContentPane(contentPane, getScrollPane());
    if (southComponent != null) contentPane.add(southComponent, BorderLayout.SOUTH);
    if (eastComponent != null) contentPane.add(eastComponent, BorderLayout.EAST);
    AbstractPopup popup = new AbstractPopup();
    popup.setContent(contentPane);
    if (title != null) popup.setCaption(title);
    popup.setRequestFocus(requestFocus);
    popup.setMinimumSize(minSize);
    listeners.forEach(popup::addListener);
    List<KeyStroke> keys = new ArrayList<>(chooseKeys);
    keys.add(KeyStroke.getKeyStroke("ENTER"));
    // Only keystrokes choose in this stub; the platform also chooses on a mouse click.
    for (KeyStroke key : keys) {
      chooser.registerKeyboardAction(new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Only a list yields chosen items. For a table or tree the set is empty and the
          // single-item callback never runs, whereas the platform reads their selection too.
          List<T> chosen = chooser instanceof JList<?> list ? ((JList<T>)list).getSelectedValuesList() : List.of();
          if (itemChosenRunnable != null) itemChosenRunnable.run();
          if (itemChosenCallback != null && !chosen.isEmpty()) itemChosenCallback.consume(chosen.get(0));
          if (itemsChosenCallback != null) itemsChosenCallback.consume(new LinkedHashSet<>(chosen));
          if (closeOnEnter) popup.closeOk(null);
        }
      }, key, JComponent.WHEN_FOCUSED);
    }
    if (chooser instanceof JList<?> list && itemSelectedCallback != null) {
      list.addListSelectionListener(e -> itemSelectedCallback.consume((T)list.getSelectedValue()));
    }
    return popup;
  }
}
