// Stand-in for the host platform's common UI texts.
package com.intellij

object CommonBundle {
  @JvmStatic
  fun getCancelButtonText(): String = "Cancel"
}
