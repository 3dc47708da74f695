// Stand-in for the host platform's listener of the data-sharing consent: told when the consent is written.
package com.intellij.ide.gdpr

import com.intellij.util.messages.Topic

interface DataSharingSettingsChangeListener {
  fun consentWritten()

  companion object {
    @JvmField
    val TOPIC: Topic<DataSharingSettingsChangeListener> = Topic.create("data sharing consent", DataSharingSettingsChangeListener::class.java)
  }
}
