package com.jetbrains.rdserver.lux.util

/**
 * The token that the LUX watchdog and the dispatch of the client's input to the host's windows wait for. It is a
 * guard (a licence or integrity check) whose source these files do not hold: it gives no token here, so the work it
 * gates stays off.
 */
internal fun guardToken(): Any? = null
