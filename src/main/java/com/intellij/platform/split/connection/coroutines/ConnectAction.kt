package com.intellij.platform.split.connection.coroutines

import com.intellij.platform.split.connection.property.ClosedState
import kotlinx.coroutines.CoroutineScope

class ConnectAction(private val owner: SocketConnection) {

  // Runs the monitoring and marks the connection closed once it ends, also when it fails.
  suspend operator fun invoke(scope: CoroutineScope) {
    try {
      owner.startMonitoring()
    } catch (e: Throwable) {
      owner.connected.setState(ClosedState)
      throw e
    }
    owner.connected.setState(ClosedState)
  }
}
