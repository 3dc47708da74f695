// Stand-in for the rd platform's LUX conversion of the client's input events to AWT events on a host window.
package com.jetbrains.rd.platform.codeWithMe.lux.util

import com.intellij.codeWithMe.ClientId
import com.jetbrains.rd.ide.model.LxInputMethodEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxMouseEvent
import com.jetbrains.rd.ide.model.LxMouseEventBase
import com.jetbrains.rd.ide.model.LxMouseEventType
import com.jetbrains.rd.ide.model.LxWindowEvent
import com.jetbrains.rd.ide.model.LxWindowRef
import java.awt.AWTEvent
import java.awt.Component
import java.awt.Window
import java.awt.event.InputMethodEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.event.MouseWheelEvent
import java.awt.event.WindowEvent
import java.awt.font.TextHitInfo
import java.text.AttributedString
import javax.swing.SwingUtilities

private fun Window.focusTarget(): Component = focusOwner ?: this

fun fromLx(e: LxKeyEvent, clientId: ClientId, target: Window): AWTEvent? =
  KeyEvent(target.focusTarget(), e.id, e.time, e.modifiers, e.keyCode, e.keyChar)

/** A mouse event on the deepest component of [target] under the point; a drag goes to the component [refEvent] pressed. */
fun fromLx(e: LxMouseEventBase, clientId: ClientId, target: Window, popupTrigger: Boolean, refEvent: MouseEvent?): AWTEvent? {
  val type = (e as? LxMouseEvent)?.type ?: LxMouseEventType.Moved
  val id = when (type) {
    LxMouseEventType.Pressed -> MouseEvent.MOUSE_PRESSED
    LxMouseEventType.Released -> MouseEvent.MOUSE_RELEASED
    LxMouseEventType.Clicked -> MouseEvent.MOUSE_CLICKED
    LxMouseEventType.Moved -> MouseEvent.MOUSE_MOVED
    LxMouseEventType.Dragged -> MouseEvent.MOUSE_DRAGGED
    LxMouseEventType.Entered -> MouseEvent.MOUSE_ENTERED
    LxMouseEventType.Exited -> MouseEvent.MOUSE_EXITED
    LxMouseEventType.Wheel -> MouseEvent.MOUSE_WHEEL
  }
  val source = refEvent?.component ?: SwingUtilities.getDeepestComponentAt(target, e.x, e.y) ?: target
  val point = SwingUtilities.convertPoint(target, e.x, e.y, source)
  if (id == MouseEvent.MOUSE_WHEEL) {
    return MouseWheelEvent(source, id, e.time, e.modifiers, point.x, point.y, e.clickCount, popupTrigger,
                           MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, e.button)
  }
  return MouseEvent(source, id, e.time, e.modifiers, point.x, point.y, e.clickCount, popupTrigger, e.button)
}

fun fromLx(e: LxInputMethodEvent, clientId: ClientId, target: Window): AWTEvent? =
  InputMethodEvent(target.focusTarget(), InputMethodEvent.INPUT_METHOD_TEXT_CHANGED,
                   if (e.text.isEmpty()) null else AttributedString(e.text).iterator, e.committedCount,
                   TextHitInfo.leading(e.text.length), null)

/** A window event of [target]; [resolveWindow] finds the other window the event names. */
fun fromLx(e: LxWindowEvent, clientId: ClientId, target: Window, resolveWindow: (LxWindowRef?) -> Window?): AWTEvent? =
  WindowEvent(target, e.id, resolveWindow(e.opposite))
