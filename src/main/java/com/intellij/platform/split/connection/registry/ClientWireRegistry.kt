/*
 * Keeps a concurrent map from ClientId to ClientWireEntry, where each entry stays in the map for
 * as long as its wire lifetime lasts, and evicts entries that are too old or too large. register
 * ties addEntry and removeEntry to the wire lifetime. touch/updateTimestamp set the lastAccess
 * mark and detach/clearTimestamp clear it; that mark gates both eviction checks. On construction,
 * up to two background loops start on the registry lifetime: an expiry sweep when timeToLive is
 * set and a size sweep when autoCleanup is on. Every eviction goes through clearWire, which drops
 * the map entry and then terminates the session on the EDT.
 */
package com.intellij.platform.split.connection.registry

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.util.text.Formats
import com.intellij.platform.split.connection.impl.client.session.ClientSession
import com.intellij.platform.split.connection.settings.wire.values.ConnectionSettings
import com.jetbrains.codeWithMe.model.ReflectionHelper
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.threading.coroutines.launch
import java.lang.reflect.InvocationTargetException
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.time.delay
import org.jetbrains.annotations.TestOnly
import kotlin.coroutines.coroutineContext
import kotlin.time.toJavaDuration

/**
 * A null timeToLive turns off expiry entirely, while a null pollInterval or sizeLimit falls back
 * to the matching ConnectionSettings value each time it is read.
 */
