/*
 * Shows a popup either as a plain AbstractPopup, when a reflection handler is given, or as a model
 * published to a client session. Without a handler, most setters only record values in
 * BePopupSettings, and each show entry point picks a BePopupPositionContext through trySetContext
 * before reaching show(Component?). That method builds a BeAbstractPopup from the settings and,
 * for non-local sessions, puts it into the session's activePopups map. Removing that entry later
 * ends the popup's lifetime and cancels it. dispose is the usual way the entry gets removed.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.PopupShowOptionsBuilder
import com.intellij.openapi.ui.popup.StackingPopupDispatcher
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.CaptionPanel
import com.intellij.ui.ComponentUtil
import com.intellij.ui.TitlePanel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.AbstractPopup
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.ide.model.uiautomation.UIElementId
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.BeComponentAnchor
import com.jetbrains.rd.ide.model.BeEditorAnchor
import com.jetbrains.rd.ide.model.BePopupPositionActiveWindowContext
import com.jetbrains.rd.ide.model.BePopupPositionComponentContext
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ide.model.BePopupPositionDataContextContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorAnchorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionFocusContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenPointContext
import com.jetbrains.rd.ide.model.BePopupRelativePoint
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.protocol.PermittedModalityProtocolEntities
import com.jetbrains.rd.ui.bedsl.dsl.util.BeControlSizes
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.lux.util.isUnderDirectTransfer
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import com.jetbrains.rdserver.ui.feelLuckUi.BeControlsFeelLuckyUiMarker
import com.jetbrains.rdserver.ui.popup.settings.BeLuxPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import java.awt.Component
import java.awt.Dimension
import java.awt.Point
import java.awt.Window
import java.awt.event.InputEvent
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JComponent
import javax.swing.JWindow
import javax.swing.SwingUtilities

/**
 * Holds per-popup state (shown and visible flags, the current model and a unique id) on top of the
 * shared settings object. Whether a reflection handler was passed decides which of the two modes
 * every override uses.
 */
