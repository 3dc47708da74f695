// Stand-in for the host platform's listener of plug-ins loaded and unloaded while the host runs.
package com.intellij.ide.plugins

import com.intellij.util.messages.Topic

interface DynamicPluginListener {
  fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {}
  fun pluginUnloaded(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) {}

  companion object {
    @JvmField
    val TOPIC: Topic<DynamicPluginListener> = Topic.create("DynamicPluginListener", DynamicPluginListener::class.java)
  }
}
