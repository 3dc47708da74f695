// Stand-in for the rd platform's buffer helper.
package com.jetbrains.rd.platform.util

import java.nio.ByteBuffer

/** The bytes from the position to the limit, copied; the position moves to the limit. */
fun ByteBuffer.copyRemaining(): ByteArray = ByteArray(remaining()).also { get(it) }
