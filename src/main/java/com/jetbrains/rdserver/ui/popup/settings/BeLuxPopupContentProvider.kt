package com.jetbrains.rdserver.ui.popup.settings

import com.jetbrains.rdserver.ui.converters.BeConversionContext
import javax.swing.JComponent

/** A popup content that is streamed to the client as it is drawn (window streaming). */
class BeLuxPopupContentProvider(override val initialContent: JComponent) : BePopupContentProvider(BeConversionContext.LUX) {
  /**
   * The size is the content's preferred size at the moment settings are modified; later changes to
   * the content do not update it.
   */
  override fun modifySettings(settings: BePopupSettings) {
    settings.size = initialContent.preferredSize
  }
}
