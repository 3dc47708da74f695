// Stand-in for the host platform's application topic of balloons being shown.
package com.intellij.openapi.ui.popup

import com.intellij.util.messages.Topic

fun interface BalloonListener {
  fun balloonShown(balloon: Balloon)

  companion object {
    @JvmField
    val TOPIC: Topic<BalloonListener> = Topic("balloon shown", BalloonListener::class.java)
  }
}
