package com.intellij.platform.split.connection.network.turn

import com.intellij.platform.split.connection.network.turn.data.ChannelState
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.ice4j.Transport
import org.ice4j.TransportAddress
import org.ice4j.attribute.Attribute
import org.ice4j.attribute.AttributeFactory
import org.ice4j.attribute.NonceAttribute
import org.ice4j.attribute.UsernameAttribute
import org.ice4j.message.Message
import org.ice4j.message.MessageFactory
import org.ice4j.message.Request
import org.ice4j.message.Response
import org.ice4j.security.LongTermCredential
import org.ice4j.stack.StunStack
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TurnClientTest {
  private val lifetime = LifetimeDefinition()
  private val loopback = InetAddress.getLoopbackAddress()
  private val relay = TransportAddress(loopback, 49152, Transport.UDP)
  private val peer = TransportAddress(loopback, 40000, Transport.UDP)
  /**
   * Usernames the answerer saw, in order. Null stands for a request without a USERNAME attribute.
   */
  private val users = ArrayList<String?>()

  @AfterEach
  fun end() = lifetime.terminate()

  /** A TURN answerer on loopback: refuses a request without credentials with its realm and nonce, else answers it. */
  private fun answerer(answer: (Request) -> Response?): InetSocketAddress {
    val server = DatagramSocket(0, loopback)
    val stack = StunStack()
    // Closing the socket ends the receive loop below, so each test's answerer stops when the
    // lifetime ends after it.
    lifetime.onTermination { server.close(); stack.shutDown() }
    thread(isDaemon = true) {
      // A datagram longer than 2048 bytes is cut off at that length.
      val buffer = ByteArray(2048)
      while (!server.isClosed) {
        val packet = DatagramPacket(buffer, buffer.size)
        // receive throws once the socket is closed, and that is when the thread returns.
        runCatching { server.receive(packet) }.onFailure { return@thread }
        val request = Message.decode(packet.data, 0, packet.length) as Request
        users.add((request.getAttribute(Attribute.USERNAME) as? UsernameAttribute)?.username?.decodeToString())
        // A null answer sends nothing, so the client sees silence and times out.
        val response = answer(request) ?: continue
        // The client pairs a response with its request by transaction ID, so the ID is copied
        // over.
        response.transactionID = request.transactionID
        val data = response.encode(stack)
        server.send(DatagramPacket(data, data.size, packet.socketAddress))
      }
    }
    // Bound to port 0, the socket gets a free port from the system, and the client is pointed at
    // it.
    return InetSocketAddress(loopback, server.localPort)
  }

  private fun client(server: InetSocketAddress, timeout: Duration = Duration.ofSeconds(5)) =
    TurnClient(lifetime, TurnDatagramSocketWrapper(lifetime, DatagramSocket(0, loopback)), server, LongTermCredential("ann", "secret"), timeout)

  @Test
  fun `allocation, permission, channel binding and refresh each take their response`() = runBlocking {
    val server = answerer { request ->
      if (!request.containsAttribute(Attribute.MESSAGE_INTEGRITY)) MessageFactory.createAllocationErrorResponse(401.toChar()).apply {
        putAttribute(AttributeFactory.createRealmAttribute("test".toByteArray()))
        putAttribute(AttributeFactory.createNonceAttribute("n1".toByteArray()))
      }
      else when (request.messageType) {
        Message.ALLOCATE_REQUEST -> MessageFactory.createAllocationResponse(request, relay, relay, 600)
        Message.CREATEPERMISSION_REQUEST -> MessageFactory.createCreatePermissionResponse()
        Message.CHANNELBIND_REQUEST -> MessageFactory.createChannelBindResponse()
        else -> MessageFactory.createRefreshResponse(0)
      }
    }
    val client = client(server)

    assertTrue(client.allocate().isSucceeded)
    // The first allocate went out without a username and its retry with "ann", so two requests
    // were sent.
    assertEquals(listOf(null, "ann"), users)
    assertEquals(relay, client.relayedAddress)
    assertTrue(client.isAllocationActive())

    assertTrue(client.createPermission(peer).isSucceeded)
    assertTrue(client.hasPermission(peer))

    // 0x4000 is the lowest channel number TURN allows.
    assertTrue(client.channelBind(0x4000.toChar(), peer).isSucceeded)
    assertEquals(ChannelState.ACTIVE, client.getOrPutChannelInfo(0x4000.toChar(), peer).state.value)

    assertTrue(client.refreshAllocation().isSucceeded)
    // A refresh answered with lifetime 0 ends the allocation.
    assertFalse(client.isAllocationActive())
  }

  @Test
  fun `a stale nonce makes the refresh go again with the new nonce`() = runBlocking {
    val nonces = ArrayList<String?>()
    val server = answerer { request ->
      val nonce = (request.getAttribute(Attribute.NONCE) as? NonceAttribute)?.nonce?.decodeToString()
      nonces.add(nonce)
      when {
        nonce == null -> MessageFactory.createAllocationErrorResponse(401.toChar())
        request.messageType == Message.ALLOCATE_REQUEST -> MessageFactory.createAllocationResponse(request, relay, relay, 600)
        // 438 is the stale-nonce error. The refresh is refused while it still uses n1, and the
        // refusal brings n2.
        nonce == "n1" -> MessageFactory.createRefreshErrorResponse(438.toChar())
        else -> MessageFactory.createRefreshResponse(300)
      }?.apply {
        if (isErrorResponse) {
          putAttribute(AttributeFactory.createRealmAttribute("test".toByteArray()))
          putAttribute(AttributeFactory.createNonceAttribute((if (nonce == null) "n1" else "n2").toByteArray()))
        }
      }
    }
    val client = client(server)

    assertTrue(client.allocate().isSucceeded)
    assertTrue(client.refreshAllocation().isSucceeded)
    // The allocate without a nonce gets n1, the retry uses n1, the refresh with n1 goes stale, and
    // its retry uses n2.
    assertEquals(listOf(null, "n1", "n1", "n2"), nonces)
    // The retried refresh grants 300 seconds, so the allocation stays active.
    assertTrue(client.isAllocationActive())
  }

  @Test
  fun `a refusal without a realm is handed back as failed, and a silent server is a TurnError`() = runBlocking {
    val server = answerer { request ->
      if (request.messageType == Message.ALLOCATE_REQUEST) MessageFactory.createAllocationErrorResponse(403.toChar(), "Forbidden") else null
    }
    // A short timeout keeps the silent-server case fast.
    val client = client(server, Duration.ofMillis(300))

    val refused = client.allocate()
    assertFalse(refused.isSucceeded)
    assertFalse(refused.retryRequest)
    assertEquals(Message.ALLOCATE_ERROR_RESPONSE, refused.message.messageType)
    assertFalse(client.isAllocationActive())

    // The permission request gets no answer, so the client throws after its timeout instead of
    // returning a failed result.
    assertThrows<TurnError> { runBlocking { client.createPermission(peer) } }
    // Without Unit the test would return the caught exception, and JUnit only runs test methods
    // that return nothing.
    Unit
  }
}
