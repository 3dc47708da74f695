// Stand-in for the rd protocol's generated request model: a client sends the backend a request (a refresh, the call
// of an action, ...) with the action context it was made in; the answer is the patch of the changes made while it
// ran, or null when it did not run.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall

data class RdRequest(val request: Any, val context: ActionContextModel)

class RequestModel {
  val request: RdCall<RdRequest, RdPatch?> = RdCall()
}

val IProtocol.requestModel: RequestModel get() = getOrCreateExtension(RequestModel::class.java) { RequestModel() }
