// Stand-in for the host platform's usage-statistics consent: whether the user allows sending statistics;
// writing it tells the data-sharing listeners.
package com.intellij.internal.statistic.persistence

import com.intellij.ide.gdpr.DataSharingSettingsChangeListener
import com.intellij.openapi.application.ApplicationManager

class UsageStatisticsPersistenceComponent private constructor() {
  @Volatile
  var isAllowed: Boolean = false
    set(value) {
      field = value
      ApplicationManager.getApplication().messageBus.syncPublisher(DataSharingSettingsChangeListener.TOPIC).consentWritten()
    }

  companion object {
    private val instance = UsageStatisticsPersistenceComponent()

    @JvmStatic
    fun getInstance(): UsageStatisticsPersistenceComponent = instance
  }
}
