// Stand-in for the generated UI-automation protocol model of a tool window on a client: its side, title,
// whether its contents can be closed, and its state, which the client and the backend both set; the tool windows of a
// project on a client, by id.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.ProjectModel
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap

enum class BeToolWindowState { Hidden, Visible, Active }

enum class BeToolWindowPosition { Left, Right, Bottom, Top }

class BeToolWindowTitle(text: String) {
  val text = Property(text)
}

class BeToolWindow(
  val position: BeToolWindowPosition,
  title: String,
  val canCloseContents: Boolean = false,
  val sideTool: Boolean = false,
) {
  val title = BeToolWindowTitle(title)
  val state = OptProperty<BeToolWindowState>()
}

class BeToolWindowsModel {
  val toolWindows = ViewableMap<String, BeToolWindow>()
}

val ProjectModel.toolWindowsModel: BeToolWindowsModel get() = getOrCreateExtension(BeToolWindowsModel::class.java) { BeToolWindowsModel() }
