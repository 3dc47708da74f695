package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.extensions.ExtensionPointName

/** Adds data for actions that a remote client invokes, from what the backend knows of the client's context. */
interface BackendActionDataProvider {
  /**
   * The context being built may come as both sink and snapshot, so data put earlier can be read.
   */
  fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot)

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<BackendActionDataProvider> = ExtensionPointName("com.jetbrains.rdserver.backendActionDataProvider")
  }
}
