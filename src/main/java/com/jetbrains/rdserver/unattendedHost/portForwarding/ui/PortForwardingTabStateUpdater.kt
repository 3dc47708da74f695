/*
 * Mirrors per-client forwarded-port events into the port forwarding tab state. Each listener
 * callback first drops non-user TCP ports, then finds the port's UI entry through
 * findForwardedPortUiDataForPort, which picks the reverse, exposed or direct list from the port
 * configuration and matches on the target port number. Adding creates the entry through the
 * factory, bound to the given lifetime. Removing deletes the entry. Every other callback writes
 * the new value into one property of the entry it found. Log texts come from a string table in the
 * companion, decoded on first use and cached.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.portForwarding.utils.ForwardedPortUtil.isNonUserTcpPort
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardPortUiDataFactory
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import javax.swing.Icon

/**
 * Updates the port forwarding tab state when forwarded ports change.
 */
internal class PortForwardingTabStateUpdater(
  private val lifetime: Lifetime,
  private val state: PortForwardingTabState,
) : PerClientPortListener {
  /**
   * Shared by all instances: the string table, a same-sized cache of decoded entries, and one
   * logger.
   */
  companion object {
    /**
     * Declared before decodedStrings, so the table is built before the cache exists.
     */
    private val encodedStrings: Array<String?> = loadEncodedStrings()
    private val decodedStrings = arrayOfNulls<String>(13)
    private val logger = Logger.getInstance(PortForwardingTabStateUpdater.Companion::class.java)

    /**
     * Builds the encoded string table from its two data segments.
     * Each segment holds chunks prefixed by their length, masked with a per-segment key.
     */
    private fun loadEncodedStrings(): Array<String?> {
      // Fills the table by walking segments. A chunk is cut at offset, each of its chars is XORed
      // with the segment key combined with a mask, and the result is interned into the next slot.
      // The char after the chunk gives the next chunk's length.
      val strings = arrayOfNulls<String>(13)
      var count = 0
      var data = ""
      var chunkLength = 8
      var key = 119
      var lastSegment = false
      var offset = -1
      while (true) {
        // Steps past the length char read on the previous pass, or to zero when a segment starts.
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        var index = 0
        do {
          // The mask depends on index mod 7, so the pattern repeats every seven chars within a
          // chunk.
          val mask = when (index % 7) { 0 -> 102; 1 -> 97; 2 -> 8; 3 -> 5; 4 -> 14; 5 -> 8; else -> 108 }
          chars[index] = (chars[index].code xor (key xor mask)).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        offset += chunkLength
        // More data in this segment means its current char is the next chunk length, and the loop
        // continues.
        if (offset < data.length) {
          chunkLength = data[offset].code
          continue
        }
        // The second segment is the last one, so the loop ends once that segment is used up.
        if (lastSegment) break
        // Switches to the second segment, with its own first chunk length and key, exactly once.
        data = ""
        chunkLength = 13
        key = 110
        lastSegment = true
        offset = -1
      }
      return strings
    }

    /**
     * Decodes an entry of the string table, caching the result.
     */
    private fun decodeString(index: Int, seed: Int, methodKey: Int): String {
      // Maps the call's index and methodKey to a table slot, keeping only the low 16 bits. The
      // result must fall inside the 13-entry table, or the array access throws.
      val slot = (index xor methodKey xor 0xffff8f15.toInt()) and 0xffff
      // A cached entry is returned as is, so each slot is decoded at most once.
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The low byte of the entry's first char selects a shift through substitutionKey, and that
      // shift is taken from both key bytes.
      val shift = substitutionKey(chars[0].code and 0xff)
      val mixed = seed xor methodKey
      // Key bytes come from seed xor methodKey. A negative difference wraps into 0..255, so a byte
      // of 5 with a shift of 10 gives 251.
      var low = (mixed and 0xff) - shift
      if (low < 0) {
        low += 256
      }
      var high = ((mixed and 0xffff) ushr 8) - shift
      if (high < 0) {
        high += 256
      }
      // Even positions use the low key and odd positions the high key. After each char its key is
      // rotated right by 3 within a byte, then XORed with the decoded char. For a key of 1, the
      // rotation gives 32 before that XOR. Each char therefore depends on all earlier chars of the
      // same parity, so an entry can only be decoded whole, from its start.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor low).toChar()
          low = (((low ushr 3) or (low shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor high).toChar()
          high = (((high ushr 3) or (high shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }

    /**
     * Gives the shift for each byte value from 0 to 254. Any other input, such as 255, falls to
     * the else branch.
     */
    private fun substitutionKey(value: Int): Int = when (value) {
      0 -> 126; 1 -> 54; 2 -> 59; 3 -> 11; 4 -> 150; 5 -> 161; 6 -> 119; 7 -> 132
      8 -> 142; 9 -> 159; 10 -> 28; 11 -> 143; 12 -> 46; 13 -> 127; 14 -> 158; 15 -> 70
      16 -> 228; 17 -> 13; 18 -> 68; 19 -> 144; 20 -> 94; 21 -> 91; 22 -> 81; 23 -> 216
      24 -> 90; 25 -> 38; 26 -> 34; 27 -> 103; 28 -> 252; 29 -> 29; 30 -> 172; 31 -> 60
      32 -> 128; 33 -> 41; 34 -> 137; 35 -> 116; 36 -> 80; 37 -> 207; 38 -> 97; 39 -> 233
      40 -> 156; 41 -> 124; 42 -> 130; 43 -> 247; 44 -> 82; 45 -> 9; 46 -> 205; 47 -> 85
      48 -> 18; 49 -> 45; 50 -> 125; 51 -> 117; 52 -> 251; 53 -> 109; 54 -> 75; 55 -> 199
      56 -> 194; 57 -> 180; 58 -> 49; 59 -> 15; 60 -> 136; 61 -> 131; 62 -> 190; 63 -> 120
      64 -> 181; 65 -> 25; 66 -> 98; 67 -> 23; 68 -> 47; 69 -> 100; 70 -> 179; 71 -> 108
      72 -> 19; 73 -> 57; 74 -> 77; 75 -> 203; 76 -> 209; 77 -> 79; 78 -> 32; 79 -> 114
      80 -> 234; 81 -> 140; 82 -> 134; 83 -> 173; 84 -> 245; 85 -> 113; 86 -> 253; 87 -> 2
      88 -> 69; 89 -> 86; 90 -> 39; 91 -> 201; 92 -> 51; 93 -> 44; 94 -> 182; 95 -> 230
      96 -> 220; 97 -> 178; 98 -> 229; 99 -> 202; 100 -> 122; 101 -> 6; 102 -> 249; 103 -> 175
      104 -> 166; 105 -> 162; 106 -> 89; 107 -> 43; 108 -> 115; 109 -> 78; 110 -> 198; 111 -> 174
      112 -> 36; 113 -> 107; 114 -> 164; 115 -> 219; 116 -> 152; 117 -> 110; 118 -> 171; 119 -> 65
      120 -> 52; 121 -> 211; 122 -> 168; 123 -> 84; 124 -> 1; 125 -> 20; 126 -> 163; 127 -> 204
      128 -> 53; 129 -> 66; 130 -> 22; 131 -> 58; 132 -> 93; 133 -> 160; 134 -> 232; 135 -> 155
      136 -> 26; 137 -> 218; 138 -> 177; 139 -> 213; 140 -> 206; 141 -> 83; 142 -> 214; 143 -> 35
      144 -> 248; 145 -> 149; 146 -> 96; 147 -> 221; 148 -> 246; 149 -> 170; 150 -> 145; 151 -> 12
      152 -> 101; 153 -> 240; 154 -> 73; 155 -> 195; 156 -> 118; 157 -> 129; 158 -> 212; 159 -> 102
      160 -> 235; 161 -> 56; 162 -> 217; 163 -> 24; 164 -> 147; 165 -> 5; 166 -> 123; 167 -> 141
      168 -> 74; 169 -> 50; 170 -> 48; 171 -> 222; 172 -> 138; 173 -> 157; 174 -> 210; 175 -> 146
      176 -> 167; 177 -> 31; 178 -> 27; 179 -> 231; 180 -> 237; 181 -> 225; 182 -> 165; 183 -> 104
      184 -> 242; 185 -> 0; 186 -> 40; 187 -> 37; 188 -> 64; 189 -> 33; 190 -> 241; 191 -> 236
      192 -> 16; 193 -> 226; 194 -> 187; 195 -> 133; 196 -> 62; 197 -> 112; 198 -> 111; 199 -> 3
      200 -> 10; 201 -> 8; 202 -> 208; 203 -> 188; 204 -> 250; 205 -> 63; 206 -> 193; 207 -> 238
      208 -> 71; 209 -> 255; 210 -> 148; 211 -> 87; 212 -> 183; 213 -> 197; 214 -> 72; 215 -> 55
      216 -> 224; 217 -> 227; 218 -> 189; 219 -> 185; 220 -> 76; 221 -> 67; 222 -> 139; 223 -> 95
      224 -> 106; 225 -> 223; 226 -> 121; 227 -> 254; 228 -> 184; 229 -> 99; 230 -> 42; 231 -> 196
      232 -> 61; 233 -> 215; 234 -> 243; 235 -> 186; 236 -> 17; 237 -> 92; 238 -> 88; 239 -> 30
      240 -> 191; 241 -> 135; 242 -> 153; 243 -> 192; 244 -> 4; 245 -> 7; 246 -> 151; 247 -> 200
      248 -> 244; 249 -> 105; 250 -> 154; 251 -> 21; 252 -> 169; 253 -> 239; 254 -> 176
      else -> 14
    }
  }

  /**
   * Skips the port while the state is saving, and skips it again if it already has an entry, so a
   * port never gets two rows.
   */
  override fun portAdded(session: ClientAppSession, port: ForwardedPort) {
    if (port.isNonUserTcpPort) return
    // Ports are not added while the state is being saved
    if (state.isSaving) return

    val existingUiData = findForwardedPortUiDataForPort(port)
    if (existingUiData != null) {
      // Do nothing, because this means that the port was already added and we already have UI
      return
    }
    state.addForwardedPort(ForwardPortUiDataFactory.createUiDataFromForwardedPort(lifetime, port))
  }

  /**
   * An unknown port is logged and ignored instead of failing.
   */
  override fun portRemoved(session: ClientAppSession, port: ForwardedPort) {
    if (port.isNonUserTcpPort) return

    val uiData = findForwardedPortUiDataForPort(port)
    if (uiData == null) {
      logger.info(decodeString(-1851543675, 1851527963, 1851531414))
      return
    }
    state.removeForwardedPort(uiData)
  }

  override fun nameChanged(session: ClientAppSession, port: ForwardedPort, oldName: String?, newName: String?) {
    if (port.isNonUserTcpPort) return

    // A null name is shown as an empty string.
    findForwardedPortUiDataForPort(port)?.nameProperty?.set(newName ?: "")
  }

  override fun descriptionChanged(session: ClientAppSession, port: ForwardedPort, oldDescription: String?, newDescription: String?) {
    if (port.isNonUserTcpPort) return

    findForwardedPortUiDataForPort(port)?.descriptionProperty?.set(newDescription ?: "")
  }

  override fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {
    if (port.isNonUserTcpPort) return

    // A null icon leaves the current icon in place, unlike the tooltip, where null is stored.
    if (newIcon == null) return
    findForwardedPortUiDataForPort(port)?.statusProperty?.icon?.set(newIcon)
  }

  override fun tooltipChanged(session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {
    if (port.isNonUserTcpPort) return

    // A null tooltip is stored, which clears the text.
    findForwardedPortUiDataForPort(port)?.tooltipProperty?.set(newTooltip)
  }

  override fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {
    if (port.isNonUserTcpPort) return

    val uiData = findForwardedPortUiDataForPort(port)
    if (uiData == null) {
      logger.info(decodeString(1337395521, 1337407780, -1337424301))
      return
    }

    // The entry is marked read-only, and the reason replaces its tooltip.
    uiData.isReadOnlyProperty.set(true)
    uiData.tooltipProperty.set(reason)
  }

  override fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {
    if (port.isNonUserTcpPort) return

    // The exposed URL is shown in the local port column.
    findForwardedPortUiDataForPort(port)?.localPortValueProperty?.set(newUrl)
  }

  override fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ServerSocketPortState) {
    if (port.isNonUserTcpPort) return

    // The entry itself decides what changes for the new socket state.
    findForwardedPortUiDataForPort(port)?.updateStateDependentData(newState)
  }

  /**
   * We check for both exposed and reversed ports configs and return the UI data if it is in the corresponding list.
   */
  private fun findForwardedPortUiDataForPort(port: ForwardedPort): ForwardedPortUiData? {
    // Reverse forwarding is checked before exposure, so a configuration that is both lands in the
    // reverse list.
    val relevantPortMappings = if (port.configuration.isPerClientReversedForwardedPort) {
      state.reverseForwardPorts
    }
    else if (port.configuration.isExposedPort) {
      state.exposedPorts
    }
    else {
      state.directForwardPorts
    }
    // The first entry wins if either its forwarded port has the same target number, or its remote
    // port text parses to it. For example, remote text "8080" matches target 8080, while
    // non-numeric text never matches.
    val uiData = relevantPortMappings.firstOrNull() {
      it.forwardedPortProperty.value?.targetPortNumber == port.targetPortNumber
      || it.remotePortValueProperty.value.toIntOrNull() == port.targetPortNumber
    }

    // Logs the lookup outcome on every call, including a null result.
    logger.info(decodeString(244737731, -244741505, -244717092) + uiData?.name +
                decodeString(244737730, 244719331, -244717092) + uiData?.forwardedPortProperty?.value)
    return uiData
  }
}