open class BackendBeAbstractPopup(
  val settings: BePopupSettings,
  var popupContentProvider: BePopupContentProvider,
  private val reflectionHandler: BackendBePopupReflectionHandler? = null
) : AbstractPopup() {

  private var isShown: Boolean = false
  private var isVisible: Boolean = false
  private var isDisposed: Boolean = false
  /**
   * Null until show builds it, and set back to null when the session removes this popup's
   * activePopups entry. Code that runs after that point sees no model.
   */
  private var popupModel: BeAbstractPopup? = null
  /**
   * Taken from the shared counter, so it is unique among instances; the first popup gets 1. It is
   * the key into activePopups and the fallback data id when looking up the popup window.
   */
  private val popupId: Int = idCounter.incrementAndGet()

  init {
    // Lets the content provider adjust the settings once, before any setter or show call runs on
    // this instance.
    popupContentProvider.modifySettings(settings)
  }

  private fun isOriginalWithReflection() = reflectionHandler != null

  /**
   * Listeners are mirrored into the settings so that show can call beforeShown on them without
   * relying on the superclass list.
   */
  override fun addListener(listener: JBPopupListener) {
    super.addListener(listener)
    settings.popupListeners.add(listener)
  }


  override fun setShowHints(show: Boolean) {
    // Intentionally does nothing
  }


  /**
   * Without a handler, the text goes only to the settings and the alignment is dropped.
   */
  override fun setAdText(s: String, alignment: Int) {
    if (isOriginalWithReflection()) {
      super.setAdText(s, alignment)
      return
    }
    settings.adText = s
  }

  /**
   * Without a handler, an empty CaptionPanel is returned for a null or empty title. Otherwise a
   * TitlePanel is built from the settings' title icon pair.
   */
  override fun getTitle(): CaptionPanel {
    if (!isOriginalWithReflection()) {
      val titlePanel = CaptionPanel()
      val title = settings.title
      if (title.isNullOrEmpty()) {
        return titlePanel
      }
      val panel = TitlePanel(settings.titleIcon.regular, settings.titleIcon.inactive)
      panel.setText(title)
      return panel
    }
    else {
      return super.getTitle()
    }
  }

  /**
   * Unlike the setters that return early, this one both forwards to the superclass and records the
   * title. That keeps the settings up to date in both modes.
   */
  override fun setCaption(title: String) {
    if (isOriginalWithReflection()) {
      super.setCaption(title)
    }
    settings.title = title
  }

  override fun isModalContext(): Boolean {
    if (isOriginalWithReflection()) {
      return super.isModalContext()
    }
    return settings.modal
  }

  /**
   * The runnable is kept by the content provider. The activePopups removal handler in show runs it
   * after cancelling.
   */
  override fun setFinalRunnable(finalRunnable: Runnable?) {
    if (isOriginalWithReflection()) {
      super.setFinalRunnable(finalRunnable)
      return
    }
    popupContentProvider.setFinalRunnable(finalRunnable)
  }

  override fun setRequestFocus(requestFocus: Boolean) {
    if (isOriginalWithReflection()) {
      super.setRequestFocus(requestFocus)
    }
    settings.requestFocus = requestFocus
  }

  override fun setMinimumSize(size: Dimension?) {
    if (isOriginalWithReflection()) {
      super.setMinimumSize(size)
    }
    settings.minimumSize = size
  }

  override fun setSpeedSearchAlwaysShown() {
    if (isOriginalWithReflection()) {
      super.setSpeedSearchAlwaysShown()
    }
    settings.speedSearchAlwaysShown = true
  }

  override fun setSpeedSearchEmptyText(text: String?) {
    if (isOriginalWithReflection()) {
      super.setSpeedSearchEmptyText(text)
    }
    settings.speedSearchEmptyText = text
  }

  /**
   * Three things are all required: a model exists, show has set the flag (dispose clears it), and
   * the model is still bound.
   */
  override fun isVisible(): Boolean {
    if (isOriginalWithReflection()) {
      return super.isVisible()
    }
    val model = popupModel ?: return false
    if (!isVisible) return false
    return model.isBound
  }

  /**
   * Persistent only when both cancel options are off. For example, cancelOnClickOutside=false with
   * cancelOnOtherWindowOpen=true gives false.
   */
  override fun isPersistent(): Boolean {
    if (isOriginalWithReflection()) {
      return super.isPersistent()
    }
    if (settings.cancelOnClickOutside) return false
    return !settings.cancelOnOtherWindowOpen
  }

  override fun showInCenterOf(aComponent: Component) {
    if (isOriginalWithReflection()) {
      super.showInCenterOf(aComponent)
    }
    else {
      // A component without an id in this session's ConverterStorage falls back to the
      // superclass's Swing placement. With an id, the popup's top-left corner is anchored to the
      // component's center.
      val id = ConverterStorage.getComponentId(aComponent, settings.session)
      if (id == null) {
        super.showInCenterOf(aComponent)
      }
      else {
        val point = BePopupRelativePoint(UIElementId(id.toString()), BeComponentAnchor.CENTER, BeComponentAnchor.TOP_LEFT)
        trySetContext(BePopupPositionComponentContext(point))
        show(aComponent)
      }
    }
  }

  override fun showUnderneathOf(aComponent: Component, useAlignment: Boolean) {
    if (isOriginalWithReflection()) {
      super.showUnderneathOf(aComponent)
    }
    else {
      val id = ConverterStorage.getComponentId(aComponent, settings.session)
      if (id == null) {
        super.showUnderneathOf(aComponent, useAlignment)
      }
      else {
        // Anchors the popup's top-left corner to the component's bottom-left corner, which places
        // it directly below.
        val point = BePopupRelativePoint(UIElementId(id.toString()), BeComponentAnchor.BOTTOM_LEFT, BeComponentAnchor.TOP_LEFT)
        trySetContext(BePopupPositionComponentContext(point))
        show(aComponent)
      }
    }
  }

  override fun show(point: RelativePoint) {
    if (isOriginalWithReflection()) {
      super.show(point)
      return
    }
    // An explicitly set preferred size wins over the current size. That size is what the point
    // context is computed from.
    val popupSize = if (content.isPreferredSizeSet) {
      content.preferredSize
    }
    else {
      content.size
    }
    // If no point context is produced, any context set earlier stays in place; otherwise no
    // context is set at all.
    BeBackendContextProvider.getPointContext(settings.session, point, popupSize)?.let {
      trySetContext(it)
    }
    val owner = point.component
    show(owner)
  }

  override fun showInBestPositionFor(dataContext: DataContext) {
    if (isOriginalWithReflection()) {
      super.showInBestPositionFor(dataContext)
    }
    else {
      val component = dataContext.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)
      // When the context component is not the content itself and is under direct transfer, the
      // location is guessed from the data context. It then goes through show(RelativePoint), which
      // derives a point context. Otherwise the data context itself is the context, and the owner
      // may be null.
      if (component != null && component != content && component.isUnderDirectTransfer()) {
        val location = JBPopupFactory.getInstance().guessBestPopupLocation(dataContext)
        return show(location)
      }
      trySetContext(BePopupPositionDataContextContext())
      show(component)
    }
  }

  override fun showInBestPositionFor(editor: Editor) {
    if (isOriginalWithReflection()) {
      super.showInBestPositionFor(editor)
    }
    else {
      // Returns without showing anything when the editor has no text control id for this session.
      val editorId = BackendEditorHost.textControlIdForSession(editor, settings.session) ?: return
      // An anchor position stored on the editor is converted from visual to logical coordinates.
      // Line, column and leansForward are then passed on, so the client anchors at that text
      // position instead of at the editor as a whole.
      val position = editor.getUserData(PopupFactoryImpl.ANCHOR_POPUP_POSITION)
      if (position == null) {
        trySetContext(BePopupPositionEditorContext(editorId))
        show(editor.contentComponent)
      }
      else {
        val logical = editor.visualToLogicalPosition(position)
        val editorAnchor = BeEditorAnchor(logical.line, logical.column, logical.leansForward)
        trySetContext(BePopupPositionEditorAnchorContext(editorAnchor, editorId))
        show(editor.contentComponent)
      }
    }
  }

  override fun showInScreenCoordinates(owner: Component, point: Point) {
    if (isOriginalWithReflection()) {
      super.showInScreenCoordinates(owner, point)
    }
    else {
      trySetContext(BePopupPositionScreenPointContext(point.x, point.y))
      show(owner)
    }
  }

  override fun showInFocusCenter() {
    if (isOriginalWithReflection()) {
      super.showInFocusCenter()
    }
    else {
      trySetContext(BePopupPositionFocusContext())
      // The focused component can be null; show(Component?) accepts a null owner.
      show(WindowManager.getInstance().getFocusedComponent(project))
    }
  }

  override fun showImpl(showOptions: PopupShowOptionsBuilder) {
    if (isOriginalWithReflection()) {
      super.showImpl(showOptions)
    }
    val options = showOptions.build()
    val ownerId = ConverterStorage.getComponentId(options.owner, settings.session)
    val ownerAnchor = options.ownerAnchor
    // A relative anchor is used only when the owner has a session id and an owner anchor is given.
    // Otherwise the raw screen coordinates from the options become the context.
    if (ownerId != null && ownerAnchor != null) {
      val point = BePopupRelativePoint(
        UIElementId(ownerId.toString()),
        ownerAnchor.toBeComponentAnchor(),
        options.popupAnchor.toBeComponentAnchor())
      trySetContext(BePopupPositionComponentContext(point))
    }
    else {
      trySetContext(BePopupPositionScreenPointContext(options.screenX, options.screenY))
    }
    show(options.owner)
  }

  // Delegates to the overload that accepts a nullable owner
  override fun show(owner: Component) {
    show(owner as Component?)
  }

  internal fun show(owner: Component?) {
    // Listeners hear beforeShown before any model exists. The owner is stored before getBeModel
    // runs, so the model is built with it.
    settings.popupListeners.forEach { it?.beforeShown(LightweightWindowEvent(this)) }
    // The nested lifetime lives until the removal handler below terminates it. It bounds the
    // window registration, the modality permission and every subscription made here.
    val lifetimeDefinition = Lifetime.Eternal.createNested()
    settings.owner = owner
    popupModel = settings.getBeModel(lifetimeDefinition, this, popupContentProvider)
    content.putClientProperty(decryptString(-1440267666, 1440280768, -1440280063), true)
    // Captured once at show time and reused both for the pumping permission and for delivering the
    // removal callback.
    val modalityState = ModalityState.current()
    if (!settings.session.isLocal) {
      val session = settings.session
      val uiModel = BackendPopupModelHost.getInstance(session).uiModel

      // Only focusable popups in a controller session register a BackendPopupWindow wrapping the
      // owner's window under the model. A CLOSE result then disposes the window found by the
      // model's dataId, or by popupId when dataId is unset.
      if (settings.focusable && session.isController) {
        ConverterStorage.getInstance(session).storeComponent(
          BackendPopupWindow(ComponentUtil.getWindow(owner)), popupModel!!, lifetimeDefinition
        )
        popupModel!!.result.advise(lifetimeDefinition) {
          if (it == DialogResult.CLOSE) getPopupWindow(popupModel!!.dataId.valueOrNull as Int? ?: popupId, session)?.dispose()
        }
      }
      logger<BackendBeAbstractPopup>().trace(decryptString(-1440267669, -1440274116, -1440280063) + popupId +
                                             decryptString(-1440267670, 1440284545, -1440280063) + session.clientId)

      PermittedModalityProtocolEntities.getInstance().setModalityForPumping(
        lifetimeDefinition,
        popupModel!!,
        modalityState
      )
      // Publishing the model under popupId makes it visible to the client. The removal advice
      // fires when that key is removed, either by the client or by dispose.
      uiModel.activePopups[popupId] = popupModel!!
      uiModel.activePopups.adviseRemoveItem(
        lifetimeDefinition,
        popupId,
        modalityState
      ) {
        logger<BackendBeAbstractPopup>().trace(decryptString(-1224558279, 1224541936, -1224545946) + popupId +
                                               decryptString(-1224558274, 1224547178, -1224545946) + session.clientId)
        // popupModel is cleared before cancel runs. Because of that, cancel finds no model and
        // writes no CANCEL result over the one the client left.
        setOk(settings.ok)
        popupModel = null

        // Terminating the lifetime first drops the window registration and the subscriptions. Then
        // the popup is cancelled and the content provider's final runnable, if any, runs.
        BackendFeelLuckyUiHelper.getInstance(session).tryExecuteWithUiInteractionMarker(BeControlsFeelLuckyUiMarker()) {
          logger<BackendBeAbstractPopup>().trace(decryptString(1281271318, 1281290384, 1281291855) + session.clientId)
          lifetimeDefinition.terminate()
          cancel()
          popupContentProvider.finalRunnable?.run()
        }
      }
    }
    // beforeShow runs only in a controller session.
    if (settings.session.isController) {
      beforeShow()
    }
    if (isOriginalWithReflection()) {
      reflectionHandler?.reflectedPopupWasShown(this, popupModel!!)
    }
    // Every show signals loaded and a default-size resize on the new model, whether or not the
    // session is local.
    popupModel!!.loaded.fire()
    popupModel!!.resize.fire(BeControlSizes.defaultSize)
    UIUtil.markAsShowing(content, true)
    // Marking the content as showing and giving it a foster parent lets Swing treat it as attached
    // to the owner, although it has no real window of its own here.
    UIUtil.setFosterParent(content, owner)
    val ancestor = SwingUtilities.getWindowAncestor(component) as? JWindow
    // Only when the component sits inside a JWindow does its root pane get a property pointing
    // back to this popup.
    ancestor?.rootPane?.putClientProperty(decryptString(-1440267675, -1440270637, -1440280063), this)
    isShown = true
    isVisible = true
  }

  private fun Dimension.toBeControlSize(): BeControlSize = BeControlSizeCustom(width, height)

  /**
   * Without a handler, showing is never refused. Each show call builds a fresh model and lifetime.
   */
  override fun canShow(): Boolean {
    if (isOriginalWithReflection()) {
      return super.canShow()
    }
    return true
  }

  override fun getContent(): JComponent {
    if (isOriginalWithReflection()) {
      return super.getContent()
    }
    return popupContentProvider.initialContent
  }

  /**
   * Points the context at the project's active window and uses the current window as owner.
   */
  override fun showCenteredInCurrentWindow(project: Project) {
    if (isOriginalWithReflection()) {
      super.showCenteredInCurrentWindow(project)
    }
    trySetContext(BePopupPositionActiveWindowContext(project.rdProjectId))
    val owner = AbstractPopup.getCurrentWindow(project)
    show(owner)
  }

  /**
   * The first context wins. Nothing here resets settings.context, so if this popup is shown again,
   * it keeps the position chosen by the earlier show.
   */
  private fun trySetContext(popupContext: BePopupPositionContext) {
    if (settings.context == null) {
      settings.context = popupContext
    }
  }

  /**
   * Only a Lux content provider pushes the new size to a live model. Other providers apply the
   * recorded size when a model is built.
   */
  override fun setSize(size: Dimension) {
    if (isOriginalWithReflection()) {
      super.setSize(size)
    }
    settings.size = size
    if (popupContentProvider is BeLuxPopupContentProvider) {
      popupModel?.resize?.fire(settings.size?.toBeControlSize() ?: BeControlSizes.defaultSize)
    }
  }

  /**
   * Falls back from the recorded size to the superclass size and finally to the initial content's
   * preferred size.
   */
  override fun getSize(): Dimension {
    return settings.size
           ?: super.getSize()
           ?: popupContentProvider.initialContent.preferredSize
  }

  /**
   * A live model gets a CANCEL result. The stacking dispatcher is told only when an application
   * instance exists.
   */
  override fun cancel(e: InputEvent?) {
    popupModel?.result?.set(DialogResult.CANCEL)
    if (ApplicationManager.getApplication() != null) {
      StackingPopupDispatcher.getInstance().onPopupHidden(this)
    }
    super.cancel(e)
  }

  /**
   * Without a handler, the width and height flags are ignored and the model is asked to resize to
   * the default size.
   */
  override fun pack(width: Boolean, height: Boolean) {
    if (isOriginalWithReflection()) {
      super.pack(width, height)
    }
    popupModel?.resize?.fire(BeControlSizes.defaultSize)
  }


  /**
   * A second call returns immediately. On the first call, CLOSE is set before cancel, so the CLOSE
   * subscription in show disposes the registered window before cancel stores CANCEL.
   */
  override fun dispose() {
    if (isDisposed) {
      return
    }
    popupModel?.result?.set(DialogResult.CLOSE)
    cancel(null)

    isDisposed = true
    UIUtil.markAsShowing(content, false)
    isShown = false
    isVisible = false
    val session = settings.session
    // The entry is removed only for remote sessions that are not yet disposed. The removal fires
    // the handler from show if its lifetime is still alive.
    if (session.isRemote) {
      if (!session.isDisposed) {
        BackendPopupModelHost.getInstance(session).uiModel.activePopups.remove(popupId)
      }
    }
    super.dispose()
  }

  override fun isDisposed(): Boolean {
    if (isOriginalWithReflection()) {
      return super.isDisposed()
    }
    return isDisposed
  }

  override fun getBestPositionFor(dataContext: DataContext): Point {
    if (isOriginalWithReflection()) {
      return super.getBestPositionFor(dataContext)
    }
    // Without a handler, the best position is always (0, 0).
    return Point()
  }

  override fun removeListener(listener: JBPopupListener) {
    super.removeListener(listener)
    settings.popupListeners.remove(listener)
  }

  override fun isFocused(): Boolean {
    if (isOriginalWithReflection()) {
      return super.isFocused()
    }
    return false
  }
  /**
   * Without a handler, this does nothing.
   */
  override fun moveToFitScreen() {
    if (isOriginalWithReflection()) {
      super.moveToFitScreen()
    }
  }

  override fun isNativePopup(): Boolean {
    if (isOriginalWithReflection()) {
      return super.isNativePopup()
    }
    return false
  }

  companion object {

    /**
     * Shared by all instances; atomic increments give each popup its own id even when popups are
     * created on different threads.
     */
    private val idCounter = AtomicInteger()

    // Encrypted string constants; decoded on first use by decryptString
    private val encryptedStrings: Array<String?> = loadEncryptedStrings()
    /**
     * Lazily filled cache with one slot per stored string, so each one is decoded at most once.
     */
    private val decryptedStrings = arrayOfNulls<String>(38)

    /**
     * A 256-entry table indexed by the low byte of a stored string's first character. The value
     * read is subtracted from both starting key bytes in decryptString.
     */
    private val decryptionShifts = intArrayOf(
      253, 125, 228, 35, 142, 231, 114, 99, 205, 60, 206, 141, 111, 249, 80, 187,
      194, 245, 156, 119, 243, 230, 110, 185, 173, 159, 29, 38, 19, 150, 126, 117,
      174, 102, 222, 200, 70, 130, 116, 160, 201, 52, 135, 239, 216, 180, 123, 252,
      65, 54, 129, 151, 221, 191, 169, 22, 11, 87, 6, 193, 51, 91, 197, 27,
      161, 23, 86, 196, 64, 176, 85, 195, 189, 235, 32, 186, 213, 21, 203, 96,
      139, 211, 149, 240, 162, 145, 88, 77, 45, 100, 105, 58, 168, 83, 89, 152,
      154, 72, 148, 199, 49, 59, 136, 171, 36, 133, 225, 79, 113, 217, 67, 121,
      219, 184, 34, 24, 214, 98, 10, 164, 28, 39, 108, 128, 127, 48, 82, 5,
      61, 55, 17, 25, 172, 103, 120, 132, 76, 229, 212, 75, 71, 13, 241, 1,
      170, 254, 37, 50, 12, 218, 157, 74, 188, 250, 43, 144, 234, 62, 124, 246,
      0, 179, 158, 30, 93, 3, 233, 208, 40, 41, 107, 175, 81, 255, 223, 69,
      238, 115, 183, 220, 95, 155, 198, 63, 14, 97, 146, 56, 247, 227, 147, 9,
      236, 192, 101, 138, 94, 7, 167, 242, 104, 215, 4, 204, 26, 73, 232, 209,
      78, 46, 47, 118, 90, 178, 163, 122, 137, 153, 251, 140, 33, 244, 165, 20,
      190, 57, 8, 202, 16, 109, 182, 210, 106, 112, 226, 84, 31, 166, 15, 42,
      44, 134, 237, 207, 224, 131, 248, 181, 2, 53, 92, 177, 143, 18, 66, 68
    )

    /**
     * Returns null when no component is stored under that data id or when the stored one is not a
     * Window.
     */
    fun getPopupWindow(popupId: Int, session: ClientAppSession) = ConverterStorage.getInstance(session).tryGetComponentByDataId(popupId) as? Window

    // Splits the two length-prefixed blobs into chunks and removes the first masking layer
    private fun loadEncryptedStrings(): Array<String?> {
      // Each blob starts with a chunk of fixed length and key. After each chunk, the character
      // that follows gives the next chunk's length, and the loop steps over it. The second blob
      // switches length and key and ends the loop once it is used up.
      val strings = arrayOfNulls<String>(38)
      var count = 0
      var blob = ""
      var blobLength = blob.length
      var chunkLength = 8
      var position = -1
      var key = 3
      var lastBlob = false
      while (true) {
        position++
        strings[count++] = unmask(blob.substring(position, position + chunkLength), key)
        position += chunkLength
        if (position < blobLength) {
          chunkLength = blob[position].code
          continue
        }
        if (lastBlob) {
          return strings
        }
        blob = ""
        blobLength = blob.length
        chunkLength = 13
        position = -1
        key = 42
        lastBlob = true
      }
    }

    /**
     * Each character is XORed with the key combined with a mask that repeats every seven
     * positions. Results are interned.
     */
    private fun unmask(chunk: String, key: Int): String {
      val masks = intArrayOf(115, 1, 71, 99, 29, 80, 63)
      val chars = chunk.toCharArray()
      for (j in chars.indices) {
        chars[j] = (chars[j].code xor (key xor masks[j % 7])).toChar()
      }
      return String(chars).intern()
    }

    /**
     * The slot comes from index XOR seed XOR 0x507c, cut to 16 bits. Even and odd positions each
     * use a rolling key, started from one byte of key XOR seed minus the table shift and wrapped
     * into 0..255. For example, with mixed 0x1234 and shift 0x40, the keys become 244 and 210.
     */
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      val slot = (index xor seed xor 0x507c) and 0xffff
      decryptedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      val shift = decryptionShifts[chars[0].code and 0xff]
      val mixed = key xor seed
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // The rolling key is rotated right by three within eight bits and mixed with the
          // character just decoded. Every output therefore depends on all earlier characters at
          // the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val decrypted = String(chars).intern()
      decryptedStrings[slot] = decrypted
      return decrypted
    }
  }
}
