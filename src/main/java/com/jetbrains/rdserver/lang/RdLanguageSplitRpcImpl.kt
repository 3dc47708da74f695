/*
 * Answers RPC queries about plugins: the id strings of all plugins PluginManagerCore reports, and
 * backend module info for one plugin id, gathered by RdLanguageSplitHelper. Each call reads the
 * plugin list again, and no state is kept.
 */
package com.jetbrains.rdserver.lang

import com.intellij.ide.plugins.PluginManagerCore
import com.jetbrains.rd.platform.codeWithMe.lang.RdLanguageSplitHelper
import com.jetbrains.rd.platform.codeWithMe.lang.RdLanguageSplitHelper.Companion.ModulesInfo
import com.jetbrains.rd.platform.codeWithMe.lang.RdLanguageSplitRpc

class RdLanguageSplitRpcImpl : RdLanguageSplitRpc {
    override suspend fun getPluginIdList(): List<String> =
        PluginManagerCore.getPlugins().map { ijPlugin -> ijPlugin.pluginId.idString }

    override suspend fun getModulesInfo(backendPluginId: String): ModulesInfo {
        // Unknown plugin id yields an empty modules description
        val descriptor = PluginManagerCore.getPlugins().firstOrNull { it.pluginId.idString == backendPluginId }
            ?: return ModulesInfo(emptyList(), emptyList())
        // The lookup takes the first plugin whose id string matches exactly, and the helper is
        // built with the BE module type.
        return RdLanguageSplitHelper(RdLanguageSplitHelper.Companion.ModuleType.BE).collectModulesInfo(descriptor)
    }
}
