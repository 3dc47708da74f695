// Stand-in for the host's AWT toolkit: it holds the keyboard focus peer.
package com.intellij.platform.impl.toolkit

class IdeToolkit private constructor() {
  val keyboardFocusManagerPeer = IdeKeyboardFocusManagerPeer()

  companion object {
    private val instance = IdeToolkit()

    @JvmStatic
    fun getInstance(): IdeToolkit = instance
  }
}
