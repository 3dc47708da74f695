package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import javax.swing.JComponent

/** The content of a popup shown to a client: its Swing component, converted to a control model when shown. */
abstract class BePopupContentProvider(protected val conversionContext: BeConversionContext = BeConversionContext.POPUP) {
  abstract val initialContent: JComponent

  /**
   * Null until set; setFinalRunnable replaces any earlier runnable rather than adding to it.
   */
  private var onFinal: Runnable? = null

  /** Run once the client closed the popup. */
  val finalRunnable: Runnable? get() = onFinal

  fun setFinalRunnable(runnable: Runnable?) {
    onFinal = runnable
  }

  /** Adjusts the popup's options to this content. */
  open fun modifySettings(settings: BePopupSettings) {
  }

  /**
   * Converts the given content, which need not be initialContent, under this provider's conversion
   * context and the given lifetime.
   */
  open fun createBeContent(lifetime: Lifetime, session: ClientAppSession, content: JComponent): BeControl =
    content.toBeModel(TrackOptions(session, context = conversionContext), lifetime)
}
