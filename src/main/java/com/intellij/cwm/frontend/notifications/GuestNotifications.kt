package com.intellij.cwm.frontend.notifications

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

/** What a guest is told about its session: dialogs about how it ended, which run their callback when closed. */
object GuestNotifications {
  private val log = logger<GuestNotifications>()

  /**
   * This is only logged, and no dialog is shown.
   */
  fun showFollowingStoppedNotification(project: Project) = log.info("${project.name}: you stopped following")

  fun showGuestLimitReachedDialog(onOK: (() -> Unit)?) =
    show("The session has as many guests as it allows.", onOK)

  fun showNoRetriesLeftDialog(onOK: (() -> Unit)?) =
    show("The connection to the host was lost and could not be made again.", onOK)

  /**
   * The message is shown as given, with no fallback text.
   */
  fun showSessionNotFoundDialog(message: String, onClose: (() -> Unit)?) = show(message, onClose)

  /**
   * A null message falls back to a fixed text, as in the other dialogs that take one.
   */
  fun showCwmConnectionDeclinedDialog(message: String?, onOK: (() -> Unit)?) =
    show(message ?: "The host declined your request to join.", onOK)

  fun showFreeSessionEndedDialog(onOK: (() -> Unit)?) =
    show("The session reached its time limit.", onOK)

  fun showKickedByHostDialog(onOK: (() -> Unit)?) = show("The host removed you from the session.", onOK)

  fun showSessionEndedByHostDialog(message: String?, onOK: (() -> Unit)?) =
    show(message ?: "The host ended the session.", onOK)

  fun showCwmHostExitingDialog(message: String?, onOK: (() -> Unit)?) = show(message ?: "The host is closing.", onOK)

  fun showCwmErrorDialog(message: String, onOK: (() -> Unit)?) = show(message, onOK)

  /**
   * The callback runs only after showInfoMessage returns, and not at all if it throws. A null
   * callback is skipped.
   */
  private fun show(message: String, onClose: (() -> Unit)?) {
    Messages.showInfoMessage(message, "Session")
    onClose?.invoke()
  }
}
