/*
 * Shows a settings page whose UI is built on a remote host inside the thin-client settings dialog.
 * createComponent returns a loading panel and registers an empty ConfigurableModel in the remote
 * settings session. The internal requestContent and requestTopComponent methods send protocol
 * models and insert the Swing views the remote side fills in. Modification checks, apply and reset
 * are forwarded as protocol signals. Every subscription is bound to one nested lifetime that
 * disposeUIResources terminates, and the dispose*IfPossible methods drop views that are neither
 * visible nor held in the direct-transfer cache.
 */
package com.jetbrains.thinclient.options

import com.intellij.ide.IdeBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.Configurable.ClassCastChecker
import com.intellij.openapi.options.Configurable.NoMargin
import com.intellij.openapi.options.Configurable.NoScroll
import com.intellij.openapi.options.Configurable.TopComponentController
import com.intellij.openapi.options.Configurable.TopComponentProvider
import com.intellij.openapi.options.Configurable.VariableProjectAppLevel
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import com.intellij.openapi.options.ex.Weighted
import com.intellij.openapi.options.newEditor.ConfigurableMarkerProvider
import com.intellij.openapi.options.newEditor.ConfigurableProjectProvider
import com.intellij.openapi.options.newEditor.ExternalUpdateRequest
import com.intellij.openapi.options.newEditor.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.ui.AncestorListenerAdapter
import com.intellij.ui.ComponentUtil
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableInfo
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.put
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdclient.protocol.IPermittedModalities
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants
import javax.swing.SwingConstants
import javax.swing.event.AncestorEvent

/**
 * Identity, display name, weight and project come from ConfigurableInfo, except that id and parent
 * id can be replaced through overrideId and overrideParentId.
 */
