/*
 * Bridges a Swing/AWT window to a remote LxPanel model. On construction it registers with
 * LuxHostService, subscribes to the model's position, size, events, visibility and
 * graphics-configuration signals, and applies each to the window. Window changes flow back through
 * sendPositionToClientIfNeeded, sendSizeToClientIfNeeded and setVisible, and the shared
 * reenterLock flag keeps each direction from echoing the other. Painting goes through a
 * LuxGraphicsAdapter that exists only between bindTo and the end of that binding's lifetime; while
 * unbound, drawing calls fall back to a 1x1 image or do nothing. Log texts come from a cached
 * string table looked up by index and key.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE") // JDK-internal AWT/Swing classes: kotlinc has no --add-exports
package com.jetbrains.rdserver.lux.adapter

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.platform.impl.toolkit.IdeGraphicsEnvironment
import com.intellij.platform.impl.toolkit.IdeKeyboardFocusManagerPeer
import com.intellij.platform.impl.toolkit.IdeMouseInfoPeer
import com.intellij.util.ui.ImageUtil
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxLocalComponentId
import com.jetbrains.rd.ide.model.LxMouseEvent
import com.jetbrains.rd.ide.model.LxMouseEventType
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.platform.codeWithMe.lux.fromLxInt
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdserver.lux.awt.graphics.LuxGraphicsConfiguration
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBindingManager
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.lux.util.UnattendedHostEventHelper
import com.jetbrains.rdserver.lux.util.fromModel
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Image
import java.awt.KeyboardFocusManager
import java.awt.Point
import java.awt.Window
import java.awt.event.ComponentEvent
import java.awt.event.FocusEvent
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.awt.image.ColorModel
import java.util.function.Consumer
import javax.swing.RootPaneContainer
import sun.awt.AWTAccessor

/**
 * Adapts existing swing component to the Lux protocol.
 * it just receives events, layout and content changes, forwarding/drawing them if needed
 */
