package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.requestModel
import com.jetbrains.rdserver.actions.createDataContext
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import java.lang.reflect.ParameterizedType

/**
 * The requests of a client (a per-client service): each one its protocol model sends runs the processor registered for
 * its type, in the data context the client sent, and is answered with the patch of its changes. The coroutines that fill
 * the client's patch engine end with the client's session.
 */
class BackendPatchEngineHost(private val session: ClientAppSession) {
  /**
   * With SupervisorJob, one failed coroutine does not cancel the others. All of them are cancelled
   * when the session ends.
   */
  val scope: CoroutineScope = CoroutineScope(SupervisorJob()).also { scope -> session.lifetime.onTermination { scope.cancel() } }

  init {
    // Each request is answered with the result of execute, which is null when no processor or data
    // context is found.
    session.protocol.requestModel.request.setSuspend { _, request -> execute(request) }
  }

  private suspend fun execute(request: RdRequest): RdPatch? {
    @Suppress("UNCHECKED_CAST")
    val processor = BackendRdRequestProcessor.EP.extensionList.firstOrNull { it.requestType() == request.request.javaClass }
      as BackendRdRequestProcessor<Any>? ?: return null.also { LOG.warn("No processor of ${request.request.javaClass.name}") }
    // The request is answered with null when its data context cannot be built.
    val dataContext = createDataContext(session, request.context) ?: return null
    return session.getEngine().openAccumulatingSession(false, processor.description).use { handle ->
      withContext(session.clientId.asContextElement()) {
        processor.execute(RequestExecutionContext(session, dataContext), handle.session.changeScope, request.request)
      }
      // The patch is built after the processor returns; `use` closes the accumulating session even
      // if the processor throws.
      handle.session.buildPatchAndClear()
    }
  }

  /** The type of the requests a processor handles: the argument it gives [BackendRdRequestProcessor]. */
  private fun BackendRdRequestProcessor<*>.requestType(): Class<*>? =
    javaClass.genericInterfaces.filterIsInstance<ParameterizedType>()
      .firstOrNull { it.rawType == BackendRdRequestProcessor::class.java }?.actualTypeArguments?.single() as? Class<*>

  companion object {
    private val LOG = Logger.getInstance(BackendPatchEngineHost::class.java)

    fun getInstance(session: ClientAppSession): BackendPatchEngineHost =
      session.getService(BackendPatchEngineHost::class.java) ?: throw serviceNotFoundError(session, BackendPatchEngineHost::class.java)
  }
}
