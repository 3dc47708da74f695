// Stand-in for the maker's JNA binding of quiche's send info (addresses and send time of a packet), over caller memory.
package com.jetbrains.quiche.stubs

import com.sun.jna.Pointer
import com.sun.jna.Structure

@Structure.FieldOrder("from", "from_len", "to", "to_len", "at")
class quiche_send_info(memory: Pointer) : Structure(memory) {
  @JvmField var from = ByteArray(128)
  @JvmField var from_len: Int = 0
  @JvmField var to = ByteArray(128)
  @JvmField var to_len: Int = 0
  @JvmField var at = ByteArray(16)
}
