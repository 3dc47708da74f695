package com.intellij.cwm.plugin.following

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.BackendUserSettings
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.EventQueue
import java.lang.reflect.InvocationTargetException
import java.nio.file.Path

class FollowMeManagerTest {
  /**
   * invokeAndWait would wrap a failure in InvocationTargetException. Catching it on the UI thread
   * and rethrowing here lets callers see the original exception.
   */
  private fun <T> onEdt(action: () -> T): T {
    var result: Result<T>? = null
    EventQueue.invokeAndWait { result = runCatching(action) }
    return result!!.getOrThrow()
  }

  @Test
  fun `the project's follow graph registers users, retargets followers to the leader and drops them with their user`(@TempDir dir: Path) {
    val project = ProjectManager.openProject(dir)
    val manager = FollowMeManager.getInstance(project)
    val host = ClientId.localId
    val alice = ClientId("alice")
    val bob = ClientId("bob")
    val aliceLifetime = LifetimeDefinition()
    onEdt {
      assertEquals(BackendUserSettings.hostUserName, manager.getUser(host).name)
      manager.registerUser(aliceLifetime, alice, "Alice")
      manager.registerUser(project.lifetime, bob, "Bob")
      // Two registered users get different colour buckets.
      assertNotEquals(manager.getUser(alice).colorBucket, manager.getUser(bob).colorBucket)

      manager.registerFollower(alice, host)
      manager.registerFollower(bob, alice)
      assertTrue(manager.isFollowing(bob, host))      // Alice follows the host, so Bob does too
      assertEquals(listOf(alice, bob), manager.getFollowers(host).sortedBy { it.value })

      // Both follows are dropped first, so the cycle check below starts from no following.
      manager.unregisterFollower(alice)
      manager.unregisterFollower(bob)
      manager.registerFollower(alice, bob)
      manager.registerFollower(bob, alice)            // the newer request wins: no two-way follow
      assertTrue(manager.isFollowing(bob, alice))
      assertFalse(manager.isFollowing(alice, bob))

      // Terminating the lifetime Alice was registered with removes her user and all follows of
      // her.
      aliceLifetime.terminate()
      assertFalse(manager.users.containsKey(alice))
      assertTrue(manager.getFollowers(alice).isEmpty())
    }
    // Once dropped, a user can't be looked up even on the UI thread.
    assertThrows(IllegalStateException::class.java) { onEdt { manager.getUser(alice) } }
    assertThrows(IllegalStateException::class.java) { manager.getUser(bob) }   // off the UI thread
    onEdt { ProjectManager.closeProject(project) }   // projects close on the UI thread
  }
}
