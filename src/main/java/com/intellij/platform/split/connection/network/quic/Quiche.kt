package com.intellij.platform.split.connection.network.quic

import com.jetbrains.quiche.stubs.QuicheLibrary
import com.sun.jna.Native

/** The native quiche library, loaded on first use. */
object Quiche {
  /**
   * Loaded once, on first access, so code that never touches quiche needs no native library.
   */
  val library: QuicheLibrary by lazy { Native.load("quiche", QuicheLibrary::class.java) }
}
