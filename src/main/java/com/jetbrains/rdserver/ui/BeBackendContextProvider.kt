package com.jetbrains.rdserver.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.jetbrains.ide.model.uiautomation.UIElementId
import com.jetbrains.rd.ide.model.BeComponentAnchor
import com.jetbrains.rd.ide.model.BePopupPositionComponentContext
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenPointContext
import com.jetbrains.rd.ide.model.BePopupRelativePoint
import com.jetbrains.rd.ide.model.BePosition
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.lux.util.isUnderDirectTransfer
import com.intellij.ui.awt.RelativePoint
import java.awt.Dimension

/** Where a popup or balloon at a point goes for a client, in the client's terms. */
object BeBackendContextProvider {
  /**
   * In an editor the client has: that editor; at a component the client has: that component; else the point on the
   * screen, when the component is streamed to the client as it is drawn; null when the client has none of them.
   */
  fun getPointContext(session: ClientAppSession, point: RelativePoint, popupSize: Dimension? = null,
                      position: BePosition? = null): BePopupPositionContext? {
    // A point with no component gives no context.
    val component = point.component ?: return null
    // The editor's own text control is preferred when the client has one. Otherwise the editor
    // component is tried as a plain component.
    if (component is EditorComponentImpl) {
      BackendEditorHost.textControlIdForSession(component.editor, session)?.let { return BePopupPositionEditorContext(it, position) }
    }
    ConverterStorage.getComponentId(component, session)?.let {
      // The popup is tied to the component's top-left corner, so the point's offset inside the
      // component is not carried over.
      return BePopupPositionComponentContext(BePopupRelativePoint(UIElementId(it.toString()), BeComponentAnchor.TOP_LEFT, BeComponentAnchor.TOP_LEFT))
    }
    // Screen coordinates are only offered when the component reaches the client by direct
    // transfer.
    if (!component.isUnderDirectTransfer()) return null
    val screenPoint = point.screenPoint
    return BePopupPositionScreenPointContext(screenPoint.x, screenPoint.y)
  }
}
