package com.intellij.platform.split.connection.network.turn

import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.intellij.platform.split.connection.network.turn.attribute.TurnAttributeCollector
import com.intellij.platform.split.connection.network.turn.data.ChannelInfo
import com.intellij.platform.split.connection.network.turn.message.request.TurnRequest
import com.intellij.platform.split.connection.network.turn.message.request.TurnRequestCreator
import com.intellij.platform.split.connection.network.turn.message.request.TurnResponse
import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.time.withTimeout
import org.ice4j.StunException
import org.ice4j.TransportAddress
import org.ice4j.attribute.Attribute
import org.ice4j.attribute.ErrorCodeAttribute
import org.ice4j.attribute.NonceAttribute
import org.ice4j.attribute.RealmAttribute
import org.ice4j.message.Message
import org.ice4j.message.MessageFactory
import org.ice4j.message.Request
import org.ice4j.security.LongTermCredential
import org.ice4j.security.LongTermCredentialSession
import org.ice4j.stack.StunStack
import org.ice4j.stack.TransactionID

private val logger = logger<TurnClient>()

/**
 * A TURN client over a shared datagram socket: allocates a relayed address on [server], refreshes it, creates
 * permissions and binds channels for peers. Each request is sent as an ice4j message, and the response to it is
 * handed to that request's closure. A request that the server refuses for want of (fresh) credentials is sent once
 * more with the realm and nonce of the refusal.
 */
