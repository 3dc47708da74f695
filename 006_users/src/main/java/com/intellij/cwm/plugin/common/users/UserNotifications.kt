package com.intellij.cwm.plugin.common.users

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel
import java.util.concurrent.ConcurrentHashMap

/** What the user is told about following, and the follow requests that wait for an answer. */
object UserNotifications {
  private val log = logger<UserNotifications>()
  private val pendingRequests = ConcurrentHashMap<Pair<Project, RdUserModel>, () -> Unit>()

  /** [user] asks to be followed: a forced request is followed at once, others wait for [acceptFollowRequest]. */
  fun askForFollowOtherUser(project: Project, user: RdUserModel, force: Boolean, onAccept: () -> Unit) {
    if (force) return onAccept()
    pendingRequests[project to user] = onAccept
    log.info("${project.name}: `${user.name}` asks you to follow")
  }

  fun acceptFollowRequest(project: Project, user: RdUserModel) {
    pendingRequests.remove(project to user)?.invoke()
  }

  fun showFollowingRetargetNotification(project: Project, fromUser: RdUserModel, toUser: RdUserModel) =
    log.info("${project.name}: you follow `${toUser.name}` now, whom `${fromUser.name}` follows")
}
