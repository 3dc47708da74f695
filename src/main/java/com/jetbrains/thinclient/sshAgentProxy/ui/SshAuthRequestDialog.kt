package com.jetbrains.thinclient.sshAgentProxy.ui

import com.intellij.openapi.ui.Messages
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import kotlinx.coroutines.CoroutineScope
import java.awt.GraphicsEnvironment
import javax.swing.JOptionPane

/**
 * Asks the user whether the backend process may use the SSH agent: for the session, for this request, or not.
 */
class SshAuthRequestDialog(
  private val coroutineScope: CoroutineScope,
  private val state: AuthDialogState,
  private val requesterProcess: SshRequesterProcessInfo,
) {
  private var chosen: ProvideAccessType? = null

  /** [Messages.OK] when access was allowed, [Messages.CANCEL] otherwise. */
  fun show(): Int {
    // With no display a dialog cannot be shown, so the request is refused.
    if (GraphicsEnvironment.isHeadless()) return Messages.CANCEL
    val options = arrayOf("Allow for this session", "Allow once", "Cancel")
    val answer = JOptionPane.showOptionDialog(null, "${requesterProcess.commandLine} (${requesterProcess.pid}) asks for the SSH agent",
                                              "SSH agent", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1])
    // The indices follow options. Closing the dialog gives a negative answer and counts as cancel.
    chosen = when (answer) {
      0 -> ProvideAccessType.AllowForSession
      1 -> ProvideAccessType.AllowForThisRequest
      else -> null
    }
    // The result only tells whether access was allowed. applyChangesToState is what records which
    // kind.
    return if (chosen != null) Messages.OK else Messages.CANCEL
  }

  /**
   * After a cancel the state is left untouched, so the previous access type stays.
   */
  fun applyChangesToState() {
    chosen?.let { state.accessType = it }
  }
}
