// Stand-in for the rd protocol's LUX panel model: one host window shown on the client, with its geometry, visibility,
// cursor, graphics configuration, the client's input events, the host's frames and the local components in it.
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

data class LxPoint(val x: Int, val y: Int)

data class LxSize(val width: Int, val height: Int)

data class LxCursor(val type: Int)

data class LxGraphicsConfiguration(val x: Int, val y: Int, val width: Int, val height: Int, val scale: Double)

open class LxLocalComponent

class LxLocalBeControl(val control: BeControl) : LxLocalComponent()

data class LxLocalComponentId(val id: Int)

/** A call the client makes of the host; [set] gives its handler. */
class LxCall<T> {
  @Volatile
  private var handler: ((T) -> Unit)? = null

  fun set(handler: (T) -> Unit) { this.handler = handler }

  fun start(request: T) = handler?.invoke(request) ?: error("No handler is set")
}

class LxPanel(val location: String) {
  val position = OptProperty<LxPoint>()
  val size = OptProperty<LxSize>()
  val preferredSize = OptProperty<LxSize>()
  val visible = OptProperty<Boolean>()
  val cursor = OptProperty<LxCursor>()
  val inputLocation = OptProperty<LxPoint>()
  val graphicsConfiguration = OptProperty<LxGraphicsConfiguration>()
  val events = Signal<LxEvent>()
  val unprocessedKeyEvents = Signal<LxKeyEvent>()
  val drawOperations = Signal<LxDrawOperation>()
  val requestRepaint = LxCall<Unit>()
  val localComponents = ViewableMap<LxLocalComponentId, LxLocalComponent>()
}
