package com.jetbrains.rdserver.ui.popup

import com.jetbrains.rd.ide.model.BeAbstractPopup

/** Told when a popup that is also shown as a plain Swing popup has its model shown to the client. */
fun interface BackendBePopupReflectionHandler {
  /**
   * Called from show() only when a handler was given, after the model is registered.
   */
  fun reflectedPopupWasShown(popup: BackendBeAbstractPopup, model: BeAbstractPopup)
}
