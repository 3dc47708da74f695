// Stand-in for the host platform's plug-in descriptor: id, name, the plug-ins it depends on and its content modules.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId

data class IdeaPluginDescriptor(val pluginId: PluginId, val name: String, val dependencies: List<PluginId>, val contentModules: List<String>)
