// Stand-in for the host platform's status-bar progress panel: the client property of its placeholder balloons.
package com.intellij.openapi.wm.impl.status

object InfoAndProgressPanel {
  const val FAKE_BALLOON = "InfoAndProgressPanel.fakeBalloon"
}
