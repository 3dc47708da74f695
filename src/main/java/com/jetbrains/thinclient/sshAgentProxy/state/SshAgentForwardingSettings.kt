package com.jetbrains.thinclient.sshAgentProxy.state

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.thinclient.sshAgentProxy.ConnectionParams
import com.jetbrains.thinclient.sshAgentProxy.SshAgentForwardingSettingsListener

/**
 * SSH agent forwarding settings: whether it is on, the last dialog choice and this session's connection.
 */
class SshAgentForwardingSettings private constructor() {
  /**
   * Every assignment publishes to the listeners, even when the new value equals the old one.
   */
  var forwardingEnabled: Boolean = false
    set(value) {
      field = value
      // The field is set before publishing, so listeners reading this see the new value.
      ApplicationManager.getApplication().messageBus.syncPublisher(SshAgentForwardingSettingsListener.TOPIC).settingsChanged(this)
    }

  var lastDialogAuthState: AuthDialogState? = null
    private set

  var connectionParams: ConnectionParams? = null
    private set

  fun setLastDialogAuthState(state: AuthDialogState) {
    lastDialogAuthState = state
  }

  fun setCurrentSessionParams(params: ConnectionParams) {
    connectionParams = params
  }

  companion object {
    /**
     * One instance per process, and the private constructor prevents any other.
     */
    private val instance = SshAgentForwardingSettings()

    @JvmStatic
    fun getInstance(): SshAgentForwardingSettings = instance
  }
}
