package com.jetbrains.thinclient.actions.internal

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.rd.util.launchBackground
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.future.future

/**
 * Simulates a file transfer: makes a test file of the size (bytes) of the registry key
 * `thinclient.file.transfer.simulation.size`, transfers it, waits for the transfer, deletes the file and tells how it went.
 */
internal class FileTransferSimulationAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // The registry value is an Int widened to Long, so the size is at most 2147483647 bytes.
    val size = Registry.intValue("thinclient.file.transfer.simulation.size").toLong()
    val lifetime = e.project?.lifetime ?: Lifetime.Eternal
    lifetime.launchBackground {
      val file = TestFileGenerator(size)()
      val (content, type) = try {
        // Only an IllegalStateException becomes an error notice. Any other exception propagates,
        // and no notice is shown.
        TransferWaiter(lifetime.coroutineScope.future { FileTransferRequest(file.path, size)() })()
        "${file.path}: $size bytes transferred" to NotificationType.INFORMATION
      }
      catch (ex: IllegalStateException) {
        // An exception without a message gives an empty notice text.
        ex.message.orEmpty() to NotificationType.ERROR
      }
      finally {
        // The test file is deleted whether the transfer succeeded or failed.
        FileDeleter(file)()
      }
      Notification("File transfer simulation", "File transfer simulation", content, type).notify(e.project)
    }
  }
}
