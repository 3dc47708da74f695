/*
 * Sends the usage-statistics consent to the backend of every open project each time consent is
 * written. The flag is read at once on the listener's thread, while the controller check and the
 * sending run later on the UI thread through invokeLater.
 */
package com.jetbrains.thinclient.settings

import com.intellij.ide.gdpr.DataSharingSettingsChangeListener
import com.intellij.internal.statistic.persistence.UsageStatisticsPersistenceComponent
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.syncedSettingsModel
import com.jetbrains.rdclient.services.IdeBackend

class ClientDataSharingSettingsSync : DataSharingSettingsChangeListener {
  override fun consentWritten() {
    updateSendDataSettings()
  }

  private fun updateSendDataSettings() {
    val sendAllowed = UsageStatisticsPersistenceComponent.getInstance().isAllowed
    application.invokeLater {
      // This check runs inside the deferred block, so a frontend that is not the controller sends
      // nothing.
      if (!FrontendProcessInfo.isController()) return@invokeLater
      ProjectManagerEx.getInstanceEx().openProjects.forEach { project ->
        IdeBackend.getInstance(project).protocol.syncedSettingsModel.dataSharingEnabled.fire(sendAllowed)
      }
    }
  }
}
