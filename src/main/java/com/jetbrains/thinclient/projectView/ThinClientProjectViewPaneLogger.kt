@file:JvmName("ThinClientProjectViewPaneKt")

package com.jetbrains.thinclient.projectView

import com.intellij.openapi.diagnostic.Logger

/**
 * One logger for this package, named after the pane class.
 */
internal val LOG = Logger.getInstance(ThinClientProjectViewPane::class.java)