class ClientWireRegistry(
  private val lifetime: Lifetime,
  private val autoCleanup: Boolean = true,
  private val logEnabled: Boolean = false,
  private val timeToLive: Duration? = null,
  private val pollInterval: Duration? = null,
  private val sizeLimit: Long? = null
) {

  /**
   * Holds at most one entry per ClientId, because addEntry inserts with putIfAbsent and throws
   * when a key is already present.
   */
  private val entries = ConcurrentHashMap<ClientId, ClientWireEntry>()

  companion object {

    // unpackStrings cycles through these by character index modulo 7, combining each with the
    // block's mask.
    private val XOR_KEYS = intArrayOf(2, 27, 3, 119, 38, 69, 30)

    // Has 256 entries, indexed by the low byte of an encoded string's first char, so every index
    // from `and 0xff` is in range; decrypt subtracts the value it finds from both of its key
    // bytes.
    private val SHIFTS = intArrayOf(
      37, 40, 32, 18, 47, 223, 119, 227, 73, 200,
      163, 82, 242, 246, 158, 107, 53, 233, 188, 218,
      36, 219, 141, 199, 90, 27, 100, 29, 220, 180,
      149, 147, 225, 98, 20, 125, 8, 235, 183, 122,
      87, 161, 88, 145, 78, 175, 226, 121, 43, 117,
      105, 151, 17, 173, 74, 198, 189, 213, 33, 168,
      153, 64, 194, 185, 222, 221, 2, 16, 50, 207,
      252, 22, 49, 23, 42, 203, 157, 230, 202, 171,
      240, 6, 131, 44, 251, 224, 243, 84, 38, 26,
      55, 111, 228, 178, 54, 28, 231, 1, 57, 34,
      75, 247, 35, 14, 77, 79, 58, 140, 253, 52,
      109, 51, 172, 99, 195, 176, 128, 182, 96, 31,
      67, 193, 209, 138, 142, 86, 196, 132, 25, 70,
      108, 136, 144, 250, 135, 150, 19, 76, 95, 179,
      160, 167, 216, 170, 11, 120, 10, 113, 134, 154,
      254, 201, 61, 159, 65, 72, 206, 13, 186, 184,
      133, 255, 114, 63, 156, 204, 66, 85, 205, 0,
      127, 60, 181, 56, 101, 45, 210, 164, 152, 177,
      187, 110, 137, 41, 241, 238, 9, 165, 197, 237,
      80, 212, 30, 169, 115, 15, 102, 104, 166, 244,
      39, 211, 21, 208, 236, 162, 217, 106, 192, 89,
      129, 48, 126, 146, 191, 143, 59, 62, 174, 229,
      68, 112, 5, 92, 69, 124, 91, 103, 3, 249,
      232, 81, 24, 71, 245, 139, 130, 155, 93, 97,
      234, 12, 190, 7, 94, 148, 123, 239, 83, 248,
      215, 118, 46, 214, 116, 4
    )

    // Strings are kept encoded and decoded lazily on first use.
    private val encryptedStrings: Array<String?> = unpackStrings()
    // Has one slot per packed string, the same 82 as unpackStrings fills, and decrypt fills each
    // slot the first time that index is requested.
    private val decryptedStrings = arrayOfNulls<String>(82)

    // The pattern carries no zone, so updateTimestamp adds the system default zone with withZone
    // before formatting an Instant; java.time cannot format date fields of an Instant without one.
    val timeFormatter: DateTimeFormatter =
      DateTimeFormatter.ofPattern(decrypt(-1087618860 - 33766, 1087618860 + 45284, 78818032486094L.toInt()))

    // Walks the packed data one segment at a time, XORs each segment's chars with mask xor
    // XOR_KEYS[index % 7], and stores the interned result in the next slot.
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(82)
      var count = 0
      var data = ""
      var dataLength = data.length
      var segmentLength = 8
      var position = -1
      var mask = 72
      var lastBlock = false
      while (true) {
        // On the first pass this moves position from -1 to 0; on later passes it steps past the
        // length char read at the end of the previous segment.
        position++
        val chars = data.substring(position, position + segmentLength).toCharArray()
        var index = 0
        do {
          chars[index] = (chars[index].code xor (mask xor XOR_KEYS[index % 7])).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += segmentLength
        // Only segments after the first in a block have a length prefix; the first segment's
        // length is fixed by segmentLength before the block starts.
        if (position < dataLength) {
          // each following segment is prefixed by its length
          segmentLength = data[position].code
          continue
        }
        // The second block sets lastBlock, so running out of its data returns the filled array
        // instead of starting another block.
        if (lastBlock) {
          return strings
        }
        // Switches to the second block, whose first segment is 26 chars long and whose mask is
        // 126, with count carrying on from where the first block left off.
        data = ""
        dataLength = data.length
        segmentLength = 26
        position = -1
        mask = 126
        lastBlock = true
      }
    }

    // The slot index is (selector xor key xor constant) masked to 16 bits, and it must land in
    // 0..81 or the array read throws. Cached results are returned at once.
    private fun decrypt(selector: Int, seed: Int, key: Int): String {
      val index = (selector xor key xor 0xffffba71.toInt()) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      val shift = SHIFTS[chars[0].code and 0xff]
      val mixed = seed xor key
      // Subtracting the table shift and adding 256 keeps each key in 0..255. For example, a low
      // byte of 10 with shift 37 gives -27, which becomes 229.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate keys. After each char is decoded, its key is rotated
      // right by 3 within a byte and XORed with the decoded char, so every later char depends on
      // the earlier ones.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decryptedStrings[index] = decoded
      return decoded
    }
  }

  init {
    val key = 136037106438241L
    // The debug lambda runs only when debug logging is enabled, so the strings are decoded and the
    // durations formatted only in that case.
    LOG.debug {
      val ttl = timeToLive?.let { Formats.formatDuration(it) }
      val poll = pollInterval?.let { Formats.formatDuration(it) }
      decrypt(1687657320 + 52905, 1687657320 + 33431, key.toInt()) + autoCleanup +
      decrypt(1687657320 + 52906, -1687657320 - 44957, key.toInt()) + logEnabled +
      decrypt(1687657320 + 52907, 1687657320 + 50590, key.toInt()) + ttl +
      decrypt(1687657320 + 52908, -1687657320 - 31640, key.toInt()) + poll +
      decrypt(1687657320 + 52909, 1687657320 + 53435, key.toInt()) + sizeLimit
    }
    lifetime.onTermination { logTermination() }
    // The poll interval is resolved once here, so a later change to the settings value does not
    // alter the period of a loop that is already running.
    if (timeToLive != null) {
      lifetime.launch(Dispatchers.IO) { scheduleCleanup(lifetime, getPollInterval()) }
    }
    // The size sweep starts independently of timeToLive, so size limits apply even when expiry is
    // turned off.
    if (autoCleanup) {
      lifetime.launch(Dispatchers.IO) { scheduleLimitChecks(lifetime, getPollInterval()) }
    }
  }

  /**
   * Throws IllegalStateException when timeToLive is null. checkExpiry reaches this only after
   * isExpired has returned true, which requires a non-null timeToLive.
   */
  private fun getTimeToLive(): Duration {
    val key = 84698355540913L
    return checkNotNull(timeToLive) { decrypt(-1600495770 + 14944, 1600495770 - 16999, key.toInt()) }
  }

  private fun getPollInterval(): Duration = pollInterval ?: ConnectionSettings.pollInterval().value.toJavaDuration()

  /**
   * This is read on every enforceLimit call, so a changed settings limit takes effect on the next
   * sweep.
   */
  private fun getSizeLimit(): Long = sizeLimit ?: ConnectionSettings.sizeLimit().value

  fun size(): Int = entries.size

  operator fun contains(clientId: ClientId): Boolean {
    val key = 59248067924381L
    val contains = entries.containsKey(clientId)
    LOG.info(decrypt(1005962250 - 22565, 1005962250 - 17750, key.toInt()) + clientId.value +
             decrypt(1005962250 - 22564, 1005962250 - 20980, key.toInt()) + contains)
    return contains
  }

  /**
   * Unlike getEntry, this throws IllegalStateException naming the id when there is no entry;
   * disconnect and isExpired(ClientId) depend on that.
   */
  fun requireEntry(clientId: ClientId): ClientWireEntry {
    val key = 109916689163055L
    return getEntry(clientId)
           ?: throw IllegalStateException(decrypt(113899830 - 8164, 113899830 + 368, key.toInt()) + clientId.value +
                                          decrypt(113899830 - 8163, 113899830 - 3120, key.toInt()))
  }

  fun getEntry(clientId: ClientId): ClientWireEntry? {
    val key = 1688519540971L
    val entry = entries[clientId]
    LOG.info(decrypt(-597417060 + 5880, -597417060 + 3502, key.toInt()) + clientId.value +
             decrypt(-597417060 + 5881, 597417060 - 6804, key.toInt()) + entry)
    return entry
  }

  /**
   * Copies the matching pairs into a LinkedHashMap in the map's iteration order and returns a
   * detached list, so later registry changes do not show up in it.
   */
  fun filterEntries(filter: (ClientId, ClientWireEntry) -> Boolean): List<ClientWireEntry> =
    entries.filterTo(LinkedHashMap()) { filter(it.key, it.value) }.values.toList()

  /**
   * Returns null both when no entry exists and when the client has no lifetime session, and writes
   * a different log line for each case.
   */
  fun getSession(clientId: ClientId): ClientSession? {
    val key = 34819863206829L
    LOG.info(decrypt(-563338860 + 16441, -563338860 + 23311, key.toInt()) + clientId.value)
    val entry = getEntry(clientId)
    if (entry == null) {
      LOG.info(decrypt(-563338860 + 16442, 563338860 - 23025, key.toInt()) + clientId.value +
               decrypt(-563338860 + 16443, 563338860 - 17509, key.toInt()))
      return null
    }

    val session = entry.session.client.lifetimeSession()
    if (session == null) {
      LOG.info(decrypt(-563338860 + 16436, 563338860 + 5230, key.toInt()) + entry.session.client.name)
      return null
    }

    LOG.info(decrypt(-563338860 + 16437, -563338860 - 4990, key.toInt()) + clientId.value)
    return session
  }

  /**
   * The monitor serializes getOrCreate calls on this registry, so two such calls for the same id
   * run creator only once. A direct register call in between is not covered, and in that case
   * addEntry throws.
   */
  @Synchronized
  fun getOrCreate(clientId: ClientId, creator: () -> ClientWireEntry): ClientWireEntry {
    val existing = getEntry(clientId)
    if (existing != null) {
      return existing
    }
    val entry = creator()
    register(clientId = clientId, wireEntry = entry)
    return entry
  }

  /**
   * This is a snapshot copy of the values.
   */
  fun getAllEntries(): List<ClientWireEntry> = entries.values.toList()

  /**
   * bracketIfAlive adds the entry now and removes it when the wire lifetime ends, so map
   * membership follows the wire. A duplicate id makes addEntry throw here.
   */
  fun register(clientId: ClientId, wireEntry: ClientWireEntry) {
    val key = 17362471562271L
    val id = wireEntry.session.client.id
    LOG.info(decrypt(2081260530 - 60795, 2081260530 - 61937, key.toInt()) + id +
             decrypt(2081260530 - 60798, 2081260530 - 39133, key.toInt()) + clientId.value +
             decrypt(2081260530 - 60797, -2081260530 + 38177, key.toInt()))
    wireEntry.session.wire.lifetime.bracketIfAlive(
      { addEntry(clientId, wireEntry) },
      { removeEntry(clientId) }
    )
    LOG.info(decrypt(2081260530 - 60800, 2081260530 - 35284, key.toInt()) + id +
             decrypt(2081260530 - 60799, 2081260530 - 57495, key.toInt()) + clientId.value +
             decrypt(2081260530 - 60802, -2081260530 + 38972, key.toInt()))
  }

  /**
   * Throws for an unknown id, whereas remove ignores one.
   */
  fun disconnect(id: ClientId) {
    val key = 109156819110177L
    LOG.info(decrypt(-225309330 + 9697, 225309330 - 12283, key.toInt()) + id.value)
    clearWire(requireEntry(id))
  }

  /**
   * The map entry is removed first so that sweeps and lookups stop seeing it. Termination is then
   * posted to the EDT with ModalityState.any(), so it runs even while a modal dialog is open; the
   * removed value, which may be null, is passed along.
   */
  private fun clearWire(entry: ClientWireEntry) {
    val key = 41841294635634L
    val session = entry.session
    val removed = entries.remove(session.client.clientId)
    LOG.info(decrypt(276819840 - 42845, 276819840 - 40578, key.toInt()) + session.client.id +
             decrypt(276819840 - 42846, 276819840 - 32923, key.toInt()) + entry.session.client.clientId.value)

    lifetime.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      session.terminate(removed)
    }
  }

  /**
   * Does nothing when the id is unknown.
   */
  fun remove(clientId: ClientId) {
    val key = 72082092287385L
    LOG.info(decrypt(343796610 + 62537, 343796610 + 53191, key.toInt()) + clientId.value)
    val present = getEntry(clientId)
    LOG.info(decrypt(343796610 + 62562, 343927680 - 61296, key.toInt()) + clientId.value +
             decrypt(343796610 + 62538, 343927680 - 63187, key.toInt()) + (present != null))
    if (present != null) {
      clearWire(present)
    }
  }

  fun touch(id: ClientId) {
    val key = 96989298456673L
    LOG.info(decrypt(-346942290 - 21113, 346942290 + 27458, key.toInt()) + id.value +
             decrypt(-346942290 - 21112, -346942290 - 18140, key.toInt()))
    val entry = getEntry(id)
    if (entry == null) {
      LOG.info(decrypt(-346942290 - 21138, -346942290 - 12998, key.toInt()) + id.value +
               decrypt(-346942290 - 21111, -346942290 - 23143, key.toInt()))
      return
    }
    updateTimestamp(entry)
  }

  /**
   * The current time comes from a static no-arg method invoked reflectively.
   * InvocationTargetException is unwrapped so the callee's own exception reaches the caller. A
   * non-null lastAccess makes the entry eligible for both expiry and size eviction.
   */
  fun updateTimestamp(entry: ClientWireEntry) {
    val key = 100867671008919L
    // epoch milliseconds, obtained through a reflective lookup
    val args = ReflectionHelper.noArgs()
    val method = ReflectionHelper.method(2818326855476620030L, key)
    val now = try {
      method.invoke(null, *args) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    LOG.info(decrypt(-364112460 + 34587, -364112460 + 43785, key.toInt()) + entry.session.client.id +
             decrypt(-364112460 + 34584, -364112460 + 35231, key.toInt()) +
             timeFormatter.withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(now)) +
             decrypt(-364112460 + 34585, -364112460 + 37903, key.toInt()) + now)
    entry.lastAccess = now
  }

  private fun checkExpiry(wireEntry: ClientWireEntry) {
    val key = 3076569513327L
    val id = wireEntry.session.client.id
    LOG.debug {
      decrypt(-1372958250 + 13660, -1372958250 + 17530, key.toInt()) + id +
      decrypt(-1372958250 + 13661, 1372958250 - 29171, key.toInt())
    }
    if (!isExpired(wireEntry)) {
      LOG.debug {
        decrypt(-1372958250 + 13658, 1372958250 - 40400, key.toInt()) + id +
        decrypt(-1372958250 + 13659, 1372958250 - 29281, key.toInt())
      }
      return
    }
    LOG.info(decrypt(-1372958250 + 13658, 1372958250 - 40400, key.toInt()) + id +
             decrypt(-1372958250 + 13656, 1372958250 - 23204, key.toInt()) + Formats.formatDuration(getTimeToLive()) +
             decrypt(-1372958250 + 13657, 1372958250 - 20805, key.toInt()))
    clearWire(wireEntry)
  }

  /**
   * Entries without lastAccess are skipped. An entry is evicted only when its size is strictly
   * above the limit: with a limit of 104857600 bytes, a client of exactly that size stays and one
   * byte more is evicted.
   */
  private fun enforceLimit(wireEntry: ClientWireEntry) {
    val key = 33614522318501L
    val id = wireEntry.session.client.id
    LOG.debug {
      decrypt(-2108260950 + 18256, 2108260950 - 11974, key.toInt()) + id +
      decrypt(-2108260950 + 18236, 2108260950 - 27066, key.toInt())
    }
    if (wireEntry.lastAccess == null) {
      LOG.debug {
        decrypt(-2108260950 + 18256, 2108260950 - 11974, key.toInt()) + id +
        decrypt(-2108260950 + 18237, -2108260950 + 30165, key.toInt())
      }
      return
    }
    val totalSize = wireEntry.session.client.sizeInBytes
    if (totalSize <= getSizeLimit()) {
      LOG.debug {
        decrypt(-2108260950 + 18256, 2108260950 - 11974, key.toInt()) + id +
        decrypt(-2108260950 + 18230, 2108260950 - 8417, key.toInt()) + describeSize(totalSize) +
        decrypt(-2108260950 + 18231, -2108260950 + 16461, key.toInt()) + describeSize(getSizeLimit())
      }
      return
    }
    LOG.info(decrypt(-2108260950 + 18256, 2108260950 - 11974, key.toInt()) + id +
             decrypt(-2108260950 + 18232, 2108260950 - 4853, key.toInt()) + describeSize(totalSize) +
             decrypt(-2108260950 + 18233, 2108260950 - 21743, key.toInt()) + describeSize(getSizeLimit()))
    clearWire(wireEntry)
  }

  /**
   * Iterates the live concurrent map; ConcurrentHashMap iterators are weakly consistent, so
   * clearWire can remove entries during the loop without causing an exception.
   */
  fun checkAllExpiry() {
    val key = 106338453737964L
    LOG.debug { decrypt(641587650 - 28189, -641587650 + 32673, key.toInt()) + entries.size }
    entries.values.forEach(::checkExpiry)
  }

  private fun enforceLimits() {
    val key = 65782421987523L
    LOG.debug { decrypt(-702928410 + 28834, -702928410 + 31883, key.toInt()) + entries.size }
    entries.values.forEach(::enforceLimit)
  }

  /**
   * Clearing lastAccess exempts the entry from both sweeps until the next touch. An unknown id is
   * ignored.
   */
  fun detach(id: ClientId) {
    val entry = getEntry(id) ?: return
    clearTimestamp(entry)
  }

  fun clearTimestamp(entry: ClientWireEntry) {
    val key = 10403099948694L
    LOG.info(decrypt(-689166060 - 7243, 689166060 - 15177, key.toInt()) + entry.session.client.id +
             decrypt(-689166060 - 7224, 689166060 - 20789, key.toInt()))
    entry.lastAccess = null
  }

  @TestOnly
  fun isExpiredForTest(clientId: ClientId): Boolean = isExpired(clientId)

  private fun isExpired(clientId: ClientId): Boolean = isExpired(requireEntry(clientId))

  /**
   * Returns false when there is no TTL or no lastAccess. Otherwise the entry expires once now is
   * at or past lastAccess + TTL. Example: lastAccess 1000000 with a 5-minute TTL gives 1300000; at
   * now 1180000, 120 s and 2 minutes are left.
   */
  private fun isExpired(wireEntry: ClientWireEntry): Boolean {
    val key = 28276870076165L
    val id = wireEntry.session.client.id
    LOG.debug {
      decrypt(1194571980 + 46222, -1194571980 - 19716, key.toInt()) + id +
      decrypt(1194571980 + 46204, 1194571980 + 25961, key.toInt())
    }
    if (timeToLive == null) {
      LOG.debug {
        decrypt(1194571980 + 46222, -1194571980 - 19716, key.toInt()) + id +
        decrypt(1194571980 + 46205, 1194571980 + 44240, key.toInt())
      }
      return false
    }
    val lastAccess = wireEntry.lastAccess
    if (lastAccess == null) {
      LOG.info(decrypt(1194571980 + 46222, -1194571980 - 19716, key.toInt()) + id +
               decrypt(1194571980 + 46206, 1194571980 + 35109, key.toInt()))
      return false
    }
    val expirationTime = lastAccess + getTimeToLive().toMillis()
    // epoch milliseconds, obtained through a reflective lookup
    val args = ReflectionHelper.noArgs()
    val method = ReflectionHelper.method(-2986177522404140180L, key)
    val now = try {
      method.invoke(null, *args) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    if (now < expirationTime) {
      // Integer division truncates, so 119 seconds left is reported as 1 minute.
      val secondsLeft = (expirationTime - now) / 1000
      val minutesLeft = secondsLeft / 60
      LOG.debug {
        decrypt(1194571980 + 46222, -1194571980 - 19716, key.toInt()) + id +
        decrypt(1194571980 + 46207, -1194571980 - 22386, key.toInt()) + secondsLeft +
        decrypt(1194571980 + 46184, 1194571980 + 49310, key.toInt()) + minutesLeft +
        decrypt(1194571980 + 46185, 1194571980 + 23468, key.toInt())
      }
      return false
    }
    LOG.info(decrypt(1194571980 + 46222, -1194571980 - 19716, key.toInt()) + id +
             decrypt(1194571980 + 46186, -1194571980 - 26782, key.toInt()) + wireEntry)
    return true
  }

  /**
   * Formats the byte count followed by the truncated whole megabytes.
   */
  private fun describeSize(bytesSize: Long): String {
    val key = 67411498551968L
    val megabytes = toMegabytes(bytesSize)
    return "$bytesSize" + decrypt(-1986890130 + 64045, -1986890130 + 49005, key.toInt()) + megabytes +
           decrypt(-1986890130 + 64044, -1986890130 + 53186, key.toInt())
  }

  /**
   * This is the closing half of the bracket set up in register. It also runs after clearWire has
   * already removed the key, in which case remove does nothing.
   */
  private fun removeEntry(clientId: ClientId) {
    val key = 129265276078350L
    entries.remove(clientId)
    LOG.info(decrypt(354675420 - 30569, 354675420 - 39509, key.toInt()) + clientId.value +
             decrypt(354675420 - 30637, -354675420 + 59811, key.toInt()))
  }

  /**
   * putIfAbsent keeps the existing entry, and the exception names both the id and the client
   * already holding it.
   */
  private fun addEntry(clientId: ClientId, wireEntry: ClientWireEntry) {
    val key = 78182554736677L
    val previous = entries.putIfAbsent(clientId, wireEntry)
    if (previous != null) {
      throw IllegalStateException(decrypt(-1265087640 + 22193, -1265087640 + 36557, key.toInt()) + clientId.value +
                                  decrypt(-1265087640 + 22194, -1265087640 + 45065, key.toInt()) + previous.session.client.id +
                                  decrypt(-1265087640 + 22195, 1265087640 - 24311, key.toInt()))
    }
  }

  private fun logTermination() {
    LOG.info(decrypt(-5767080 + 32528, 5767080 - 8777, 68221266281813L.toInt()))
  }

  private suspend fun scheduleCleanup(lifetime: Lifetime, delay: Duration = getPollInterval()) {
    val key = 67939034287944L
    runPeriodically(lifetime, delay, decrypt(-1241626110 + 43896, 1241626110 - 23629, key.toInt())) {
      checkAllExpiry()
    }
  }

  private suspend fun scheduleLimitChecks(lifetime: Lifetime, delay: Duration = getPollInterval()) {
    val key = 121336227170671L
    runPeriodically(lifetime, delay, decrypt(893897400 - 5982, 893897400 - 6059, key.toInt())) {
      enforceLimits()
    }
  }

  /**
   * The action runs before the first delay, so the first sweep happens right away.
   * CancellationException is rethrown so that cancelling the coroutine ends the loop; any other
   * error is logged and the loop carries on. The loop stops once either the lifetime or the
   * coroutine is no longer active.
   */
  private suspend fun runPeriodically(
    lifetime: Lifetime,
    delay: Duration,
    moniker: String,
    action: () -> Unit
  ) {
    val key = 89593317331531L
    LOG.info(decrypt(-299494950 - 59739, -299494950 - 40887, key.toInt()) + moniker +
             decrypt(-299494950 - 59742, -299494950 - 54027, key.toInt()) + delay)
    while (lifetime.isAlive && coroutineContext.isActive) {
      try {
        action()
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Throwable) {
        LOG.error(decrypt(-299494950 - 59741, -299494950 - 56765, key.toInt()) + moniker +
                  decrypt(-299494950 - 59752, 299494950 + 57532, key.toInt()) + e.message, e)
      }
      delay(delay)
    }
  }

  /**
   * Divides twice, truncating, so 1572864 bytes gives 1.
   */
  private fun toMegabytes(bytes: Long): Long = bytes / 1024L / 1024L
}
