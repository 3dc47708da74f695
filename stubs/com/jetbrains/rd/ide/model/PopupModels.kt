// Stand-in for the generated protocol models of popups and balloons a backend shows to a client: where they go
// (a position context), their content, and the client's answers (result, hide); a client's popup host model keeps
// the ones that are open, and a popup is bound while it is there.
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.ide.model.uiautomation.UIElementId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

enum class BeComponentAnchor { TOP_LEFT, TOP, TOP_RIGHT, LEFT, CENTER, RIGHT, BOTTOM_LEFT, BOTTOM, BOTTOM_RIGHT }

enum class BePosition { BELOW, ABOVE, LEFT, RIGHT }

data class BeEditorAnchor(val line: Int, val column: Int, val leansForward: Boolean)

data class BePopupRelativePoint(val componentId: UIElementId, val componentAnchor: BeComponentAnchor, val popupAnchor: BeComponentAnchor)

sealed class BePopupPositionContext

class BePopupPositionActiveWindowContext(val projectId: RdProjectId) : BePopupPositionContext()
class BePopupPositionComponentContext(val point: BePopupRelativePoint) : BePopupPositionContext()
class BePopupPositionDataContextContext : BePopupPositionContext()
class BePopupPositionFocusContext : BePopupPositionContext()
class BePopupPositionScreenPointContext(val x: Int, val y: Int) : BePopupPositionContext()
class BePopupPositionEditorContext(val textControlId: TextControlId, val position: BePosition? = null) : BePopupPositionContext()
class BePopupPositionEditorAnchorContext(val anchor: BeEditorAnchor, val textControlId: TextControlId, val position: BePosition? = null) :
  BePopupPositionContext()
class BePopupPositionEditorGutterContext(val line: Int, val textControlId: TextControlId, val position: BePosition?) : BePopupPositionContext()

class BeAbstractPopup(
  val content: BeControl,
  val context: BePopupPositionContext?,
  val title: String?,
  val adText: String?,
  val modal: Boolean,
  val size: BeControlSize,
) : BeControl(listOf(content)) {
  val result = Property<DialogResult?>(null)
  val loaded = Signal<Unit>()
  val resize = Signal<BeControlSize>()
  @Volatile
  var isBound: Boolean = false
    internal set
}

class BeBalloonSettings(val title: String?)

class BeBalloon(val content: BeBehaviorControl, val balloonSettings: BeBalloonSettings) : BeControl(listOf(content)) {
  val context = Property<BePopupPositionContext?>(null)
  val hideWithResult = Signal<Boolean>()
  val updateLayout = Signal<Unit>()
}

class BePopupHostModel {
  val activePopups = ViewableMap<Int, BeAbstractPopup>()
  val beBalloons = ViewableMap<Int, BeBalloon>()

  init {
    activePopups.view(Lifetime.Eternal) { entryLifetime, _, popup ->
      popup.isBound = true
      entryLifetime.onTermination { popup.isBound = false }
    }
  }
}
