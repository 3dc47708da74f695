// Stand-in for the rd platform's language-split RPC: what the frontend asks the backend about its plug-ins.
package com.jetbrains.rd.platform.codeWithMe.lang

interface RdLanguageSplitRpc {
  suspend fun getPluginIdList(): List<String>

  suspend fun getModulesInfo(backendPluginId: String): RdLanguageSplitHelper.Companion.ModulesInfo
}
