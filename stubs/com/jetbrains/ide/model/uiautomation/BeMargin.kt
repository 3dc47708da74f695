// Stand-in for the generated UI-automation protocol models of a control's margin and titled border.
package com.jetbrains.ide.model.uiautomation

data class BeMargin(val left: Int, val top: Int, val right: Int, val bottom: Int)

data class BeTitledBorder(val title: String, val indent: Int, val margin: BeMargin)
