package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.util.Processor
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ui.bedsl.dsl.util.BeControlSizes
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup
import java.awt.Component
import java.awt.Dimension
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon
import javax.swing.JComponent

/** The icons of a popup's title, for an active and an inactive window. */
class PopupTitleIcon(val regular: Icon? = null, val inactive: Icon? = null)

/** The options of a popup shown to the client of [session], and where it goes; they make its protocol model. */
class BePopupSettings(val session: ClientAppSession) {
  var title: String? = null
  var titleIcon = PopupTitleIcon()
  var adText: String? = null
  var footer: JComponent? = null
  var leftToolbarComponent: Component? = null
  var rightToolbarComponent: ActiveComponent? = null
  var pinCallback: Processor<in JBPopup>? = null
  var cancelCallback: Computable<Boolean>? = null
  var dimensionServiceKey: String? = null
  var useKeyForXYLocation = false
  var requestFocus = true
  var focusable = true
  var resizable = false
  var movable = false
  var modal = false
  var cancelKeyEnabled = true
  var cancelOnClickOutside = true
  var cancelOnWindowDeactivation = true
  var cancelOnOtherWindowOpen = false
  var speedSearchAlwaysShown = false
  var speedSearchEmptyText: String? = null
  var minimumSize: Dimension? = null
  var size: Dimension? = null
  var owner: Component? = null
  var context: BePopupPositionContext? = null
  /** Whether the client closed the popup with OK. */
  var ok = false
  /**
   * Copy-on-write, so listeners can be added or removed while the list is being iterated.
   */
  val popupListeners: MutableList<JBPopupListener?> = CopyOnWriteArrayList()

  /**
   * Only content, context, title, adText, modal, size and focusable go into the model; the other
   * options are not read here.
   */
  fun getBeModel(lifetime: Lifetime, popup: BackendBeAbstractPopup, contentProvider: BePopupContentProvider): BeAbstractPopup {
    val content = contentProvider.createBeContent(lifetime, session, popup.content)
    val model = BeAbstractPopup(content, context, title, adText, modal,
                                size?.let { BeControlSizeCustom(it.width, it.height) } ?: BeControlSizes.defaultSize)
    model.focusable.value = focusable
    // ok is rewritten on every result, so any result other than OK sets it back to false.
    model.result.advise(lifetime) { ok = it == DialogResult.OK }
    return model
  }
}
