// Stand-in for the generated protocol models of status-bar widgets: a widget signals each update of its
// presentation, which carries either a text or an icon; the status bar of a project on a client has its widgets by id.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

class PredefinedWidgetModel(val id: String, val presentation: WidgetPresentationModel) {
  val updated = Signal<Unit>()
}

abstract class WidgetPresentationModel

class TextWidgetPresentationModel : WidgetPresentationModel() {
  val text = Property("")
}

class IconWidgetPresentationModel : WidgetPresentationModel() {
  val icon = Property<IconModel?>(null)
}

class StatusBarModel {
  val widgets = ViewableMap<String, PredefinedWidgetModel>()
}

val ProjectModel.statusBarModel: StatusBarModel get() = getOrCreateExtension(StatusBarModel::class.java) { StatusBarModel() }
