/*
 * Sends the current usage-statistics consent to the backend when a project opens, but only from
 * the controlling frontend. The consent flag is read right away, and the backend signal is then
 * fired on the UI thread.
 */
package com.jetbrains.thinclient.settings

import com.intellij.internal.statistic.persistence.UsageStatisticsPersistenceComponent
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.jetbrains.codeWithMe.model.syncedSettingsModel
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rdclient.services.IdeBackend

internal class ClientDataSharingInitialSync : ProjectActivity {
  override suspend fun execute(project: Project) {
    // Only the controlling frontend pushes the data sharing consent to the backend
    if (!FrontendProcessInfo.isController()) return
    val sendAllowed = UsageStatisticsPersistenceComponent.getInstance().isAllowed
    // The push runs under the project's lifetime, so it is dropped if the project closes before
    // the UI task runs.
    project.lifetime.launchOnUi {
      IdeBackend.getInstance(project).protocol.syncedSettingsModel.dataSharingEnabled.fire(sendAllowed)
    }
  }
}
