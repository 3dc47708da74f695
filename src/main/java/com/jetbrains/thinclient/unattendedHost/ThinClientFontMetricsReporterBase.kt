package com.jetbrains.thinclient.unattendedHost

import com.jetbrains.codeWithMe.model.RemoteControlSession
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Graphics2D

/**
 * Tells the host how this client measures text, so that the host lays out the text it streams as the client draws it.
 */
interface ThinClientFontMetricsReporterBase {
  /**
   * Starts reporting for session. The listeners are tied to lifetime and stop when it ends.
   */
  fun initialize(lifetime: Lifetime, session: RemoteControlSession)

  /** Called when text drawn with [g] did not fit the size the host gave it. */
  fun onMisSizedTextRendering(session: RemoteControlSession, g: Graphics2D)
}
