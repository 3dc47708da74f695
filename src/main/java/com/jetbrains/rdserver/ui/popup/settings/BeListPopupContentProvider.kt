package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.util.Consumer
import com.intellij.util.Function
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree

/** The content of a chooser popup: a list, table or tree, and what happens when the client chooses in it. */
class BeListPopupContentProvider<T> private constructor(override val initialContent: JComponent) : BePopupContentProvider() {
  /**
   * The public constructors admit only a list, table or tree; the private one takes any component,
   * so all three share one initialContent.
   */
  constructor(list: JList<T>) : this(list as JComponent)
  constructor(table: JTable) : this(table as JComponent)
  constructor(tree: JTree) : this(tree as JComponent)

  /**
   * Callbacks and flags kept for the chooser; of the flags, only filterAlwaysVisible reaches the
   * popup settings here.
   */
  private var itemChosenCallback: Consumer<in T>? = null
  private var itemsChosenCallback: Consumer<in Set<T>>? = null
  private var itemChosenRunnable: Runnable? = null
  private var itemSelectedCallback: Consumer<in T>? = null
  private var namer: Function<in T, String?>? = null
  private var filterAlwaysVisible = false
  private var autoSelectIfEmpty = true
  private var shouldScrollToPreselectedValue = true
  private var closeOnEnter = true
  private var autoselectOnMove = true

  fun setItemChosenCallBack(callback: Consumer<in T>) { itemChosenCallback = callback }
  fun setItemsChosenCallBack(callback: Consumer<in Set<T>>) { itemsChosenCallback = callback }
  fun setItemChosenRunnable(runnable: Runnable) { itemChosenRunnable = runnable }
  fun setItemSelectedCallback(callback: Consumer<in T>?) { itemSelectedCallback = callback }
  fun setNamerForFiltering(namer: Function<in T, String?>?) { this.namer = namer }
  fun setFilterAlwaysVisible(state: Boolean) { filterAlwaysVisible = state }
  fun setAutoSelectIfEmpty(autoSelect: Boolean) { autoSelectIfEmpty = autoSelect }
  fun setShouldScrollToPreselectedValue(shouldScroll: Boolean) { shouldScrollToPreselectedValue = shouldScroll }
  fun setCloseOnEnter(closeOnEnter: Boolean) { this.closeOnEnter = closeOnEnter }
  fun setAutoselectOnMove(autoselect: Boolean) { autoselectOnMove = autoselect }
  /**
   * Sets the font on the content component itself; a null font is passed on as is.
   */
  fun setFont(font: Font?) { initialContent.font = font }

  /**
   * Overwrites speedSearchAlwaysShown, so a value set on the settings before this call is lost.
   */
  override fun modifySettings(settings: BePopupSettings) {
    settings.speedSearchAlwaysShown = filterAlwaysVisible
  }
}
