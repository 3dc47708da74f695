// Stand-in for the generated protocol model of port forwarding: one per protocol.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import java.util.Collections
import java.util.WeakHashMap

class PortForwardingModel {
  /** Asks the controller's client whether it lets the backend forward to its port; the answer is yes or no. */
  val askReverseForwardingConfirmation = RdCall<Int, Boolean>()
}

private val models = Collections.synchronizedMap(WeakHashMap<IProtocol, PortForwardingModel>())

val IProtocol.portForwardingModel: PortForwardingModel get() = models.getOrPut(this) { PortForwardingModel() }
