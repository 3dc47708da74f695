package com.jetbrains.rdserver.ui.popup

import java.awt.Window
import javax.swing.JWindow

/** The window a focusable popup of the controller stands for on the backend, over the owner's window. */
class BackendPopupWindow(owner: Window?) : JWindow(owner)
