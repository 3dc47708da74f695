// Stand-in for the host platform's notifications: shown as log lines of their group.
package com.intellij.notification

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION, WARNING, ERROR }

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  fun notify(project: Project?) {
    Logger.getInstance("#notification.$groupId").info("[$type] $title: $content" + (project?.let { " (${it.name})" } ?: ""))
  }
}
