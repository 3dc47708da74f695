package com.jetbrains.thinclient.sshAgentProxy

import com.jetbrains.codeWithMe.model.SshAgentProxyModel
import com.jetbrains.thinclient.sshAgentProxy.state.SshAgentForwardingSettings

/**
 * Keeps the backend's view of whether forwarding is on in step with the settings.
 */
internal class SshAgentProxyEndPointAppSessionInitializedClosure(private val model: SshAgentProxyModel) : SshAgentForwardingSettingsListener {
  /**
   * Only forwardingEnabled is copied. Any other settings change still calls this but leaves the
   * model value as it is.
   */
  override fun settingsChanged(settings: SshAgentForwardingSettings) {
    model.enabled.set(settings.forwardingEnabled)
  }
}
