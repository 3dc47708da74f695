// Stand-in for the host platform's lifecycle UI customization: an application service that a plug-in overrides.
package com.intellij.platform.ide.core.customization

import com.intellij.openapi.components.service

open class IdeLifecycleUiCustomization {
  open val canShowExitConfirmation: Boolean get() = true

  companion object {
    @JvmStatic
    fun getInstance(): IdeLifecycleUiCustomization = service()
  }
}
