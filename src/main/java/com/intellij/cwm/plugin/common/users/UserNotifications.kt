package com.intellij.cwm.plugin.common.users

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel

/** What the user is told about following. */
object UserNotifications {
  private val log = logger<UserNotifications>()

  /** [user] asks to be followed: a forced request is followed at once, others are shown to the user. */
  fun askForFollowOtherUser(project: Project, user: RdUserModel, force: Boolean, onAccept: () -> Unit) {
    // A forced request calls onAccept at once. Other requests are only logged here, so onAccept is
    // not called for them.
    if (force) return onAccept()
    log.info("${project.name}: `${user.name}` asks you to follow")
  }

  fun showFollowingRetargetNotification(project: Project, fromUser: RdUserModel, toUser: RdUserModel) =
    log.info("${project.name}: you follow `${toUser.name}` now, whom `${fromUser.name}` follows")
}
