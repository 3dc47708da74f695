package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.client.ClientAppSession

/** Where a Swing component is converted for: the conversion differs in borders and size constraints. */
enum class BeConversionContext { POPUP, LUX, SCROLL_PANE, TREE_GRID }

/** How a component is converted to a control model for the client of [session], and kept in step with it. */
class TrackOptions(val session: ClientAppSession, val context: BeConversionContext)
