// Stand-in for the host platform's decorator of a tool window: the panel around its component.
package com.intellij.openapi.wm.impl

import java.awt.BorderLayout
import javax.swing.JPanel

abstract class InternalDecorator : JPanel(BorderLayout())
