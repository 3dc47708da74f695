// Stand-in for the host platform's anchors of a component (a corner, the middle of a side, or the centre).
package com.intellij.ui.awt

object AnchoredPoint {
  enum class Anchor { TOP_LEFT, TOP, TOP_RIGHT, LEFT, CENTER, RIGHT, BOTTOM_LEFT, BOTTOM, BOTTOM_RIGHT }
}
