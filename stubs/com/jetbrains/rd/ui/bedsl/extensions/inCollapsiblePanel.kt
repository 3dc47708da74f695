// Stand-in for the rd platform's UI description language: collapsible panels and visibility.
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.util.reactive.Property

class BeCollapsiblePanel(val title: String, content: BeControl, expanded: Boolean) : BeControl(listOf(content)) {
  val isExpanded = Property(expanded)
}

fun BeControl.inCollapsiblePanel(title: String, expanded: Boolean): BeCollapsiblePanel = BeCollapsiblePanel(title, this, expanded)

fun BeControl.setVisibility(visible: Boolean) = this.visible.set(if (visible) ControlVisibility.Visible else ControlVisibility.Hidden)
