// Stand-in for the host platform's splitter of two components.
package com.intellij.ui

import javax.swing.JComponent
import javax.swing.JSplitPane

open class JBSplitter(vertical: Boolean = false) : JSplitPane(if (vertical) VERTICAL_SPLIT else HORIZONTAL_SPLIT) {
  var firstComponent: JComponent?
    get() = leftComponent as? JComponent
    set(value) { leftComponent = value }
  var secondComponent: JComponent?
    get() = rightComponent as? JComponent
    set(value) { rightComponent = value }
}
