// Stand-in for the rd protocol's LUX input events that the client sends to the host: key, mouse, input method and
// window events, and the references to the windows they name.
package com.jetbrains.rd.ide.model

open class LxEvent(val componentId: Int, val kind: String)

class LxKeyEvent(val id: Int, val keyCode: Int, val keyChar: Char, val modifiers: Int, val time: Long = 0) :
  LxEvent(0, "key")

enum class LxMouseEventType { Pressed, Released, Clicked, Moved, Dragged, Entered, Exited, Wheel }

open class LxMouseEventBase(val x: Int, val y: Int, val modifiers: Int, val button: Int, val clickCount: Int, val time: Long = 0) :
  LxEvent(0, "mouse")

class LxMouseEvent(val type: LxMouseEventType, x: Int, y: Int, modifiers: Int = 0, button: Int = 0, clickCount: Int = 0,
                   time: Long = 0) : LxMouseEventBase(x, y, modifiers, button, clickCount, time)

class LxInputMethodEvent(val text: String, val committedCount: Int, val selectPreviousCharacter: Boolean = false) :
  LxEvent(0, "inputMethod")

class LxWindowEvent(val id: Int, val opposite: LxWindowRef? = null) : LxEvent(0, "window")

sealed class LxWindowRef
object LxIdeFrameRef : LxWindowRef()
object LxNonLuxWindowRef : LxWindowRef()
class LxLuxWindowRef(val id: Int) : LxWindowRef()
class LxPopupWindowRef(val id: Int) : LxWindowRef()
