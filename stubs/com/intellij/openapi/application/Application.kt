// Stand-in for the host platform's application: the running IDE process with its services and message bus.
package com.intellij.openapi.application

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.util.messages.MessageBus

interface Application {
  val isHeadlessEnvironment: Boolean
  val messageBus: MessageBus

  fun <T : Any> getService(serviceClass: Class<T>): T?

  /** Runs [runnable] on the UI thread, later. */
  fun invokeLater(runnable: Runnable) = java.awt.EventQueue.invokeLater(runnable)

  /** Ends the application; [exitConfirmed] skips the confirmation, [restart] asks for a new process. */
  fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean)
}

object ApplicationManager {
  @JvmStatic
  fun getApplication(): Application = ApplicationImpl.instance
}