class TurnClient(
  lifetime: Lifetime,
  private val socket: IDatagramSocketWrapper,
  private val server: InetSocketAddress,
  private val credential: LongTermCredential,
  private val timeout: Duration = Duration.ofSeconds(5),
) {
  private val stunStack = StunStack()
  // Keyed by transaction id; ByteBuffer compares contents, which a raw ByteArray key would not.
  private val responses = ConcurrentHashMap<ByteBuffer, CompletableFuture<Message>>()
  private val channels = ConcurrentHashMap<Char, ChannelInfo>()
  // Value is the expiry time in milliseconds.
  private val permissions = ConcurrentHashMap<TransportAddress, Long>()

  @Volatile
  private var session: LongTermCredentialSession? = null

  @Volatile
  private var allocationExpiresAt = 0L

  /** The relayed address of the allocation, once one is made. */
  @Volatile
  var relayedAddress: TransportAddress? = null
    private set

  init {
    socket.adviseOnSpecificAddressPackets(lifetime, server) { data ->
      val message = try {
        Message.decode(data, 0, data.size)
      }
      catch (e: StunException) {
        logger.warn("not a STUN message from $server", e)
        return@adviseOnSpecificAddressPackets
      }
      // Removing on completion means a duplicate or late reply, or one with an unknown id,
      // completes nothing.
      responses.remove(ByteBuffer.wrap(message.transactionID))?.complete(message)
    }
    lifetime.onTermination { stunStack.shutDown() }
  }

  // Needs both a relayed address and an unexpired lifetime.
  fun isAllocationActive(): Boolean = relayedAddress != null && System.currentTimeMillis() < allocationExpiresAt

  // A peer with no entry counts as expired at 0.
  fun hasPermission(peer: TransportAddress): Boolean = (permissions[peer] ?: 0) > System.currentTimeMillis()

  suspend fun allocate(): TurnResponse {
    val response = sendRequest(request("Allocate", TurnClientAllocateTurnRequestClosure(this)) { allocateRequest() })
    // Retried only once: allocateWithAuth does not retry again.
    return if (response.retryRequest) allocateWithAuth() else response
  }

  suspend fun allocateWithAuth(): TurnResponse =
    sendRequest(request("Allocate", TurnClientAllocateWithAuthTurnRequestClosure(this)) { allocateRequest() })

  suspend fun refreshAllocation(lifetimeSeconds: Int = DEFAULT_LIFETIME): TurnResponse {
    val response = sendRequest(request("Refresh", TurnClientRefreshAllocationRequestClosure(this)) {
      MessageFactory.createRefreshRequest(lifetimeSeconds)
    })
    return if (response.retryRequest) refreshWithNonce(lifetimeSeconds) else response
  }

  suspend fun refreshWithNonce(lifetimeSeconds: Int = DEFAULT_LIFETIME): TurnResponse =
    sendRequest(request("Refresh", TurnClientRefreshWithNonceRequestClosure(this)) { MessageFactory.createRefreshRequest(lifetimeSeconds) })

  suspend fun createPermission(peer: TransportAddress): TurnResponse =
    sendRequest(request("CreatePermission", TurnClientCreatePermissionRequestClosure(this, peer)) {
      MessageFactory.createCreatePermissionRequest(peer, it)
    })

  suspend fun channelBind(channelNumber: Char, peer: TransportAddress): TurnResponse {
    val response = sendRequest(request("ChannelBind", TurnClientChannelBindRequestClosure(this, channelNumber, peer)) {
      MessageFactory.createChannelBindRequest(channelNumber, peer, it)
    })
    return if (response.retryRequest) channelBindWithNonce(channelNumber, peer) else response
  }

  suspend fun channelBindWithNonce(channelNumber: Char, peer: TransportAddress): TurnResponse =
    sendRequest(request("ChannelBind", TurnClientChannelBindWithNonceRequestClosure(this, channelNumber, peer)) {
      MessageFactory.createChannelBindRequest(channelNumber, peer, it)
    })

  /** Sends [request] and hands its response to the request's success or error closure. */
  suspend fun sendRequest(request: TurnRequest): TurnResponse {
    val future = CompletableFuture<Message>()
    val key = ByteBuffer.wrap(request.message.transactionID)
    // Registered before sending so a fast reply finds its future; removed in finally, so timeouts
    // and send failures leave no entry.
    responses[key] = future
    val response = try {
      socket.send(request.encode(stunStack), server)
      withTimeout(timeout, TurnClientSendRequestResponseClosure(future))
    }
    catch (e: TimeoutCancellationException) {
      // A missing reply becomes a TurnError naming the request and server.
      throw TurnError("${request.name}: no response from $server within $timeout", e)
    }
    finally {
      responses.remove(key)
    }
    if (Message.isSuccessResponseType(response.messageType)) return TurnResponse(request.onSuccessResponse(response), true)

    val error = response.getAttribute(Attribute.ERROR_CODE) as? ErrorCodeAttribute
    val code = error?.errorCode?.code
    logger.info("${request.name} refused by $server: $code ${error?.reasonPhrase}")
    // A retry is offered only for 401 and 438, and only when the refusal carries a realm and a
    // nonce, which are then kept for it.
    val retry = (code == UNAUTHORIZED || code == STALE_NONCE) && takeCredentials(response)
    return TurnResponse(request.onErrorResponse(response), false, retry)
  }

  fun activateAllocationFromSuccessResponse(message: Message) {
    relayedAddress = TurnAttributeCollector.getRelayedAddress(message)
    updateAllocationLifetime(TurnAttributeCollector.getLifetime(message))
  }

  fun updateAllocationLifetime(lifetimeSeconds: Int) {
    // Multiplied as Long: 600 s gives now + 600,000 ms without Int overflow.
    allocationExpiresAt = System.currentTimeMillis() + lifetimeSeconds * 1000L
  }

  fun updatePeerPermissions(peer: TransportAddress) {
    // 300,000 ms is five minutes from now.
    permissions[peer] = System.currentTimeMillis() + PERMISSION_LIFETIME_MS
  }

  // An existing binding for the number wins; a different peer does not replace it.
  fun getOrPutChannelInfo(channelNumber: Char, peer: TransportAddress): ChannelInfo =
    channels.getOrPut(channelNumber) { ChannelInfo(channelNumber, peer) }

  /** A request with a new transaction id, carrying the credentials once the server has named its realm. */
  private fun request(name: String, onSuccess: suspend (Message) -> Message, message: (ByteArray) -> Request): TurnRequest {
    // Every message built for this request gets this id, and the credentials are read from session
    // at build time, so a nonce taken later is included.
    val transactionId = TransactionID.createNewTransactionID().bytes
    return TurnRequestCreator.create(name, onSuccess) {
      message(transactionId).also {
        it.transactionID = transactionId
        session?.addAttributes(it)
      }
    }
  }

  private fun allocateRequest(): Request = MessageFactory.createAllocateRequest(UDP, false)

  /** Takes the realm and nonce of a refusal for the next requests; false when it names none. */
  private fun takeCredentials(response: Message): Boolean {
    // Both realm and nonce are required; missing either means no retry.
    val realm = (response.getAttribute(Attribute.REALM) as? RealmAttribute)?.realm ?: return false
    val nonce = (response.getAttribute(Attribute.NONCE) as? NonceAttribute)?.nonce ?: return false
    // A session for the same realm is reused and only its nonce replaced; a new realm creates and
    // registers a new session.
    val current = session?.takeIf { it.realmEquals(realm) }
      ?: LongTermCredentialSession(credential, realm).also {
        stunStack.credentialsManager.registerAuthority(it)
        session = it
      }
    current.nonce = nonce
    return true
  }

  private companion object {
    /**
     * 17 is the IP protocol number of UDP, the value REQUESTED-TRANSPORT takes.
     */
    const val UDP: Byte = 17
    const val DEFAULT_LIFETIME = 600
    const val UNAUTHORIZED = 401
    const val STALE_NONCE = 438
    const val PERMISSION_LIFETIME_MS = 300_000L
  }
}
