package com.jetbrains.thinclient.unattendedHost

import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

/** A session of an unattended host that this client controls: the host removes the users it is asked to kick. */
class UnattendedHostSession {
  val kickUser = Signal<RdUserId>()
}

/** The control of an unattended host from this client: the control session while there is one. */
class ThinClientUnattendedHostControlHost {
  /**
   * Null while there is no control session. ControlSession.model and ControlModel.session may be
   * null as well, so readers check each level.
   */
  val session = Property<ControlSession?>(null)

  class ControlSession(val model: ControlModel?)

  class ControlModel {
    val session = Property<UnattendedHostSession?>(null)
  }

  companion object {
    fun getInstance(): ThinClientUnattendedHostControlHost = service()
  }
}
