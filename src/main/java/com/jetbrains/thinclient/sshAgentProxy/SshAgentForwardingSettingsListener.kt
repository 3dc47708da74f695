package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.util.messages.Topic
import com.jetbrains.thinclient.sshAgentProxy.state.SshAgentForwardingSettings

/**
 * Told when the SSH agent forwarding settings change.
 */
fun interface SshAgentForwardingSettingsListener {
  fun settingsChanged(settings: SshAgentForwardingSettings)

  companion object {
    // JvmField, so Java code reads the topic as a static field. Subscribers get the new settings
    // object on every change.
    @JvmField
    val TOPIC: Topic<SshAgentForwardingSettingsListener> =
      Topic.create("SSH agent forwarding settings", SshAgentForwardingSettingsListener::class.java)
  }
}