abstract class LuxComponentAdapter(
    outerLifetime: Lifetime,
    protected val model: LxPanel,
    val window: Window
) {
    /**
     * Internal alias for the model, read by other classes in this module.
     */
    internal val panel: LxPanel get() = model

    companion object {
        /**
         * Shared by every adapter instance, so local component ids handed out by addLocalComponent
         * do not repeat between adapters.
         */
        private var localComponentCounter = 0

        /**
         * Seven masks cycled by character position (j % 7) while unpacking chunks in init, each
         * combined with the current part's mask.
         */
        private val CHUNK_MASKS = intArrayOf(4, 72, 89, 52, 64, 5, 2)

        /**
         * Indexed by the low byte of an encoded string's first character; the value found is
         * subtracted from both halves of the key in decodeString.
         */
        private val KEY_OFFSETS = intArrayOf(
            189, 143, 165, 211, 252, 145, 118, 142, 81, 32,
            210, 33, 110, 156, 112, 207, 229, 53, 166, 138,
            173, 136, 137, 224, 82, 153, 162, 221, 68, 151,
            253, 232, 192, 43, 129, 10, 188, 104, 176, 130,
            34, 234, 134, 59, 87, 186, 212, 214, 246, 54,
            107, 114, 249, 115, 8, 63, 157, 184, 160, 140,
            123, 191, 93, 105, 50, 37, 175, 91, 103, 108,
            195, 177, 132, 1, 62, 14, 106, 187, 95, 38,
            94, 225, 193, 41, 233, 250, 199, 83, 168, 56,
            9, 17, 172, 109, 235, 66, 15, 19, 164, 245,
            204, 141, 79, 18, 254, 200, 205, 52, 65, 149,
            227, 72, 222, 202, 71, 13, 251, 61, 185, 144,
            60, 73, 92, 170, 126, 146, 154, 197, 163, 12,
            158, 238, 51, 148, 29, 124, 36, 117, 30, 80,
            139, 247, 25, 216, 89, 45, 181, 70, 64, 206,
            85, 7, 42, 179, 76, 96, 236, 215, 121, 159,
            190, 69, 77, 84, 27, 46, 11, 125, 20, 119,
            127, 2, 22, 86, 240, 116, 90, 78, 131, 88,
            122, 180, 102, 203, 208, 24, 228, 0, 152, 230,
            248, 194, 4, 209, 6, 111, 128, 174, 58, 97,
            135, 31, 155, 178, 223, 26, 169, 218, 161, 23,
            217, 147, 67, 40, 171, 237, 183, 28, 226, 220,
            44, 243, 133, 75, 48, 16, 39, 101, 74, 182,
            113, 219, 120, 167, 255, 21, 244, 5, 239, 231,
            242, 198, 49, 55, 57, 201, 150, 213, 99, 3,
            35, 196, 98, 241, 47, 100
        )

        /**
         * Filled once by init; decodedStrings is a lazily filled cache of the same size, with null
         * meaning not yet decoded.
         */
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        init {
            // Splits the packed data into length-prefixed chunks and unmasks each of them
            val strings = arrayOfNulls<String>(51)
            // count is the next free table slot; the table holds 51 entries.
            var count = 0
            var data = ""
            var dataLength = data.length
            var chunkLength = 13
            var mask = 62
            var secondPart = false
            // offset starts at -1 because each pass first steps over a length character; the first
            // chunk's length is given by chunkLength instead.
            var offset = -1
            while (true) {
                offset++
                val chars = data.substring(offset, offset + chunkLength).toCharArray()
                for (j in chars.indices) {
                    // Each character is unmasked with the part mask xor a position-dependent mask,
                    // so equal characters at different positions unmask differently.
                    chars[j] = (chars[j].code xor (mask xor CHUNK_MASKS[j % 7])).toChar()
                }
                strings[count++] = String(chars).intern()
                offset += chunkLength
                if (offset < dataLength) {
                    // The character right after a chunk holds the next chunk's length; the loop
                    // skips it by incrementing offset at the top.
                    chunkLength = data[offset].code
                    continue
                }
                // After the first part is exhausted, the loop restarts on the second part with its
                // own first-chunk length and mask, and stops once that part is exhausted too.
                if (secondPart) break
                data = ""
                dataLength = data.length
                chunkLength = 15
                offset = -1
                mask = 119
                secondPart = true
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(51)
        }

        /**
         * Decodes (and caches) the string table entry selected by the given keys.
         */
        private fun decodeString(index: Int, keyBits: Int, seed: Int): String {
            // The slot is index xor seed xor 0x65ad, cut to 16 bits; callers' constant expressions
            // must land inside the 51-entry tables.
            val slot = (index xor seed xor 0x65ad) and 0xffff
            // Decoding happens once per slot; later calls return the interned cached string.
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The first encoded character picks the offset, and mixed supplies two key bytes:
                // the low byte for even positions and the next byte for odd ones.
                val offset = KEY_OFFSETS[chars[0].code and 0xff]
                val mixed = keyBits xor seed
                var evenKey = (mixed and 0xff) - offset
                // Wraps the key back into 0..255; for example, a low byte of 10 with an offset of
                // 30 gives -20, which becomes 236.
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                // After each character, its parity's key is rotated right by 3 within 8 bits and
                // xored with the decoded character, so decoding must run left to right. For
                // example, key 9 (00001001) rotates to 33 (00100001).
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }

    protected val logger: Logger = Logger.getInstance(LuxComponentAdapter::class.java)
    /**
     * Its logger category is a table string prefixed to the class name, so it can be enabled apart
     * from logger; it records only caller stack traces for binding, geometry, visibility and
     * graphics-configuration changes.
     */
    protected val paranoidLogger: Logger = Logger.getInstance(
        decodeString(175764870 - 62128, -175764870 + 50981, 51608502757247L.toInt()) + LuxComponentAdapter::class.java.name
    )

    /**
     * Set by notifyLayoutStarts and cleared by notifyLayoutFinish; while true, repaint does
     * nothing and runOrQueueAfterLayout defers its work.
     */
    private var isInLayout = false

    /**
     * Actions queued while a layout is in progress; they run when the layout finishes.
     */
    private val afterLayoutActions = arrayListOf<() -> Unit>()

    /**
     * Always use this check if you need to write into model.
     * The model should not be changed while we are receiving data from it.
     */
    private var reenterLock = false

    /**
     * Nested in outerLifetime, so ending the outer lifetime ends the registration, subscriptions,
     * focus tracking and any binding made under it.
     */
    val lifetime: LifetimeDefinition = outerLifetime.createNested()
    /**
     * Non-null while a binding is in place; the binding's termination action resets it to null.
     */
    private var bindingLifetime: LifetimeDefinition? = null

    /**
     * Disposed together with lifetime, for APIs that take a Disposable.
     */
    val disposable: Disposable = lifetime.createNestedDisposable()

    /**
     * Id under which this adapter is registered in [LuxHostService].
     */
    val luxId: Int
    /**
     * Non-null exactly while bound; isBound, session, the drawing properties and repaint all
     * depend on it.
     */
    private var graphicsAdapter: LuxGraphicsAdapter? = null

    /**
     * Falls back to the window itself when it has no root pane; size comparisons use this
     * container, not the window.
     */
    protected val contentPane: Container
        get() = (window as? RootPaneContainer)?.contentPane ?: window

    /**
     * Null while unbound, and receiveEvent drops incoming events in that state.
     */
    val session: ClientAppSession?
        get() = graphicsAdapter?.connection?.session

    val isBound: Boolean
        get() = graphicsAdapter != null

    init {
        // Registration is tied to lifetime, so the host forgets this adapter when it terminates.
        luxId = LuxHostService.getInstance().register(lifetime, this)

        if (logger.isTraceEnabled) {
            logger.trace(decodeString(175764870 - 62130, -175764870 + 52534, 51608502757247L.toInt()) + this)
        }
        if (paranoidLogger.isTraceEnabled) {
            paranoidLogger.trace(Throwable())
        }

        // Termination from outside still goes through dispose, so focus is restored even when the
        // outer lifetime ends first.
        lifetime.onTermination { dispose() }

        // Every subscription uses lifetime, so none outlives the adapter.
        model.position.advise(lifetime) {
            if (logger.isTraceEnabled) {
                val key = 77658464163857L.toInt()
                logger.trace(
                    decodeString(1160493780 + 17084, 1160493780 + 13178, key) + it +
                        decodeString(1160493780 + 17112, 1160493780 + 13071, key) + model.location
                )
            }
            receivePosition(it.fromLxInt())
        }
        model.size.advise(lifetime) {
            if (logger.isTraceEnabled) {
                val key = 92308929509263L.toInt()
                logger.trace(
                    decodeString(1492363020 - 5376, -1492363020 + 946, key) + it +
                        decodeString(1492363020 - 5338, 1492363020 - 9359, key) + model.location
                )
            }
            receiveSize(it.width, it.height)
        }

        model.events.advise(lifetime) {
            if (logger.isTraceEnabled) {
                val key = 22108773957342L.toInt()
                logger.trace(
                    decodeString(-1717672350 - 2822, 1717672350 - 1828, key) + it +
                        decodeString(-1717672350 - 2815, -1717672350 - 6966, key) + model.location
                )
            }
            receiveEvent(it)
        }

        model.visible.advise(lifetime) {
            if (logger.isTraceEnabled) {
                val key = 32144600908381L.toInt()
                logger.trace(
                    decodeString(1065599100 + 59204, 1065730170 - 57117, key) + it +
                        decodeString(1065599100 + 59236, 1065599100 + 63283, key) + model.location
                )
            }
            receiveVisibilityChange(it)
        }

        // setGraphicsConfiguration ignores the value unless the adapter is bound and the value is
        // a Lux configuration.
        model.graphicsConfiguration.advise(lifetime) {
            setGraphicsConfiguration(it.fromModel())
        }

        // Lets the client ask for a repaint; the call does nothing while unbound or during layout.
        model.requestRepaint.set { _ ->
            if (logger.isTraceEnabled) {
                logger.trace(decodeString(-20053710 + 22668, 20053710 - 19831, 43443574160418L.toInt()))
            }
            repaint()
        }

        // Starts the focus listener, which lifetime removes again.
        trackInputLocation()
    }

    /**
     * Applies a client visibility change; the lock makes any model write attempted meanwhile, for
     * example in setVisible, skip itself, so the value is not echoed back.
     */
    private fun receiveVisibilityChange(v: Boolean) {
        if (reenterLock) return
        reenterLock = true

        try {
            window.isVisible = v

            // Repaints only when showing and bound, since unbound painting has no target.
            if (v && isBound) {
                window.repaint()
            }
        } finally {
            reenterLock = false
        }
    }

    /**
     * Runs [action]. The result tells whether a key event should be reported as unprocessed.
     */
    protected open fun runWithKeyEventCatching(action: () -> Unit): Boolean {
        action()
        return false
    }

    private fun receiveEvent(event: LxEvent) {
        // Without a session there is no client to dispatch for, so the event is logged as an error
        // and dropped.
        val session = session
        if (session == null) {
            val key = 34163235780863L.toInt()
            logger.error(
                decodeString(1065861240 + 23778, -1065861240 - 28336, key) + event +
                    decodeString(1065861240 + 23779, -1065861240 - 26259, key) + this
            )
            return
        }

        val unprocessed = runWithKeyEventCatching {
            // Drag conversion needs the preceding press, so the last recorded press is passed only
            // for Dragged events.
            val dragged = (event is LxMouseEvent) && event.type == LxMouseEventType.Dragged

            // Conversion and dispatch run under the session's ClientId, so handlers attribute the
            // input to that client.
            val awtEvent = ClientId.withClientId(session.clientId) {
                UnattendedHostEventHelper.convertAndDispatchLxEvent(
                    session,
                    event,
                    window,
                    if (dragged) lastMousePressedEvent else null
                )
            }

            val addedEvent = awtEvent != null

            // Presses are remembered for later drags; releases do not clear the value.
            if (addedEvent && awtEvent.id == MouseEvent.MOUSE_PRESSED) {
                lastMousePressedEvent = awtEvent as MouseEvent?
            }
        }

        if (!unprocessed) {
            return
        }

        // Only key events are reported back; unprocessed mouse events are dropped.
        if (event is LxKeyEvent) {
            model.unprocessedKeyEvents.fire(event)
        }
    }

    private fun receivePosition(p: Point) {
        // Skips only when showing and already at p; a window that is not showing always gets the
        // location set.
        if (window.isShowing && window.location == p) return

        if (reenterLock) return
        reenterLock = true

        try {
            window.location = p

            // Listeners are notified of the move through IdeEventQueue, and the window is
            // repainted, only while showing.
            if (window.isShowing) {
                // Notify component listeners about the move
                val event = ComponentEvent(
                    window,
                    ComponentEvent.COMPONENT_MOVED
                )
                IdeEventQueue.getInstance().dispatchEvent(event)

                window.repaint()
            }
        } finally {
            reenterLock = false
        }
    }

    /**
     * Applies a client size. Non-positive dimensions are ignored, so 800x0 does nothing, and a
     * size equal to the content pane's is skipped before the lock is taken.
     */
    protected open fun receiveSize(width: Int, height: Int) {
        if (width <= 0 || height <= 0) return

        val newSize = Dimension(width, height)
        if (contentPane.size == newSize) return

        if (reenterLock) return
        reenterLock = true

        try {
            // Preferred sizes are set on both the content pane and the window before resizing, so
            // validate lays out to the new size.
            contentPane.preferredSize = newSize
            window.preferredSize = newSize
            window.size = newSize
            window.validate()
            window.repaint()
        } finally {
            reenterLock = false
        }
    }

    private var lastMousePressedEvent: MouseEvent? = null

    /**
     * Does nothing while the lock is held, which is when a model value is being applied, or when
     * the window is not showing; the early return still releases the lock in finally.
     */
    fun sendPositionToClientIfNeeded() {
        if (reenterLock) return
        reenterLock = true

        try {
            if (!window.isShowing) return
            val point = window.location.toLx()
            val key = 94719613786886L.toInt()
            if (logger.isTraceEnabled) logger.trace(
                decodeString(-1594990830 + 24462, -1594990830 + 11989, key) + model.position.valueOrNull +
                    decodeString(-1594990830 + 24469, 1594990830 - 35374, key) + point +
                    decodeString(-1594990830 + 24468, -1594990830 + 9953, key) + model.location
            )
            if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
            model.position.set(point)
        } finally {
            reenterLock = false
        }
    }

    /**
     * initialSize, when given, replaces the content pane size; bindTo passes window.size.
     */
    open fun sendSizeToClientIfNeeded(initialSize: Dimension?) {
        if (reenterLock) return
        reenterLock = true

        try {
            val contentSize = model.size.valueOrNull
            val actualSize = initialSize ?: contentPane.size

            // Writes only when model.size differs, including when it is unset. For example, model
            // 800x600 and actual 800x601 write preferredSize 800x601; the model's size itself is
            // not set here.
            if (!(contentSize != null && contentSize.width == actualSize.width && contentSize.height == actualSize.height)) {
                if (window.isShowing) {
                    window.revalidate()
                }

                val key = 132242085427232L.toInt()
                if (logger.isTraceEnabled) logger.trace(
                    decodeString(42335610 + 57353, -42335610 - 61243, key) + model.preferredSize.valueOrNull +
                        decodeString(42335610 + 57352, 42335610 + 43076, key) + actualSize.toLx() +
                        decodeString(42335610 + 57379, 42335610 + 53336, key) + model.location
                )
                if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
                model.preferredSize.set(actualSize.toLx())
            }
        } finally {
            reenterLock = false
        }
    }

    /**
     * A second call while bound only warns. If the window is showing, its position and size are
     * pushed first, so the client has geometry before anything is painted.
     */
    fun bindTo(connection: LuxHostConnection) {
        val key = 80947822372472L.toInt()
        if (logger.isTraceEnabled) {
            logger.trace(
                decodeString(573693390 + 58873, 573693390 + 42642, key) + this +
                    decodeString(573693390 + 58872, 573693390 + 43943, key) + connection
            )
        }
        if (paranoidLogger.isTraceEnabled) {
            paranoidLogger.trace(Throwable())
        }

        if (isBound) {
            logger.warn(decodeString(573693390 + 58867, -573693390 - 55856, key))
            return
        }

        if (window.isShowing) {
            sendPositionToClientIfNeeded()
            sendSizeToClientIfNeeded(window.size)
        }

        // The binding ends when the adapter's lifetime ends, when the connection's lifetime ends,
        // or on unbind, whichever comes first.
        val bindingLifetime = LifetimeDefinition(lifetime.intersect(connection.lifetime))

        // The opening action runs only if the binding lifetime is still alive; the closing action
        // disposes the graphics adapter and clears all binding state, which makes isBound false
        // again.
        bindingLifetime.bracketIfAlive({
            graphicsAdapter = connection.bindAdapter(bindingLifetime, this, model)
            LuxBackendLocalBindingManager.bindLocalComponentsIfNeeded(bindingLifetime, this)
        }, {
            graphicsAdapter?.dispose()
            graphicsAdapter = null
            this.bindingLifetime = null
        })

        // Kept so that unbind can terminate it.
        this.bindingLifetime = bindingLifetime

        // Must come after graphicsAdapter is set, because setGraphicsConfiguration returns early
        // while unbound.
        guessInitialGraphicsConfiguration()

        repaint()
    }

    fun unbind() {
        val key = 88161676716244L.toInt()
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(-1116978540 - 13608, -1116978540 - 9580, key) + this)
        }

        if (!isBound) {
            logger.warn(decodeString(-1116978540 - 13605, -1116978540 - 6654, key))
            return
        }

        // Termination runs the closing action registered in bindTo, which clears graphicsAdapter.
        bindingLifetime?.terminate()
    }

    /**
     * Without a binding, each read builds a new 1x1 image.
     */
    val imageProxy: Image
        get() = graphicsAdapter?.backBuffer ?: createMockBuffer()

    val graphicsConfiguration
        get() = window.graphicsConfiguration

    val colorModel: ColorModel
        get() = window.graphicsConfiguration.colorModel

    /**
     * Callers always get a Graphics2D; while unbound it draws into a throwaway 1x1 image.
     */
    val graphics: Graphics2D
        get() = graphicsAdapter?.createGraphics() ?: createMockBuffer().createGraphics()

    /**
     * Null while unbound.
     */
    fun getFontMetrics(font: Font): FontMetrics? {
        return graphicsAdapter?.getFontMetrics(font)
    }

    /**
     * The color, background and font setters do nothing while unbound, and the values are not kept
     * for a later binding.
     */
    fun setForeground(c: Color) {
        graphicsAdapter?.color = c
    }

    fun setBackground(c: Color) {
        graphicsAdapter?.background = c
    }

    fun setFont(f: Font) {
        graphicsAdapter?.font = f
    }

    /**
     * Terminating lifetime ends the binding, subscriptions, focus tracking and registration; focus
     * is restored only afterwards.
     */
    fun dispose() {
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(1606656060 + 51909, 1606656060 + 39734, 26054878301878L.toInt()) + this)
        }

        lifetime.terminate()

        restoreFocus()
    }

    /**
     * If the window or any component inside it holds focus, default focus is requested so focus
     * leaves the disposed window; otherwise focus is left alone.
     */
    private fun restoreFocus() {
        val focusManager = IdeFocusManager.getGlobalInstance()
        val windowFocused = window.isFocusOwner
        val currentFocused = if (windowFocused) window else focusManager.focusOwner
        if (windowFocused) {
            focusManager.requestDefaultFocus(false)
            return
        }

        if (currentFocused != null && currentFocused.pathToRoot().any { it == this.window }) {
            focusManager.requestDefaultFocus(false)
        }
    }

    /**
     * Picks the graphics configuration that matches the current window bounds.
     */
    private fun guessInitialGraphicsConfiguration() {
        // Screen bounds are built from the window bounds moved to getLocationOnScreen, which
        // returns window.location.
        val bounds = window.bounds
        bounds.setLocation(getLocationOnScreen())

        val env = IdeGraphicsEnvironment.getInstance()
        val foundConfig = env.findGraphicsConfigurationFor(bounds)
        setGraphicsConfiguration(foundConfig)
    }

    /**
     * Applies [gc] to the window and the graphics adapter when it is a Lux configuration
     * different from the current one.
     */
    fun setGraphicsConfiguration(gc: java.awt.GraphicsConfiguration?): Boolean {
        // Returns false when unbound, when gc is null, when gc is not a Lux configuration, or when
        // gc equals the window's current one; returns true only after applying it.
        val adapter = graphicsAdapter ?: return false
        gc ?: return false
        if (gc !is LuxGraphicsConfiguration) return false
        if (gc == graphicsConfiguration) return false

        val key = 77067034764898L.toInt()
        if (logger.isTraceEnabled) logger.trace(
            decodeString(-1858441530 + 54541, 1858441530 - 42068, key) + this +
                decodeString(-1858441530 + 54540, -1858441530 + 50733, key) + gc
        )
        if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())

        val access = AWTAccessor.getComponentAccessor()
        // set the graphics configuration directly through the AWT accessor
        access.setGraphicsConfiguration(window, gc)
        // The window and the graphics adapter get the same configuration, so the adapter's drawing
        // matches what the window reports.
        adapter.setGraphicsConfiguration(gc)

        val paint = window.isVisible

        if (paint) {
            window.repaint()
        }

        // Runs whether or not the window is visible; repaint itself still skips during layout or
        // while unbound.
        repaint()
        return true
    }

    /**
     * Showing an unbound adapter first asks the host to bind it, so the first paint has a target.
     */
    fun setVisible(v: Boolean) {
        if (v && !isBound) {
            LuxHostService.getInstance().bindIfPossible(this)
        }

        // Returns early only when both the window and the model already match; an unset model
        // value counts as false.
        if (window.isVisible == v && model.visible.valueOrDefault(false) == v) return

        val key = 73241302074966L.toInt()
        if (logger.isTraceEnabled) logger.trace(
            decodeString(-775147980 - 51791, -775147980 - 63802, key) + model.visible.valueOrNull +
                decodeString(-775147980 - 51776, -775279050 + 60818, key) + v +
                decodeString(-775147980 - 51785, -775147980 - 47760, key) + model.location
        )
        if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())

        window.isVisible = v

        // While the lock is held, as in receiveVisibilityChange, the model write is skipped so the
        // client's own value is not echoed back.
        if (!reenterLock) {
            reenterLock = true

            try {
                model.visible.set(v)
            } finally {
                reenterLock = false
            }
        }

        if (v) repaint()
    }

    /**
     * Returns true immediately if lightweightChild already owns focus; otherwise delivery goes
     * through the IDE peer, with the current owner passed as the other side of the focus change.
     */
    fun requestFocus(
        lightweightChild: Component,
        temporary: Boolean,
        focusedWindowChangeAllowed: Boolean,
        time: Long,
        cause: FocusEvent.Cause
    ): Boolean {
        val kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager()
        val focused = kfm.focusOwner
        if (focused == lightweightChild) return true

        return IdeKeyboardFocusManagerPeer.deliverFocus(
            focused,
            lightweightChild, window, temporary, focusedWindowChangeAllowed, time, cause
        )
    }

    fun flush() {
        graphicsAdapter?.flush()
    }

    fun repaint() {
        // Skipped while a layout is in progress; notifyLayoutFinish repaints the window afterwards.
        if (isInLayout) return

        // While unbound there is no adapter to paint into.
        if (!isBound) return

        // The whole window paints into one adapter graphics, and the result is flushed at once.
        val g = graphicsAdapter?.createGraphics()
        paint(g)
        graphicsAdapter?.flush()
    }

    /**
     * Uses the cursor of the component under the mouse, or the default cursor when there is none,
     * and always sends it to the model.
     */
    fun updateCursor() {
        val cursor = IdeMouseInfoPeer.getComponentUnderCursor()?.cursor ?: Cursor.getDefaultCursor()

        model.cursor.set(cursor.toLx())
    }

    fun paint(g: Graphics?) {
        window.paint(g)
    }

    fun print(g: Graphics?) {
        window.print(g)
    }

    /**
     * The window's location serves as its screen location.
     */
    fun getLocationOnScreen() = window.location

    /**
     * The current size is reported as the minimum size.
     */
    fun getMinimumSize() = window.size

    fun notifyLayoutStarts() {
        isInLayout = true
    }

    /**
     * The flag is cleared first, so queued actions and the final repaint run normally; queued
     * actions run in insertion order and the queue is then emptied.
     */
    fun notifyLayoutFinish() {
        isInLayout = false

        afterLayoutActions.forEach { it() }
        afterLayoutActions.clear()

        // Check if window is still visible
        if (!window.isVisible) return

        window.repaint()
    }

    /**
     * Runs immediately outside layout; during layout the action waits for notifyLayoutFinish.
     */
    fun runOrQueueAfterLayout(runnable: () -> Unit) {
        if (!isInLayout) {
            runnable()
        } else {
            afterLayoutActions.add(runnable)
        }
    }

    /**
     * The id comes from the shared counter; the entry is registered under the caller's lifetime,
     * so it leaves the model when that lifetime ends.
     */
    fun addLocalComponent(lifetime: Lifetime, localComponentModel: LxLocalComponent): LxLocalComponentId {
        val localId = LxLocalComponentId(localComponentCounter++)

        model.localComponents.addUnique(lifetime, localId, localComponentModel)

        val key = 708397500360L.toInt()
        if (logger.isTraceEnabled) logger.trace(
            decodeString(-272101320 + 21001, 272101320 - 23526, key) + localComponentModel.javaClass.name +
                decodeString(-272101320 + 21000, 272101320 + 548, key) + localId +
                decodeString(-272101320 + 21056, -272101320 + 1313, key) + this
        )

        return localId
    }

    /**
     * Feeds focus changes inside the window to the closure for as long as the adapter lives.
     */
    private fun trackInputLocation() {
        trackFocusedComponentInWindow(window, lifetime, LuxComponentAdapterTrackInputLocationClosure(this))
    }

    /**
     * The listener is added only if lifetime is alive; on termination it is removed and the
     * consumer receives null, so it can clear any focused-component state.
     */
    private fun trackFocusedComponentInWindow(window: Window, lifetime: Lifetime, listener: Consumer<Component?>) {
        val focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager()

        val listenerToTrack = LuxComponentAdapterTrackFocusedComponentInWindowKfmListenerClosure(focusManager, window, listener)

        lifetime.bracketIfAlive({
            focusManager.addPropertyChangeListener(listenerToTrack)
        }, {
            focusManager.removePropertyChangeListener(listenerToTrack)
            listener.accept(null)
        })
    }

    /**
     * @return number of draw operations collected by the graphics adapter, or 0 when unbound.
     */
    fun drawOperationsCollected(): Int {
        return graphicsAdapter?.drawOperationsCollected() ?: 0
    }

    /**
     * Returns null while unbound.
     */
    fun clearDrawOperations() = graphicsAdapter?.clear()

    /**
     * A 1x1 RGB image compatible with the window's configuration, used only as an unbound
     * fallback.
     */
    private fun createMockBuffer(): BufferedImage {
        return ImageUtil.createImage(graphicsConfiguration, 1, 1, BufferedImage.TYPE_INT_RGB)
    }

    /**
     * Made of the class name, a bound or unbound marker chosen by isBound, luxId and the window's
     * class name, with table strings as separators.
     */
    override fun toString(): String {
        val key = 128894567214753L.toInt()
        val state = if (isBound) {
            decodeString(-1696307940 - 23025, 1696307940 + 24850, key)
        } else {
            decodeString(-1696307940 - 23032, -1696307940 - 19104, key)
        }
        return javaClass.simpleName + "" + state + decodeString(-1696307940 - 23031, 1696307940 + 14630, key) + luxId +
            decodeString(-1696307940 - 23030, 1696307940 + 15188, key) + window.javaClass.simpleName + ""
    }
}
