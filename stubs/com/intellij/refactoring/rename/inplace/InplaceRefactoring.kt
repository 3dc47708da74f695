// Stand-in for the host platform's in-place rename: whether its balloon shows in a headless IDE.
package com.intellij.refactoring.rename.inplace

object InplaceRefactoring {
  @Volatile
  private var showBalloonInHeadlessMode = false

  @JvmStatic
  fun setShowBalloonInHeadlessMode(show: Boolean) {
    showBalloonInHeadlessMode = show
  }
}
