// Stand-in for the host platform's notifications manager: the client property that marks a notification balloon.
package com.intellij.notification.impl

object NotificationsManagerImpl {
  const val NOTIFICATION_BALLOON_FLAG = "NotificationsManagerImpl.notificationBalloon"
}
