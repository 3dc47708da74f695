package com.intellij.platform.split.connection.a.J.b

import com.intellij.platform.split.connection.a.b
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** Opens peer connections that last as long as a lifetime. */
class Z(private val access: com.intellij.platform.split.connection.a.J.Z?) {
  fun a(lifetime: LifetimeDefinition): M = M(access).also { connection ->
    connection.value = b.CONNECTED
    lifetime.onTermination { connection.value = b.CLOSED }
  }
}
