package com.intellij.cwm.frontend.notifications

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project

/** What a guest is told about its session. */
object GuestNotifications {
  private val log = logger<GuestNotifications>()

  fun showFollowingStoppedNotification(project: Project) = log.info("${project.name}: you stopped following")
}
