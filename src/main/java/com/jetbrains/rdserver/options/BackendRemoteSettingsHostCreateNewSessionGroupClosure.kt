package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.ConfigurableGroup

// The one group of the session: all the configurables of the storage.
internal class BackendRemoteSettingsHostCreateNewSessionGroupClosure(private val storage: BackendConfigurablesStorage) : ConfigurableGroup {
  /**
   * The group id doubles as the display name, unlike the project-named group info sent to the
   * client.
   */
  override val displayName: String get() = BackendConfigurablesStorage.ROOT_GROUP

  /**
   * Builds a new list on every read, in the storage's map order.
   */
  override val configurables: List<Configurable> get() = storage.configurables.values.toList()
}
