// Stand-in for the generated UI-automation protocol model of a control's size: the default one, or given in pixels.
package com.jetbrains.ide.model.uiautomation

sealed class BeControlSize

object BeControlSizeDefault : BeControlSize()

data class BeControlSizeCustom(val width: Int, val height: Int) : BeControlSize()
