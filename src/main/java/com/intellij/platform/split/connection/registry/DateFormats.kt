/*
 * Exposes the shared time formatter of ClientWireRegistry through an instance property.
 */
package com.intellij.platform.split.connection.registry

import java.time.format.DateTimeFormatter

class DateFormats {
  val formatter: DateTimeFormatter
    get() = ClientWireRegistry.timeFormatter
}
