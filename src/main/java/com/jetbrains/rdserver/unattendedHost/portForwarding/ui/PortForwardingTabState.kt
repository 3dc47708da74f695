/*
 * Holds the reactive UI state of a port forwarding tab, keeping reverse, direct and exposed ports
 * in separate lists and mirroring them into one combined list. Each change to any of the three
 * lists rebuilds allForwardedPorts in the fixed order reverse, direct, exposed. Adding and
 * removing by object route to a list by the port's runtime subtype, while removal by index walks
 * the lists in that same order. A companion table unpacks strings once at class load and decodes
 * each on first request, caching the result.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData

/**
 * Apart from hasUnsavedChanges, which is an OptProperty, every observable value starts in a
 * defined state: no ports, no selection, local, and no input errors.
 */
data class PortForwardingTabState(
  var isSaving: Boolean = false,
  val hasPorts: Property<Boolean> = Property(false),
  val selectedPort: Property<ForwardedPortUiData?> = Property(null),
  val reverseForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val directForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val exposedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val allForwardedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val isRemote: Property<Boolean> = Property(false),

  val hasUnsavedChanges: OptProperty<Boolean> = OptProperty(false),

  var hasNoInputErrors: Property<Boolean> = Property(true)
) {

  /**
   * The order here must match the order used when rebuilding allForwardedPorts, so an index into
   * the combined list maps onto these lists.
   */
  private val allListsForForwardedPorts: List<ViewableList<ForwardedPortUiData>> =
    listOf(reverseForwardPorts, directForwardPorts, exposedPorts)

  init {
    // Subscriptions use an eternal lifetime, so they stay active for as long as the lists exist.
    allListsForForwardedPorts.forEach { list -> list.advise(Lifetime.Eternal) { updateAllForwardedPortsList() } }
  }

  fun getAllListsForForwardedPorts(): List<ViewableList<ForwardedPortUiData>> = allListsForForwardedPorts

  /**
   * Treats the three lists as one sequence. For example, with sizes 2, 3 and 1, index 4 skips the
   * first list (4 becomes 2) and removes element 2 of directForwardPorts. Index 6 runs past all of
   * them and yields null.
   */
  fun removeForwardedPortAt(index: Int): ForwardedPortUiData? {
    var currentIndex = index
    for (list in allListsForForwardedPorts) {
      if (currentIndex < list.size) {
        return list.removeAt(currentIndex)
      }
      currentIndex -= list.size
    }
    return null
  }

  /**
   * The subscription added in init then rebuilds the combined list.
   */
  fun addForwardedPort(portData: ForwardedPortUiData) {
    findTargetForwardedPortsList(portData).add(portData)
  }

  fun addForwardedPorts(portsData: List<ForwardedPortUiData>) {
    portsData.forEach { addForwardedPort(it) }
  }

  /**
   * Only the list matching the port's subtype is searched.
   */
  fun removeForwardedPort(portData: ForwardedPortUiData) {
    findTargetForwardedPortsList(portData).remove(portData)
  }

  /**
   * Any subtype other than the three known ones raises an IllegalStateException whose message ends
   * with that class's simple name.
   */
  private fun findTargetForwardedPortsList(portUiData: ForwardedPortUiData): ViewableList<ForwardedPortUiData> {
    return when (portUiData) {
      is ForwardedReversePortUiData -> reverseForwardPorts
      is ForwardedExposedPortUiData -> exposedPorts
      is ForwardedDirectPortUiData -> directForwardPorts
      else -> error(decodeString(-2130640128, 2130623462, 130178328112099L.toInt()) + portUiData::class.java.simpleName)
    }
  }

  /**
   * Clearing first and then re-adding avoids duplicates, at the cost of a full rebuild on every
   * single change.
   */
  private fun updateAllForwardedPortsList() {
    allForwardedPorts.clear()
    allForwardedPorts.addAll(reverseForwardPorts)
    allForwardedPorts.addAll(directForwardPorts)
    allForwardedPorts.addAll(exposedPorts)
  }

  companion object {
    // Per-string start offsets, chosen by the first character of an encoded string
    private val KEY_OFFSETS = intArrayOf(
      148, 62, 91, 65, 224, 181, 63, 77, 141, 182, 249, 9, 206, 23, 188, 164,
      196, 204, 76, 119, 207, 11, 7, 121, 117, 93, 14, 158, 29, 155, 230, 189,
      118, 112, 87, 122, 242, 241, 110, 106, 66, 81, 243, 236, 139, 212, 56, 44,
      95, 250, 12, 174, 210, 152, 53, 235, 13, 127, 231, 61, 51, 161, 27, 79,
      15, 41, 55, 184, 48, 58, 159, 102, 116, 30, 107, 40, 124, 125, 219, 26,
      209, 120, 105, 222, 4, 73, 197, 239, 237, 129, 59, 147, 88, 72, 24, 198,
      2, 43, 162, 191, 145, 78, 170, 211, 244, 246, 6, 46, 96, 166, 39, 190,
      163, 82, 227, 232, 128, 201, 252, 240, 17, 149, 83, 52, 75, 238, 217, 177,
      225, 175, 165, 45, 136, 247, 160, 215, 16, 140, 103, 216, 10, 0, 248, 186,
      153, 151, 25, 154, 179, 193, 8, 137, 220, 19, 226, 109, 1, 60, 144, 142,
      70, 245, 115, 126, 208, 38, 85, 178, 228, 132, 205, 203, 218, 74, 104, 92,
      133, 229, 221, 169, 47, 123, 37, 130, 194, 251, 168, 157, 150, 86, 3, 18,
      89, 101, 21, 98, 199, 234, 67, 33, 22, 111, 172, 99, 90, 94, 187, 131,
      173, 223, 32, 64, 134, 195, 31, 97, 28, 49, 214, 20, 213, 80, 185, 68,
      36, 34, 42, 135, 176, 192, 171, 167, 138, 54, 100, 200, 50, 113, 255, 71,
      69, 156, 143, 183, 57, 35, 108, 254, 253, 233, 114, 146, 84, 180, 5, 202
    )

    // Masks applied by character position when unpacking the encoded string table
    private val CHUNK_MASKS = intArrayOf(107, 85, 72, 25, 10, 12, 99)

    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      // The table has 34 slots, the same size as decodedStrings, and each unpacked chunk fills the
      // next slot.
      val strings = arrayOfNulls<String>(34)
      var count = 0
      // Each block holds length-prefixed chunks; the first chunk length is given separately
      for ((data, firstLength, key) in listOf(Triple("", 8, 123), Triple("", 19, 54))) {
        var pos = 0
        var length = firstLength
        while (true) {
          val chunk = data.substring(pos, pos + length).toCharArray()
          for (j in chunk.indices) {
            // The per-position mask cycles every 7 characters. For key 123 and j = 8, the mask
            // index is 1, so each character is XORed with 123 xor 85 = 46.
            chunk[j] = (chunk[j].code xor (key xor CHUNK_MASKS[j % 7])).toChar()
          }
          strings[count++] = String(chunk).intern()
          pos += length
          if (pos >= data.length) break
          // After the first chunk, each chunk's length is read from the character just before it.
          length = data[pos].code
          pos++
        }
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(34)
    }

    private fun decodeString(index: Int, key: Int, salt: Int): String {
      // The slot is kept to 16 bits and is also the cache index, so repeated calls return the
      // cached string.
      val slot = (index xor salt xor 0x28ee) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The first encoded character selects a start offset, which is then subtracted from both
      // running keys.
      val offset = KEY_OFFSETS[chars[0].code and 0xff]
      val mixed = key xor salt
      // A negative result wraps into 0..255. For example, a low byte of 10 and an offset of 30
      // give 236.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits and then mixed with the decoded character.
          // For example, 200 rotates to 25 before the XOR.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
