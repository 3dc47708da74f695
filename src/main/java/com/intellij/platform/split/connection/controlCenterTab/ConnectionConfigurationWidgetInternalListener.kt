package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.util.messages.Topic

interface ConnectionConfigurationWidgetInternalListener {
  /**
   * Receives the widget's new on/off state.
   */
  fun onStateChanged(state: Boolean)

  companion object {
    val TOPIC = Topic.create("connection configuration widget state", ConnectionConfigurationWidgetInternalListener::class.java)
  }
}
