/*
 * RdBalloon implements the platform Balloon by publishing a BeBalloon model into the session's
 * popup model map instead of painting anything itself. show() turns the content into a model,
 * picks a position context from the tracker, subscribes to the model's hide result and to removal
 * of its own map entry, and only then puts the model into the map and asks for a layout. Every way
 * of closing (hide, dispose, a hide result, removal of the map entry) goes through hideAndDispose.
 * That path is guarded by a nested lifetime, so the teardown runs at most once. The companion
 * holds the id counter, the logger and a lazily filled table of log message texts.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.ide.DataManager
import com.intellij.ide.ui.ShowingContainer
import com.intellij.notification.impl.NotificationsManagerImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.Balloon.Position
import com.intellij.openapi.ui.popup.BalloonListener
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.status.InfoAndProgressPanel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.PositionTracker
import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.rd.ide.model.BeBalloon
import com.jetbrains.rd.ide.model.BeEditorAnchor
import com.jetbrains.rd.ide.model.BePopupPositionEditorAnchorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorGutterContext
import com.jetbrains.rd.platform.util.project
import com.jetbrains.rd.ui.bedsl.util.BeUtil.Companion.toBePosition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.popup.settings.RdBalloonSettings

import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.ActionListener
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger

import javax.swing.JComponent
import javax.swing.JLayeredPane

class RdBalloon(
  private val session: ClientAppSession,
  private val settings: RdBalloonSettings,
) : Balloon {
  /**
   * Map shared by every balloon of this session, keyed by balloonRdMapId; one instance only reads
   * and writes its own key.
   */
  private val beBalloons = BackendPopupModelHost.getInstance(session).uiModel.beBalloons
  /**
   * Nested under the model host's lifetime, so it ends either in hideAndDispose or when the host's
   * lifetime ends; the content model bindings and both subscriptions made in show() end with it.
   */
  private val lifetimeDefinition = BackendPopupModelHost.getInstance(session).defineNestedLifetime()
  private val lifetime = lifetimeDefinition.lifetime

  /**
   * incrementAndGet on a counter starting at zero, so ids start at 1 and no two instances in the
   * process share one.
   */
  private val balloonRdMapId = idCounter.incrementAndGet()

  /**
   * A set, so adding the same listener twice notifies it once; copy-on-write lets a listener add
   * listeners while it is being notified.
   */
  private val myPopupListeners: MutableCollection<JBPopupListener> = CopyOnWriteArraySet()

  private var balloonBeModel: BeBalloon? = null

  private var myOnClickListener: ActionListener? = null
  /**
   * Blocks a second show(); hideAndDispose sets it back to false.
   */
  private var isShown = false

  /**
   * Kept so hideAndDispose removes the content from the same container it was added to.
   */
  private var showingContainer: ShowingContainer? = null

  override fun show(target: RelativePoint?, preferredPosition: Position?) {
    show(PositionTracker.Static(target), preferredPosition)
  }

  override fun show(pane: JLayeredPane?) {
    // A null pane throws here; the anchor is the pane's top-left corner.
    show(RelativePoint(pane!!, Point(0, 0)), Position.above)
  }

  override fun showInCenterOf(component: JComponent?) {
    val size = component!!.size
    // Integer halves of the size, e.g. a 201x100 component gives the point (100, 50).
    show(RelativePoint(component, Point(size.width / 2, size.height / 2)), Position.above)
  }

  /**
   * The four checks run in this order and each returns without firing listeners or touching the
   * map.
   */
  override fun show(tracker: PositionTracker<Balloon>?, preferredPosition: Position?) {
    logger.trace(decryptString(-1964535050, -1964526703, 65659129577164L.toInt()))
    if (settings.content.getClientProperty(InfoAndProgressPanel.FAKE_BALLOON) != null) {
      logger.trace(decryptString(-1964535049, 1964512622, 65659129577164L.toInt()))
      return
    }
    if (settings.content.getClientProperty(NotificationsManagerImpl.NOTIFICATION_BALLOON_FLAG) != null) {
      logger.trace(decryptString(-1964535056, -1964530010, 65659129577164L.toInt()))
      return
    }
    if (isShown) {
      logger.trace(decryptString(-1964535055, -1964532670, 65659129577164L.toInt()))
      return
    }

    // Only an explicitly invisible component stops the show; a null tracker or component gives
    // null, which is not equal to false.
    if (tracker?.component?.isVisible == false) {
      logger.trace(decryptString(-1964535054, 1964531235, 65659129577164L.toInt()))
      return
    }
    fireBeforeShown()
    isShown = true

    // The project stays null when there is no tracker component, and ShowingContainer.getInstance
    // is then called with null.
    var project : Project? = null
    val component = tracker?.component
    if (tracker != null && component != null) {
      val context = DataManager.getInstance().getDataContext(component)
      project = context.project
    }
    showingContainer = ShowingContainer.getInstance(project)
    showingContainer?.add(settings.content)

    val trackOptions = TrackOptions(session, context = BeConversionContext.POPUP)
    // The content model is bound to this balloon's lifetime, so terminating it in hideAndDispose
    // ends those bindings.
    val behaviorControl = BeBehaviorControl(settings.content.toBeModel(trackOptions, lifetime))
    val beBalloonModel = BeBalloon(behaviorControl, settings.toBeModel())
    // The context is set before the model enters the map, so it is already present when the entry
    // is added.
    enrichContext(beBalloonModel, tracker, preferredPosition)
    balloonBeModel = beBalloonModel
    // The reported result becomes the isOk flag passed on to the onClosed listeners.
    beBalloonModel.hideWithResult.advise(lifetime) {
      if (logger.isTraceEnabled) {
        logger.trace(decryptString(-695641719, 695640855, 55246859990438L.toInt()) + it)
      }
      hideAndDispose(isOk = it)
    }
    // The subscription sees changes for every key in the shared map, so it acts only on removal of
    // this instance's own key. When hideAndDispose removes that key itself, the lifetime has
    // already ended, so this handler does not run again.
    beBalloons.adviseAddRemove(lifetime) { op, key, _ ->
      if (logger.isTraceEnabled) {
        logger.trace(decryptString(1202590947, -1202603506, 34590463998145L.toInt()) + op +
                     decryptString(1202590946, -1202602902, 34590463998145L.toInt()) + key)
      }
      if (key == balloonRdMapId && op == AddRemove.Remove) {
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(1202590949, -1202602426, 34590463998145L.toInt()) + key)
        }
        hideAndDispose(isOk = false)
      } else {
        logger.trace(decryptString(1202590948, -1202595599, 34590463998145L.toInt()))
      }
    }

    if (logger.isTraceEnabled) {
      logger.trace(decryptString(-1964535044, -1964521304, 65659129577164L.toInt()) + balloonRdMapId +
                   decryptString(-1964535043, -1964534182, 65659129577164L.toInt()))
    }
    // Inserted only after both subscriptions exist, so a removal right after the insertion is not
    // missed.
    beBalloons[balloonRdMapId] = beBalloonModel
    beBalloonModel.updateLayout.fire()
    balloonListener.balloonShown(this)
  }

  /**
   * Looked up again on every access, not cached.
   */
  private val balloonListener get() = ApplicationManager.getApplication().messageBus.syncPublisher(BalloonListener.TOPIC)

  /**
   * Sets at most one context. Editor text uses a point context or an editor or anchor context, the
   * gutter uses a line context, anything else uses a point context. If recalculateLocation gives
   * null, nothing is set and the position is left unset.
   */
  private fun enrichContext(beBalloonModel: BeBalloon, tracker: PositionTracker<Balloon>?, preferredSide: Position?) {
    val newTracker = tracker?.recalculateLocation(this) ?: return
    val pos = preferredSide.toBePosition()
    // For a static tracker the component comes from the recalculated point; for other trackers it
    // comes from the tracker itself.
    val component = if (tracker is PositionTracker.Static<*>) {
      newTracker.originalComponent
    } else {
      tracker.component
    }
    if (component is EditorComponentImpl) {
      // an editor context found for the point is used as is
      val tempContext = BeBackendContextProvider.getPointContext(session, newTracker, null)
      if (tempContext != null && tempContext is BePopupPositionEditorContext) {
        beBalloonModel.context.set(tempContext)
        return
      }

      val editor = component.editor
      // With no text control id for this session no context is set.
      val controlId = BackendEditorHost.textControlIdForSession(editor, session) ?: return
      val anchor = editor.getUserData(PopupFactoryImpl.ANCHOR_POPUP_POSITION)
      // Without an anchor only the side is sent. With one, the visual anchor is turned into a
      // logical line and column, so folded regions do not shift the line.
      val beBackendContext = if (anchor == null) {
        BePopupPositionEditorContext(controlId, pos)
      } else {
        val logicalPosition = editor.visualToLogicalPosition(anchor)
        val beEditorAnchor = BeEditorAnchor(logicalPosition.line, logicalPosition.column, logicalPosition.leansForward)
        BePopupPositionEditorAnchorContext(beEditorAnchor, controlId, pos)
      }
      beBalloonModel.context.set(beBackendContext)
    } else if (component is EditorGutterComponentEx) {
      val editor = component.editor
      // Only EditorImpl can map the pixel point to a logical position, so other gutter editors get
      // no context.
      if (editor !is EditorImpl) return
      val controlId = BackendEditorHost.textControlIdForSession(editor, session) ?: return
      val point = newTracker.originalPoint
      // Only the logical line of the point is kept; the column is dropped.
      val xyToLogicalPosition = editor.xyToLogicalPosition(point)
      val line = xyToLogicalPosition.line
      val beBackendContext = BePopupPositionEditorGutterContext(line, textControlId = controlId, position = pos)
      beBalloonModel.context.set(beBackendContext)
    } else {
      val beContext = BeBackendContextProvider.getPointContext(session, newTracker, position = pos)
      if (beContext != null) {
        beBalloonModel.context.set(beContext)
      }
    }
  }

  /**
   * Size and bounds are not used locally; positioning is driven through the model and
   * updateLayout.
   */
  override fun getPreferredSize(): Dimension = Dimension(0, 0)

  override fun setBounds(bounds: Rectangle?) = Unit

  override fun addListener(listener: JBPopupListener) {
    myPopupListeners.add(listener)
  }

  /**
   * A new event object is made for each listener.
   */
  private fun fireBeforeShown() {
    myPopupListeners.forEach {
      it.beforeShown(LightweightWindowEvent(this))
    }
  }

  private fun fireOnClosed(isOk: Boolean) {
    myPopupListeners.forEach {
      it.onClosed(LightweightWindowEvent(this, isOk))
    }
  }

  override fun hide() {
    logger.trace(decryptString(1727078516, 1727101798, 110396112276545L.toInt()))
    hideAndDispose(isOk = false)
  }

  override fun hide(ok: Boolean) {
    logger.trace(decryptString(842267113, 842243035, 79808240047583L.toInt()) + ok +
                 decryptString(842267112, -842246851, 79808240047583L.toInt()))
    hideAndDispose(isOk = ok)
  }

  /**
   * Can be entered several times but does its work once, because of the lifetime check. The order
   * matters. Ending the lifetime before removing the map entry stops the removal handler from
   * calling back in. Disposer.dispose(this) calls dispose(), which comes back here and returns at
   * the check.
   */
  private fun hideAndDispose(isOk: Boolean) {
    logger.trace(decryptString(-1145344882, -1145346463, 24383674695846L.toInt()) + isOk + "")
    if (lifetimeDefinition.isNotAlive) {
      logger.trace(decryptString(-1145344881, 1145369415, 24383674695846L.toInt()))
      return
    }
    logger.trace(decryptString(-1145344884, 1145342683, 24383674695846L.toInt()))
    isShown = false
    showingContainer?.remove(settings.content)
    logger.trace(decryptString(-1145344883, 1145362762, 24383674695846L.toInt()))
    lifetimeDefinition.terminate()
    fireOnClosed(isOk)
    logger.trace(decryptString(-1145344886, -1145369296, 24383674695846L.toInt()) + balloonRdMapId +
                 decryptString(-1145344885, 1145352381, 24383674695846L.toInt()))
    beBalloons.remove(balloonRdMapId)
    Disposer.dispose(this)
  }

  override fun setAnimationEnabled(enabled: Boolean) = Unit

  /**
   * Both of the next two report true as soon as the lifetime has been terminated.
   */
  override fun wasFadedIn(): Boolean = isShown
  override fun wasFadedOut(): Boolean = !lifetime.isAlive
  override fun isDisposed(): Boolean = !lifetime.isAlive

  override fun setTitle(title: String?) {
    settings.setTitle(title)
  }

  /**
   * Routed through the same guarded path, so disposing after a hide does nothing more.
   */
  override fun dispose() = hideAndDispose(false)

  override fun revalidate() {
    balloonBeModel?.updateLayout?.fire()
  }

  /**
   * The tracker is ignored; both revalidate variants only request a new layout, and do nothing
   * before show() has built the model.
   */
  override fun revalidate(tracker: PositionTracker<Balloon>) {
    balloonBeModel?.updateLayout?.fire()
  }

  fun setOnClickListener(onClickListener: ActionListener?) {
    myOnClickListener = onClickListener
  }

  companion object {
    // masks applied by position while unpacking the packed string table
    private val CHUNK_MASKS = intArrayOf(109, 112, 26, 56, 81, 94, 47)

    // key offsets chosen by the low byte of the first char of a packed string
    private val STRING_KEYS = intArrayOf(
      236, 91, 124, 44, 218, 244, 111, 70, 167, 10,
      201, 183, 184, 132, 243, 69, 129, 40, 22, 188,
      253, 246, 185, 57, 15, 158, 153, 160, 38, 80,
      229, 36, 168, 99, 4, 207, 198, 180, 117, 145,
      53, 189, 143, 0, 228, 121, 138, 100, 42, 61,
      114, 107, 213, 79, 215, 175, 13, 182, 254, 250,
      25, 92, 6, 195, 214, 135, 186, 27, 24, 74,
      181, 161, 103, 140, 101, 220, 62, 169, 230, 29,
      39, 178, 119, 105, 234, 110, 8, 41, 112, 237,
      226, 131, 196, 225, 48, 238, 1, 208, 71, 28,
      43, 165, 12, 116, 56, 249, 95, 17, 242, 73,
      134, 72, 52, 33, 26, 68, 2, 252, 192, 122,
      35, 76, 164, 94, 139, 166, 118, 136, 251, 248,
      23, 97, 7, 241, 93, 21, 96, 232, 155, 152,
      191, 163, 18, 162, 205, 45, 98, 146, 3, 30,
      54, 147, 222, 16, 34, 9, 199, 144, 88, 127,
      177, 159, 137, 211, 50, 156, 247, 194, 115, 89,
      83, 219, 210, 113, 223, 108, 55, 187, 81, 128,
      224, 84, 173, 104, 102, 141, 67, 65, 150, 32,
      216, 51, 157, 77, 31, 78, 190, 239, 151, 11,
      47, 125, 202, 90, 212, 235, 20, 75, 179, 171,
      231, 176, 109, 60, 59, 174, 133, 130, 154, 172,
      87, 221, 245, 255, 204, 5, 46, 206, 64, 203,
      49, 142, 120, 200, 126, 66, 86, 19, 240, 148,
      170, 14, 227, 63, 209, 37, 197, 233, 123, 193,
      58, 85, 82, 149, 217, 106,
    )

    /**
     * Filled once in init; each slot holds one packed log message, read by decryptString.
     */
    private val encryptedStrings: Array<String?> = arrayOfNulls(31)

    /**
     * Companion properties are set up in source order, so encryptedStrings must be declared above
     * this block; the second call fills slots starting at the count returned by the first.
     */
    init {
      val count = unpackStrings("", 7, 113, encryptedStrings, 0)
      unpackStrings("", 0x1c, 4, encryptedStrings, count)
    }

    private val decryptedStrings: Array<String?> = arrayOfNulls(31)

    private val logger = Logger.getInstance(RdBalloon::class.java)
    private val idCounter = AtomicInteger()

    // Splits the data into length-prefixed chunks (the first one has a fixed length) and unmasks each chunk.
    private fun unpackStrings(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      // Each chunk's characters are XORed with the key XORed with the mask for their position
      // modulo 7. After the first chunk, each chunk's length is the code of the character just
      // before it. The return value is the next free slot.
      var count = start
      var offset = 0
      var length = firstLength
      while (true) {
        val chars = data.substring(offset, offset + length).toCharArray()
        var j = 0
        do {
          chars[j] = (chars[j].code xor (key xor CHUNK_MASKS[j % 7])).toChar()
          j++
        } while (j < chars.size)
        target[count++] = String(chars).intern()
        offset += length
        if (offset >= data.length) return count
        length = data[offset].code
        offset++
      }
    }

    // Decodes a table entry once and caches the result.
    private fun decryptString(index: Int, keyBits: Int, seed: Int): String {
      // The slot is the low 16 bits of the three values XORed together, so the same index, seed
      // and constant always select the same slot.
      val slot = (index xor seed xor 0xffffac38.toInt()) and 0xffff
      // Each slot is decoded on first use and served from the cache after that.
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the first stored character picks the value subtracted from both starting
        // keys.
        val shift = STRING_KEYS[chars[0].code and 0xff]
        val mixed = keyBits xor seed
        // Wrapped back into 0..255; for example, a low byte of 10 with a shift of 20 gives -10,
        // which becomes 246.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions each use their own rolling key. After a character is decoded, its
        // key is rotated right by 3 within 8 bits and XORed with that decoded character. For
        // example, 0x81 rotates to 0x30, so each character's key depends on the earlier characters
        // of the same parity.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          } else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