open class ThinClientRemoteConfigurable(
  private val settingsSession: RemoteSettingsSession,
  private val session: ClientAppSession,
  private val configurableInfo: ConfigurableInfo,
) : HierarchicalConfigurable, Weighted, TopComponentProvider, VariableProjectAppLevel, ConfigurableProjectProvider, ConfigurableMarkerProvider,
    NoScroll, NoMargin, ClassCastChecker, SearchableConfigurable, RemoteConfigurableMarker {
  /**
   * Nested in the lifetime of the settings manager for this client session. Every advise, the
   * loading panel's disposable and the model entry registered in createComponent are bound to it,
   * and the init block's handler runs when it ends.
   */
  private val mySwingComponentLifetimeDefinition = ThinClientRemoteSettingsManager.getInstance(session).defineNestedLifetime()

  private val mySwingComponentLifetime: Lifetime
    get() = mySwingComponentLifetimeDefinition.lifetime
  private var myConfigurableModel: ConfigurableModel? = null
  private var myLoadingPanel: JBLoadingPanel? = null
  /**
   * Internal so that the listener and closure classes created here can read it; it holds the view
   * currently shown inside the loading panel.
   */
  internal var myLoadingPanelContent: JComponent? = null
  /**
   * Set outside this class; while it is true, disposeContentComponentIfPossible keeps the content.
   */
  internal var isLoadingPanelVisible = false
  internal var myTopComponent: JComponent? = null
  /**
   * Created on first access and null when the remote configurable provides no top component, so
   * getCenterComponent and requestTopComponent fail in that case.
   */
  private val myTopComponentPanel = lazy { if (isAvailable) JPanel(BorderLayout()) else null }
  private var isTopComponentPanelVisible = false
  private var localTopComponentController: TopComponentController? = null
  private var remoteTopComponentControllerModel: TopComponentControllerModel? = null
  /**
   * Guards tryToLinkRemoteTopComponentController against subscribing to the same controller model
   * twice; it is cleared on lifetime termination and in disposeTopComponentIfPossible.
   */
  private var isRemoteTopComponentControllerLinked = false

  private var overriddenId: String? = null
  private var overriddenParentId: String? = null
  /**
   * Obtained from the session's settings manager for this configurable's project; views present in
   * it are skipped by the dispose*IfPossible methods.
   */
  internal val directTransferComponentsCache = ThinClientRemoteSettingsManager.getInstance(session).getDirectTransferComponentsCache(project)

  private var myMarkerText: String? = null

  init {
    // On termination, both views are taken out of the shared cache so it no longer holds this
    // configurable's components, and the link flag is reset.
    mySwingComponentLifetime.onTermination {
      LOG.trace(decodeString(-961005240 - 2514, 961005240 - 539, 106840645462691L.toInt()) + id)
      myLoadingPanelContent?.let { directTransferComponentsCache.remove(it) }
      myTopComponent?.let { directTransferComponentsCache.remove(it) }
      isRemoteTopComponentControllerLinked = false
    }
  }

  fun overrideId(newId: String) {
    overriddenId = newId
  }

  fun overrideParentId(newParentId: String) {
    overriddenParentId = newParentId
  }

  /**
   * The override wins over the remote id, but the protocol model is still keyed by
   * configurableInfo.id.
   */
  override fun getId() = overriddenId ?: configurableInfo.id

  override fun createComponent(): JComponent? {
    // Lets protocol messages be processed under the current modality so remote responses can
    // arrive while the modal settings dialog is open.
    IPermittedModalities.getInstance().allowPumpProtocolUnderCurrentModality()

    // The panel's disposable is nested in the Swing lifetime, so terminating that lifetime also
    // disposes the panel.
    val loadingPanel = JBLoadingPanel(BorderLayout(), mySwingComponentLifetime.createNestedDisposable()).apply {
      name = decodeString(-691525320 - 43975, 691525320 + 60179, 118531815848110L.toInt())
    }
    myLoadingPanel = loadingPanel

    // The spinner shows until setLoadedContent receives the remote view.
    loadingPanel.startLoading()
    loadingPanel.addAncestorListener(ThinClientRemoteConfigurableCreateComponentClosure(this))
    if (isAvailable) {
      // Tracks whether the top panel is in a visible hierarchy; disposeTopComponentIfPossible
      // keeps the top component while it is.
      myTopComponentPanel.value?.addAncestorListener(object : AncestorListenerAdapter() {
        override fun ancestorAdded(event: AncestorEvent?) {
          isTopComponentPanelVisible = true
        }

        override fun ancestorRemoved(event: AncestorEvent?) {
          isTopComponentPanelVisible = false
        }
      })
    }

    val configurableModel = ConfigurableModel(configurableInfo.id).also {
      // Each change of the remote modified flag publishes an ExternalUpdateRequest, so the
      // settings editor queries isModified again.
      it.isModified.advise(mySwingComponentLifetime) {
        ApplicationManager.getApplication().messageBus.syncPublisher(ExternalUpdateRequest.TOPIC).requestUpdate(this@ThinClientRemoteConfigurable)
      }
    }
    myConfigurableModel = configurableModel
    // Registered under the Swing lifetime, keyed by the remote id, so the session sees this model
    // only while the UI is alive.
    settingsSession.configurablesModels.put(mySwingComponentLifetime, configurableInfo.id, configurableModel)

    return loadingPanel
  }

  internal fun requestContent() {
    // Requires createComponent to have run first; otherwise there is no model and this throws.
    val configurableModel = myConfigurableModel ?: throw IllegalStateException()

    // A non-null content component means a request is already pending or answered, so repeated
    // calls send nothing new.
    if (configurableModel.contentComponent.value != null) {
      return
    }

    val configurableComponent = ConfigurableComponent()
    // The handler is attached before the component is set on the model at the end of this method,
    // so the remote answer cannot be missed; only the first content value is handled.
    configurableComponent.content.adviseOnce(mySwingComponentLifetime) { contentModel ->
      val component = when (contentModel) {
        is BeControlConfigurableComponentContent -> contentModel.beControl.getView(mySwingComponentLifetime)
        is EmptyConfigurableComponentContent -> createDefaultContent()
        else -> error(decodeString(711841170 + 19321, 711841170 + 13770, 110488745567427L.toInt()) + contentModel.javaClass)
      }
      LOG.trace(decodeString(711841170 + 19320, -711841170 - 28765, 110488745567427L.toInt()) + id)
      // Putting the view first in the cache keeps it from being dropped by
      // disposeContentComponentIfPossible while it stays there.
      directTransferComponentsCache.putAsFirst(component, ThinClientRemoteConfigurableRequestContentClosure(this))

      val loadingPanel = myLoadingPanel ?: throw IllegalStateException()
      setLoadedContent(loadingPanel, component)
    }

    // Setting the component here is what sends the request to the remote side.
    configurableModel.contentComponent.set(configurableComponent)
  }

  internal fun requestTopComponent() {
    // Same precondition and guard as requestContent, applied to the top component model.
    val configurableModel = myConfigurableModel ?: throw IllegalStateException()

    if (configurableModel.topComponentModel.value != null) {
      return
    }

    val topComponentModel = TopComponentModel()
    topComponentModel.topComponent.adviseOnce(mySwingComponentLifetime) { topComponent ->
      val component = topComponent.getView(mySwingComponentLifetime)
      myTopComponent = component
      LOG.trace(decodeString(1432464030 - 45830, -1432464030 + 50558, 94233014874711L.toInt()) + id)
      directTransferComponentsCache.putAsFirst(component, ThinClientRemoteConfigurableRequestTopComponentClosure(this))

      // Fails when isAvailable is false, because the lazy panel is then null.
      val topComponentPanel = myTopComponentPanel.value
                              ?: error(decodeString(1432464030 - 45827, 1432464030 - 64724, 94233014874711L.toInt()))
      topComponentPanel.add(component, decodeString(1432464030 - 45850, -1432464030 + 62645, 94233014874711L.toInt()))
      topComponentPanel.revalidate()
    }
    // The controller model may arrive before or after getCenterComponent supplies the local
    // controller, so both paths call the link method, which acts once both are present.
    topComponentModel.topComponentControllerModel.adviseOnce(mySwingComponentLifetime) {
      remoteTopComponentControllerModel = it
      tryToLinkRemoteTopComponentController()
    }

    configurableModel.topComponentModel.set(topComponentModel)
  }

  /**
   * Stops the spinner and records the view so that the dispose and remove methods can find it
   * later.
   */
  private fun setLoadedContent(loadingPanel: JBLoadingPanel, component: JComponent) {
    loadingPanel.stopLoading()
    myLoadingPanelContent = component
    loadingPanel.add(component, decodeString(-954713880 - 37100, -954713880 - 27483, 100003063783968L.toInt()))
    component.revalidate()
  }

  /**
   * Both branches leave the panel in loading state with no recorded content, ready for a later
   * requestContent to fill it again.
   */
  private fun removeLoadedContent(loadingPanel: JBLoadingPanel) {
    if (myLoadingPanelContent == null) {
      myLoadingPanelContent = null
      loadingPanel.startLoading()
      return
    }

    myLoadingPanel?.contentPanel?.remove(myLoadingPanelContent)
    myLoadingPanelContent = null
    loadingPanel.startLoading()
  }

  /**
   * With no children, the result is a centered message with an 800x600 preferred size, scaled by
   * JBUI. Otherwise it is a header with the description, or the display name when the description
   * is missing, followed by one link per child inside a vertical scroll pane.
   */
  private fun createDefaultContent(): JComponent {
    val panel = BorderLayoutPanel()
    // Empty border insets: 11 top, 16 left, 16 bottom, 16 right.
    panel.border = JBUI.Borders.empty(11, 16, 16, 16)

    val children = configurableInfo.children
    if (children.isNullOrEmpty()) {
      val unavailableContentLabel = JLabel(IdeBundle.message(decodeString(1630117590 - 7202, 1630117590 + 13569, 106744452335465L.toInt())),
                                           SwingConstants.CENTER)

      panel.add(decodeString(1630117590 - 7196, -1630117590 - 8705, 106744452335465L.toInt()), unavailableContentLabel)
      panel.preferredSize = JBUI.size(800, 600)
      return panel
    }

    panel.addToTop(JLabel(configurableInfo.description ?: configurableInfo.displayName))

    val contentPanel = JPanel()
    contentPanel.layout = BoxLayout(contentPanel, BoxLayout.Y_AXIS)
    contentPanel.add(Box.createVerticalStrut(10))
    panel.add(contentPanel, decodeString(1630117590 - 7196, -1630117590 - 8705, 106744452335465L.toInt()))

    for (child in children) {
      contentPanel.add(ActionLink(child.displayName) {
        // The child is looked up by remote id at click time; if none is found, a warning is logged
        // and the click does nothing.
        val configurable = ThinClientRemoteSettingsConfigurationGroupsHelper.getInstance(session).getConfigurableFromId(project, child.id)
        if (configurable == null) {
          LOG.warn(decodeString(-92273280 + 33185, 92273280 - 62802, 24064609534691L.toInt()) + child.id +
                   decodeString(-92273280 + 33184, 92273280 - 56950, 24064609534691L.toInt()))
          return@ActionLink
        }

        // Selection works only when the panel sits inside a SettingsEditor; otherwise the lookup
        // returns null and nothing happens.
        val settingsDialog = ComponentUtil.getParentOfType(SettingsEditor::class.java, panel)
        settingsDialog?.select(configurable)
      }.apply { border = JBUI.Borders.empty(1, 17, 3, 1) })
    }

    return panel.let {
      ScrollPaneFactory.createScrollPane(it, true).apply {
        horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
      }
    }
  }

  override fun isModified(): Boolean {
    // Fires the remote check and returns the value the model holds now; an answer arriving later
    // triggers another check through the isModified subscription in createComponent.
    myConfigurableModel?.checkIsModified?.fire()
    return myConfigurableModel?.isModified?.value ?: false
  }

  override fun apply() {
    // Does nothing before createComponent, because the model is still null.
    myConfigurableModel?.apply?.fire(Unit)
  }

  override fun reset() {
    val configurableModel = myConfigurableModel ?: return
    // Reset is sent only after remote content has arrived; before that, the method returns
    // silently.
    configurableModel.contentComponent.value?.content?.valueOrNull ?: return
    configurableModel.reset.fire(Unit)
  }

  override fun disposeUIResources() {
    // Ends every subscription and runs the termination handler in init.
    mySwingComponentLifetimeDefinition.terminate()
  }

  override fun getDisplayName(): String = configurableInfo.displayName

  override fun getParentId(): String? = overriddenParentId ?: configurableInfo.parentId

  /**
   * A null child returns this object unchanged; otherwise a composite wrapper pairs this
   * configurable with the child.
   */
  override fun addChild(configurable: Configurable?): HierarchicalConfigurable {
    if (configurable == null) {
      return this
    }

    return ThinClientCompositeConfigurableWrapper(this, configurable)
  }

  override fun isAvailable() = configurableInfo.isTopComponentProvider

  /**
   * Stores the local controller, links it if the remote controller model is already known, and
   * throws when no top panel exists.
   */
  override fun getCenterComponent(controller: TopComponentController): Component {
    localTopComponentController = controller
    tryToLinkRemoteTopComponentController()

    return myTopComponentPanel.value ?: throw IllegalStateException()
  }

  private fun tryToLinkRemoteTopComponentController() {
    // Runs only once both controller sides exist and no link has been made since the last reset.
    val controller = localTopComponentController ?: return
    val controllerModel = remoteTopComponentControllerModel ?: return
    if (isRemoteTopComponentControllerLinked) {
      return
    }
    isRemoteTopComponentControllerLinked = true

    // Forwards the remote left component, progress flag and project flag to the local controller
    // for the rest of the Swing lifetime.
    controllerModel.topLeftComponent.advise(mySwingComponentLifetime) { leftComponent ->
      controller.setLeftComponent(leftComponent?.getView(mySwingComponentLifetime))
    }
    controllerModel.showProgress.advise(mySwingComponentLifetime) { showProgress ->
      controller.showProgress(showProgress)
    }
    controllerModel.showProject.advise(mySwingComponentLifetime) { showProject ->
      controller.showProject(showProject)
    }
  }

  internal fun disposeContentComponentIfPossible() {
    // Does nothing when no content is loaded, when the view is still in the transfer cache, or
    // when the loading panel is visible.
    val loadingPanelContent = myLoadingPanelContent ?: return
    if (directTransferComponentsCache.contains(loadingPanelContent) || isLoadingPanelVisible) {
      return
    }

    LOG.trace(decodeString(829017750 + 37891, 829017750 + 36630, 42791588210511L.toInt()) + id)
    myLoadingPanel?.let { removeLoadedContent(it) }
    myLoadingPanelContent = null
    val configurableModel = myConfigurableModel ?: return
    // Clearing the model's content component lets a later requestContent pass its early-return
    // check and request the content again.
    configurableModel.contentComponent.set(null)
  }

  internal fun disposeTopComponentIfPossible() {
    // Applies the same rules as content disposal to the top component; a cached or visible top
    // component is kept.
    val topComponent = myTopComponent ?: return
    if (directTransferComponentsCache.contains(topComponent) || isTopComponentPanelVisible) {
      return
    }

    LOG.trace(decodeString(1209645030 - 44918, 1209645030 - 29931, 69175952887207L.toInt()) + id)
    myTopComponent?.let { myTopComponentPanel.value?.remove(it) }
    myTopComponent = null
    myConfigurableModel?.topComponentModel?.set(null)
    // Allows the next controller model from the remote side to be linked again.
    isRemoteTopComponentControllerLinked = false
  }

  override fun getWeight() = configurableInfo.weight

  /**
   * Project-level exactly when the remote info carries a project id; getProject resolves that id
   * and returns null without one.
   */
  override fun isProjectLevel(): Boolean = configurableInfo.projectId != null

  override fun getProject(): Project? {
    val projectId = configurableInfo.projectId ?: return null
    return projectId.toProject()
  }

  override fun getMarkerText() = myMarkerText

  override fun setMarkerText(text: String?) {
    myMarkerText = text
  }

  override fun <T> tryToCast(type: Class<T>): Boolean {
    // Matches only when the remote class name equals the requested class name exactly, so casts to
    // supertypes or interfaces report false.
    return configurableInfo.className == type.name
  }

  companion object {
    // XOR masks applied by position while unpacking the string table
    private val TABLE_MASKS = intArrayOf(11, 26, 15, 55, 79, 118, 81)

    // Key offsets selected by the low byte of the first encoded character
    private val KEY_OFFSETS = intArrayOf(
      216, 234, 212, 160, 96, 250, 3, 84, 58, 24,
      61, 28, 239, 122, 97, 121, 231, 25, 37, 222,
      47, 196, 59, 155, 193, 190, 98, 240, 114, 233,
      63, 247, 80, 192, 9, 93, 177, 230, 176, 112,
      81, 181, 115, 22, 170, 153, 154, 252, 109, 30,
      204, 43, 85, 158, 166, 245, 108, 210, 105, 225,
      91, 183, 149, 21, 76, 95, 164, 156, 173, 77,
      146, 135, 136, 90, 205, 237, 238, 6, 194, 165,
      116, 82, 118, 60, 94, 235, 32, 201, 50, 45,
      147, 129, 107, 174, 126, 186, 1, 10, 213, 162,
      197, 208, 87, 19, 189, 123, 246, 180, 224, 209,
      0, 168, 157, 4, 215, 214, 53, 75, 206, 64,
      199, 198, 74, 71, 145, 15, 152, 70, 131, 163,
      255, 185, 66, 113, 69, 73, 218, 203, 142, 36,
      38, 134, 55, 128, 89, 29, 132, 150, 88, 251,
      172, 169, 207, 48, 11, 143, 42, 140, 44, 103,
      175, 248, 13, 178, 41, 31, 249, 83, 138, 253,
      106, 148, 120, 27, 8, 151, 5, 110, 127, 171,
      102, 226, 23, 220, 188, 141, 57, 200, 125, 67,
      78, 46, 34, 26, 130, 18, 86, 159, 7, 243,
      56, 161, 17, 191, 100, 2, 12, 184, 92, 139,
      20, 101, 124, 195, 221, 79, 62, 211, 229, 228,
      14, 244, 182, 68, 187, 40, 117, 54, 133, 72,
      232, 39, 33, 202, 242, 227, 99, 52, 254, 223,
      65, 219, 51, 35, 179, 137, 167, 144, 104, 111,
      16, 119, 49, 236, 241, 217,
    )

    /**
     * Unpacked once when the companion object is initialized.
     */
    private val ENCODED_STRINGS: Array<String?> = decodeStringTable()
    /**
     * Cache of decoded strings, indexed by the same slot as the encoded table and sized to match
     * it.
     */
    private val DECODED_STRINGS = arrayOfNulls<String>(27)

    private val LOG = logger<ThinClientRemoteConfigurable>()

    private fun decodeStringTable(): Array<String?> {
      val strings = arrayOfNulls<String>(27)
      // The second segment is written from the index where the first segment ended, so both fill
      // one shared array.
      val count = decodeSegment("", 15, 6, strings, 0)
      decodeSegment("", 8, 33, strings, count)
      return strings
    }

    // Each segment is a sequence of chunks, every chunk after the first is prefixed by its length
    private fun decodeSegment(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var position = 0
      var length = firstLength
      while (true) {
        val chars = data.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          // Each character is XORed with the segment key combined with a mask chosen by position
          // modulo 7.
          chars[i] = (chars[i].code xor (key xor TABLE_MASKS[i % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        position += length
        if (position >= data.length) {
          return count
        }
        // After the first chunk, the length of each chunk is the code of the character that
        // precedes it.
        length = data[position].code
        position++
      }
    }

    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // The slot is built from the index, the seed and a constant, then kept to its low 16 bits; a
      // slot that was already decoded is served from the cache.
      val slot = (index xor seed xor 0x45da) and 0xffff
      DECODED_STRINGS[slot]?.let { return it }

      val chars = ENCODED_STRINGS[slot]!!.toCharArray()
      // The low byte of the first encoded character selects an offset, which is subtracted from
      // both key bytes.
      val offset = KEY_OFFSETS[chars[0].code and 0xff]
      val mixedKey = key xor seed
      var evenKey = (mixedKey and 0xff) - offset
      // Wraps the result into 0..255; for example, a key byte of 5 with an offset of 10 gives -5,
      // which becomes 251.
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixedKey and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // Each running key is rotated right by 3 within 8 bits and XORed with the character just
          // decoded, so characters must be decoded in order, and even and odd positions use
          // separate keys.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      DECODED_STRINGS[slot] = decoded
      return decoded
    }
  }
}
