@file:JvmName("ThinClientFontMetricsReporterKt")

package com.jetbrains.thinclient.unattendedHost

import com.intellij.openapi.diagnostic.Logger

/**
 * Shared by the reporter files. JvmName keeps the facade class name
 * ThinClientFontMetricsReporterKt.
 */
internal val logger = Logger.getInstance(ThinClientFontMetricsReporter::class.java)
