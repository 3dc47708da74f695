package com.intellij.cwm.plugin.following

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.codeWithMe.model.RdUserModel
import java.awt.EventQueue

/** The host's user registry and follow graph of a project; the host user is registered while the project is open. */
class BackendFollowMeManager(project: Project) : FollowMeManager(project.lifetime) {
  init {
    // registerUser asserts the dispatch thread. invokeAndWait blocks construction until the host
    // user is registered.
    if (EventQueue.isDispatchThread()) initializeHostUser(project.lifetime)
    else EventQueue.invokeAndWait { initializeHostUser(project.lifetime) }
  }

  override fun assertIsDispatchThread() = ThreadingAssertions.assertEventDispatchThread()

  /**
   * On the host, retargeting is only logged.
   */
  override fun onFollowingRetargeted(transitiveFollowId: ClientId, who: ClientId, whomUser: RdUserModel) {
    LOG.info("${who.value} follows ${transitiveFollowId.value} now, whom `${whomUser.name}` follows")
  }

  private companion object {
    private val LOG = logger<BackendFollowMeManager>()
  }
}
