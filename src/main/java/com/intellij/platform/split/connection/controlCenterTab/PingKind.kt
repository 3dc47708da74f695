package com.intellij.platform.split.connection.controlCenterTab

/**
 * Each kind carries its own description text.
 */
enum class PingKind(val description: String) {
  DIRECT("Direct ping"),
  UI("UI ping"),
}
