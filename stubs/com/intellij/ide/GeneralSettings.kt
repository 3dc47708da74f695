// Stand-in for the host platform's general settings: whether files are synchronized when the frame is activated.
package com.intellij.ide

class GeneralSettings private constructor() {
  @Volatile
  var isSyncOnFrameActivation: Boolean = true

  companion object {
    private val instance = GeneralSettings()

    @JvmStatic
    fun getInstance(): GeneralSettings = instance
  }
}
