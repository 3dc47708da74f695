package com.jetbrains.rdserver.unattendedHost.ide

import com.intellij.idea.AppMode
import com.intellij.platform.ide.core.customization.IdeLifecycleUiCustomization

/**
 * Customization of [IdeLifecycleUiCustomization] that disables the exit confirmation when running as a remote development host.
 */
class BackendSplitIdeLifecycleUiCustomization : IdeLifecycleUiCustomization() {
  override val canShowExitConfirmation: Boolean
    get() = !AppMode.isRemoteDevHost()
}
