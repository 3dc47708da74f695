package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigDurationEntry
import kotlin.time.Duration
import kotlin.time.toDuration

/** The entered duration, or null while the text is not a number. */
fun ConnectionConfigDurationEntry.toKotlinDurationOrNull(): Duration? = value.toLongOrNull()?.toDuration(unit)

/** The delay of one direction of a round trip. */
fun Duration.toTransportDelay(): Duration = this / 2
