// Stand-in for the rd platform's UI description language: the sizes of controls.
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.BeControlSizeDefault

object BeControlSizes {
  val defaultSize: BeControlSize = BeControlSizeDefault
}
