// Stand-in for the host platform's requests of settings pages to update the Settings dialog.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.util.messages.Topic

fun interface ExternalUpdateRequest {
  fun requestUpdate(configurable: Configurable)

  companion object {
    @JvmField
    val TOPIC: Topic<ExternalUpdateRequest> = Topic.create("settings update request", ExternalUpdateRequest::class.java)
  }
}
