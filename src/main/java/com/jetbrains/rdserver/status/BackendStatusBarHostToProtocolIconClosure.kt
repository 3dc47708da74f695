/*
 * A suspend function object that, when invoked, stores one fixed icon in the icon presentation
 * model and then fires the widget's update signal.
 */
package com.jetbrains.rdserver.status

import com.jetbrains.rd.ide.model.IconWidgetPresentationModel
import com.jetbrains.rd.ide.model.PredefinedWidgetModel
import com.jetbrains.rd.ide.model.WidgetPresentationModel
import com.jetbrains.rd.ui.icons.toModel
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

// Writes the given icon into the protocol model and signals the widget update.
internal class BackendStatusBarHostToProtocolIconClosure(
  private val presentationModel: WidgetPresentationModel,
  private val icon: Icon?,
  private val widgetModel: PredefinedWidgetModel,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // The cast throws ClassCastException when the presentation model is another kind.
    val iconProperty = (presentationModel as IconWidgetPresentationModel).icon
    // A null icon sets the property to null.
    iconProperty.set(icon?.toModel())
    widgetModel.updated.fire(Unit)
  }

}
