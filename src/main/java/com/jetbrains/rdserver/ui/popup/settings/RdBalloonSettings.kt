package com.jetbrains.rdserver.ui.popup.settings

import com.jetbrains.rd.ide.model.BeBalloonSettings
import javax.swing.JComponent

/** The content and title of a balloon shown to a client. */
class RdBalloonSettings(val content: JComponent) {
  private var title: String? = null

  fun setTitle(title: String?) {
    this.title = title
  }

  /**
   * Only the title goes into the model; the content is not part of it.
   */
  fun toBeModel(): BeBalloonSettings = BeBalloonSettings(title)
}
