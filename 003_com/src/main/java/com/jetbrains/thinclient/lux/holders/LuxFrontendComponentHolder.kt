package com.jetbrains.thinclient.lux.holders

import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel

/**
 * Holds the panel that shows a host component on the client.
 */
class LuxFrontendComponentHolder(val panel: LuxFrontendPanel)
