package com.intellij.platform.split.connection.a.J.b

import com.intellij.platform.split.connection.a.b
import com.jetbrains.rd.util.reactive.Property

/** A peer connection: its state as it changes, and the access the peer asked for. */
class M(private val access: com.intellij.platform.split.connection.a.J.Z?) : Property<b>(b.CONNECTING) {
  fun a(): com.intellij.platform.split.connection.a.J.Z? = access
}
