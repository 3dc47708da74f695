// Stand-in for the rd UI's panel that shows backend-described controls.
package com.jetbrains.rd.ui.bindable.views.utils

import javax.swing.JPanel

open class BeControlsAccessibleJPanel : JPanel()
