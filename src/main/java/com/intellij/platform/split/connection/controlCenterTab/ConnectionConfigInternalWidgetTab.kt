/*
 * Builds a scrollable control panel for connection settings. It has an enable checkbox with a
 * reset link, a notice shown while the feature is off, and collapsible groups for ping figures,
 * connection state (with buttons that drop the transport or the wire) and editable numeric
 * configuration properties. Subclasses supply the model and the two drop actions. getControl
 * obtains the model inside a lifetime bracket, starts its subscriptions and stores it in _model,
 * and every panel builder then reads it through getModel(), so the builders must only run while
 * that lifetime is alive. Display texts come from decryptString, which decodes entries of a table
 * filled in the companion's init and caches each result.
 */
package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.StoredProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigDurationProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigIntProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigProperty
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeScrollbarPolicy
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.ui.bedsl.button
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.SpanGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.checkbox
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.scrollablePanel
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.dsl.withCustomTextStyle
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.extensions.inCollapsiblePanel
import com.jetbrains.rd.ui.bedsl.extensions.setVisibility
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import kotlin.time.DurationUnit
import org.jetbrains.annotations.ApiStatus

/**
 * Base for the connection-config tab. A subclass supplies the model through getModel(lifetime,
 * project) and the actions behind the two drop buttons, and may add panels through
 * addAdditionalPanels.
 */
@ApiStatus.Internal
@Suppress("UnstableApiUsage")
abstract class ConnectionConfigInternalWidgetTab : ConnectionConfigInternalWidgetCustomizationSingleSide {
  /**
   * Names of the four component-state properties that only remember whether a collapsible panel is
   * open. requireReset compares them with property.name and leaves them out, so opening or closing
   * a panel never makes the reset link appear.
   */
  private val propertiesExpandState = arrayOf(
    decryptString(722195700 + 63591, -722195700 - 55508, 23892180827098L.toInt()),
    decryptString(722195700 + 63590, -722195700 - 59218, 23892180827098L.toInt()),
    decryptString(722195700 + 63589, 722326770 - 57952, 23892180827098L.toInt()),
    decryptString(722195700 + 63588, 722326770 - 60281, 23892180827098L.toInt()),
  )

  /**
   * Holds the model only between the start and the end of the control's lifetime. It is set in
   * getControl's opening block and set back to null by the closing block.
   */
  private var _model: ConnectionConfigInternalWidgetModel? = null

  /**
   * Availability is delegated to the application-level ConnectionConfigurationWidgetService. If
   * that service is not registered, this throws, and the message carries the service class name,
   * its class loader and the current client id, if any.
   */
  override fun isAvailable(project: Project): Boolean {
    val key = 49513906271226L.toInt()
    val serviceClass = ConnectionConfigurationWidgetService::class.java
    val service = ApplicationManager.getApplication().getService(serviceClass)
                  ?: throw RuntimeException(decryptString(-1523295540 + 27314, 1523295540 - 37987, key) + serviceClass.name +
                                            decryptString(-1523295540 + 27313, -1523295540 + 22502, key) + serviceClass.classLoader +
                                            decryptString(-1523295540 + 27312, 1523295540 - 14533, key) + ClientId.currentOrNull + ")")
    return service.isAvailable()
  }

  abstract fun getModel(lifetime: Lifetime, project: Project): ConnectionConfigInternalWidgetModel

  abstract fun dropTransport(project: Project)

  abstract fun dropWire(project: Project)

  /**
   * Accessor used by all panel builders and listeners. It throws when called before getControl has
   * stored a model or after the control's lifetime has ended.
   */
  protected fun getModel(): ConnectionConfigInternalWidgetModel {
    return _model ?: error(decryptString(1175697900 + 40040, -1175697900 - 19946, 26159470076125L.toInt()))
  }

  @Suppress("UnstableApiUsage")
  override fun getControl(lifetime: Lifetime, project: Project): BeControl = lifetime.bracketIfAlive({
                                                                                        // The model is subscribed to proxy state and starts
                                                                                        // its wire statistics updater under the same
                                                                                        // lifetime, so both stop together with the control.
                                                                                        getModel(lifetime, project).let { model ->
                                                                                          model.subscribeOnProxyState(lifetime)
                                                                                          model.startWireStatsUpdater(lifetime)
                                                                                          _model = model
                                                                                        }
                                                                                      }, {
                                                                                        // Clearing the field makes any late call to
                                                                                        // getModel() fail rather than reach a model whose
                                                                                        // lifetime has ended.
                                                                                        _model = null
                                                                                      })
    .let {
      // The three groups are built first and kept in local values, so that the enabled listener
      // can toggle the disabled notice and the properties group before they are laid out as rows.
      scrollablePanel(BeScrollbarPolicy.VERTICAL) {
        val enableToggleGroup = verticalGrid {
          enableTogglePanel(lifetime)
        }
        val disabledTextGroup = verticalGrid {
          disabledTextPanel()
        }
        val propertiesGroup = verticalGrid {
          pingPanel(lifetime)
          connectionStatePanel(lifetime, project)
          connectionConfigPanel(lifetime)
          // Subclass panels are added last inside the properties group, so they appear after the
          // configuration panel and are hidden together with it.
          addAdditionalPanels(this, lifetime, project)
        }

        // A null value counts as disabled. Only an explicit true hides the notice and shows the
        // properties group, so the two groups are never visible at the same time.
        getModel().enabledProperty.advise(lifetime) {
          disabledTextGroup.setVisibility(it != true)
          propertiesGroup.setVisibility(it == true)
        }

        verticalGrid {
          row { enableToggleGroup }
          row { disabledTextGroup }
          row { propertiesGroup }
        }.withMargin(15, 20, 20, 20)
      }
    }

  /**
   * Hook for subclasses. By default it adds nothing.
   */
  open fun addAdditionalPanels(grid: VerticalGridBuilder, lifetime: Lifetime, project: Project) {}

  /**
   * Puts the enable checkbox and the reset link in one row of a named grid. The checkbox starts a
   * new row child and the link is appended to that same row.
   */
  private fun VerticalGridBuilder.enableTogglePanel(lifetime: Lifetime) {
    row {
      verticalGrid(decryptString(918145350 - 29305, 918145350 - 24810, 101214281195605L.toInt())) {
        newRowChild(BeSizingType.Fit, BeSizingType.Fit, 1, emptyRow = false) {
          checkbox(PlatformSplitBundle.message(decryptString(730453110 + 40737, 730453110 + 12770, 131614247339276L.toInt())),
                   getModel().enabledProperty, lifetime)
        }
        existingRowChild(BeSizingType.Fit, 1, emptyRow = false) {
          createResetButton(lifetime)
        }
      }
    }
  }

  /**
   * Decides whether the reset link is worth showing. It is false while the service reports
   * disabled. Otherwise it is true as soon as any stored property other than the panel-expand
   * flags differs from its default. Like isAvailable, it throws if the service is missing.
   */
  private fun requireReset(): Boolean {
    val key = 38880297796741L.toInt()
    val serviceClass = ConnectionConfigurationWidgetService::class.java
    val service = ApplicationManager.getApplication().getService(serviceClass)
                  ?: throw RuntimeException(decryptString(2041153110 - 5197, -2041153110 + 32908, key) + serviceClass.name +
                                            decryptString(2041153110 - 5196, 2041153110 - 16729, key) + serviceClass.classLoader +
                                            decryptString(2041153110 - 5195, -2041153110 + 25778, key) + ClientId.currentOrNull + ")")
    return when {
      !service.isEnabled -> false
      else -> {
        // properties that only hold panel expand state do not count as changed configuration
        !getModel().getComponentState().isEqualToDefault { property ->
          propertiesExpandState.none { it == property.name }
        }
      }
    }
  }

  @Suppress("UnstableApiUsage")
  private fun BaseState.isEqualToDefault(
    filter: (StoredProperty<Any>) -> Boolean = { true }
  ): Boolean {
    val storageProperties = this.__getProperties().filter { filter(it) }
    return when {
      // If the filter excludes every property, the state counts as default, so no reset is
      // offered.
      storageProperties.isEmpty() -> true
      else -> storageProperties.all { it.isEqualToDefault() }
    }
  }

  private fun VerticalGridBuilder.disabledTextPanel() {
    row {
      label(PlatformSplitBundle.message(decryptString(-1711774200 + 13947, -1711774200 + 38742, 103570553121311L.toInt())))
        .withMargin(DISABLED_LABEL_MARGIN_LEFT)
    }
  }

  /**
   * Builds the reset link, which calls resetConfiguration on the model, and keeps its visibility
   * current from several sources. Each listener writes the visibility on its own condition, so the
   * most recent event decides whether the link is shown.
   */
  private fun createResetButton(lifetime: Lifetime): BeLink {
    val resetButton = link(PlatformSplitBundle.message(decryptString(452191500 - 53534, -452191500 + 48511, 24708494697854L.toInt())),
                           lifetime) {
      getModel().resetConfiguration()
    }
    getModel().enabledProperty.advise(lifetime) {
      // Disabling hides the link. Enabling shows it only when some configuration differs from its
      // default.
      resetButton.setVisibility(it == true && requireReset())
    }
    // An empty ping delay text shows the link even when every stored property still matches its
    // default.
    getModel().delayPingDirectProperty.subscribeOnChange(lifetime) { delayPing ->
      resetButton.setVisibility(delayPing.value.isEmpty() || requireReset())
    }
    getModel().delayPingUiProperty.subscribeOnChange(lifetime) { delayPing ->
      resetButton.setVisibility(delayPing.value.isEmpty() || requireReset())
    }
    // Every editable configuration property also re-evaluates the link whenever it changes.
    getModel().getConnectionConfigProperties().forEach { property ->
      property.subscribeOnChange(lifetime) {
        resetButton.setVisibility(requireReset())
      }
    }
    // Sets the starting visibility before any change arrives.
    resetButton.setVisibility(requireReset())
    return resetButton
  }

  /**
   * Collapsible group with the direct and UI ping rows. Its open state starts from
   * pingPanelExpanded in the component state and is written back on every toggle, so it survives a
   * rebuild of the control.
   */
  private fun VerticalGridBuilder.pingPanel(lifetime: Lifetime) {
    row {
      val key = 123425292188719L.toInt()
      verticalGrid(decryptString(-816959310 - 26148, 816959310 + 24871, key)) {
        createPingRow(lifetime, PingKind.DIRECT)
        createPingRow(lifetime, PingKind.UI)
      }.inCollapsiblePanel(
        PlatformSplitBundle.message(decryptString(-816959310 - 26147, -816959310 - 13156, key)),
        getModel().getComponentState().pingPanelExpanded).apply {
        isExpanded.advise(lifetime) { expanded ->
          getModel().getComponentState().pingPanelExpanded = expanded
        }
      }
    }
  }

  /**
   * One ping row holds a caption, the current ping figure in monospace, a delay caption, a delay
   * text box and a duration unit selector. kind picks which pair of model properties the row binds
   * to.
   */
  private fun SpanGridBuilder.createPingRow(lifetime: Lifetime, kind: PingKind) {
    val propertyPings: IPropertyView<String>
    val delayProperty: ConnectionConfigDurationProperty

    when (kind) {
      PingKind.DIRECT -> {
        propertyPings = getModel().pingsDirectProperty
        delayProperty = getModel().delayPingDirectProperty
      }
      PingKind.UI -> {
        propertyPings = getModel().pingUiProperty
        delayProperty = getModel().delayPingUiProperty
      }
    }

    // A delay text that does not parse as a long is cleared before the text box binds to it. For
    // example, "abc" becomes "", while "3000000000" is kept even though the validation rule later
    // rejects it, because it is above Int range.
    if (delayProperty.value.value.toLongOrNull() == null) {
      delayProperty.value.set("")
    }

    newRowChild(BeSizingType.Fit, BeSizingType.Fit, 1, emptyRow = false) {
      label(kind.description).withSubItemMargin()
    }

    existingRowChild(BeSizingType.Fit, 1, emptyRow = false) {
      label(propertyPings, lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE).withMinSize(50).withMargin(SUB_ITEM_MARGIN_LEFT)
    }
    existingRowChild(BeSizingType.Fit, 1, emptyRow = false) {
      label(PlatformSplitBundle.message(
        decryptString(-1831572180 - 8274, -1831572180 - 21404, 18745068878457L.toInt()))).withMargin(25)
    }
    existingRowChild(BeSizingType.Fit, 1, emptyRow = false) {
      // The text box writes straight into the model's property, and the validation rule only marks
      // the input as valid or invalid.
      textBox(delayProperty.value, lifetime).withValidationRule(lifetime,
                                                                this@ConnectionConfigInternalWidgetTab::intValueTextBoxValidationRule)
        .withMargin(5)
    }
    existingRowChild(BeSizingType.Fit, 1, emptyRow = false) {
      durationUnitComboBox(lifetime, delayProperty)
    }
  }

  /**
   * Collapsible group holding the transport and wire rows. Its open state is persisted through
   * connectionStatePanelExpanded, the same way as the ping group.
   */
  private fun VerticalGridBuilder.connectionStatePanel(lifetime: Lifetime, project: Project) {
    row {
      val key = 24271592737450L.toInt()
      verticalGrid(decryptString(-732550230 + 20574, -732550230 + 11668, key)) {
        transportPanel(lifetime, project)
        wirePanel(lifetime, project)
      }.inCollapsiblePanel(
        PlatformSplitBundle.message(decryptString(-732550230 + 20581, -732550230 - 3075, key)),
        getModel().getComponentState().connectionStatePanelExpanded).apply {
        isExpanded.advise(lifetime) { expanded ->
          getModel().getComponentState().connectionStatePanelExpanded = expanded
        }
      }
    }
  }

  /**
   * The transport speed label takes the remaining width (Fill), and the button passes the project
   * to the subclass's dropTransport.
   */
  private fun SpanGridBuilder.transportPanel(lifetime: Lifetime, project: Project) {
    newRowChild(BeSizingType.Fit, BeSizingType.Fit, 1, emptyRow = false) {
      label(PlatformSplitBundle.message(decryptString(1682938800 - 6008, -1682938800 - 16761, 37566395986588L.toInt())))
        .withSubItemMargin()
    }
    existingRowChild(BeSizingType.Fill, 1, emptyRow = false) {
      label(getModel().transportSpeedStateProperty, lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE)
    }
    existingRowChild(BeSizingType.Fit, 1, emptyRow = false) {
      button(PlatformSplitBundle.message(decryptString(784847160 + 56315, -784847160 - 44909, 133349359688596L.toInt())),
             lifetime) {
        dropTransport(project)
      }.withMargin(SUB_ITEM_MARGIN_LEFT)
    }
  }

  /**
   * Mirrors the transport row, but for the wire connection state and dropWire.
   */
  private fun SpanGridBuilder.wirePanel(lifetime: Lifetime, project: Project) {
    newRowChild(BeSizingType.Fit, BeSizingType.Fit, 1, emptyRow = false) {
      label(PlatformSplitBundle.message(decryptString(-916703580 - 19411, -916703580 - 25105, 2900019666039L.toInt())))
        .withSubItemMargin()
    }
    existingRowChild(BeSizingType.Fit, 1, emptyRow = false) {
      label(getModel().wireConnectionStateProperty, lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE)
    }
    existingRowChild(BeSizingType.Fit, 1, emptyRow = false) {
      button(PlatformSplitBundle.message(decryptString(90831510 + 1968, -90831510 - 4995, 100162841457903L.toInt())),
             lifetime) {
        dropWire(project)
      }.withMargin(SUB_ITEM_MARGIN_LEFT)
    }
  }

  /**
   * Collapsible group listing every configuration property from the model, with its open state
   * kept in connectionConfigPanelExpanded.
   */
  private fun VerticalGridBuilder.connectionConfigPanel(lifetime: Lifetime) {
    row {
      val key = 44145831694809L.toInt()
      verticalGrid(decryptString(2137096350 + 59091, 2137096350 + 33767, key)) {
        connectionControlPanel(lifetime)
      }.inCollapsiblePanel(
        PlatformSplitBundle.message(decryptString(2137096350 + 59092, 2137096350 + 45009, key)),
        getModel().getComponentState().connectionConfigPanelExpanded).apply {
        isExpanded.advise(lifetime) { expanded ->
          getModel().getComponentState().connectionConfigPanelExpanded = expanded
        }
      }
    }
  }

  /**
   * Delegates to the SpanGridBuilder overload of connectionConfigPanel. The receiver type selects
   * that overload, not the VerticalGridBuilder one.
   */
  private fun SpanGridBuilder.connectionControlPanel(lifetime: Lifetime) {
    connectionConfigPanel(lifetime)
  }

  /**
   * Adds one row per property, in the order the model returns them.
   */
  private fun SpanGridBuilder.connectionConfigPanel(lifetime: Lifetime) {
    getModel().getConnectionConfigProperties().forEach { property ->
      addConnectionConfigProperty(lifetime, property)
    }
  }

  /**
   * One row per property: its name, a text box bound to its value, and a trailing control that
   * depends on the property's subtype.
   */
  private fun SpanGridBuilder.addConnectionConfigProperty(lifetime: Lifetime,
                                                          property: ConnectionConfigProperty<*>) {
    newRowChild(BeSizingType.Fit, BeSizingType.Fit, 1, emptyRow = false) {
      label(property.name).withSubItemMargin()
    }

    // Same clean-up as for ping delays: a value that does not parse as a long is replaced by ""
    // before binding.
    if (property.value.value.toLongOrNull() == null) {
      property.value.set("")
    }
    existingRowChild(BeSizingType.Fit, 1, emptyRow = false) {
      textBox(property.value, lifetime).withValidationRule(lifetime,
                                                           this@ConnectionConfigInternalWidgetTab::intValueTextBoxValidationRule)
        .withMargin(10)
    }
    // A duration property gets a unit combobox, and an int property gets a fixed label with its
    // suffix. Any other subtype makes building the panel throw.
    val control = when (property) {
      is ConnectionConfigDurationProperty -> {
        durationUnitComboBox(lifetime, property)
      }
      is ConnectionConfigIntProperty -> {
        label(Property(property.suffix), lifetime)
      }
      else -> {
        error(decryptString(-76938090 - 61501, -76938090 - 41296, 57728732406474L.toInt()))
      }
    }
    existingRowChild(BeSizingType.Fit, 1, emptyRow = false) {
      control.withMargin(5)
    }
  }

  /**
   * Accepts only text that parses as an Int of zero or more. "12" and "0" pass, while "-1", "1.5"
   * and "" fail with one of two messages: one for text that is not a number and one for a negative
   * value.
   */
  private fun intValueTextBoxValidationRule(valueString: String): ValidationCheckResult {
    val key = 24030260470067L.toInt()
    val value = valueString.toIntOrNull()
    if (value == null) {
      return ValidationCheckResult(decryptString(81525540 + 7293, 81525540 + 6221, key))
    }
    if (value < 0) {
      return ValidationCheckResult(decryptString(81525540 + 7298, -81525540 - 15211, key))
    }
    return ValidationCheckResult(state = ValidationStates.validationPassed)
  }

  /**
   * The combobox is bound to the property's unit and offers
   * ConnectionConfigInternalWidgetModel.durationUnitValues. Each entry is shown through shorten(),
   * and the width is capped at 150.
   */
  private fun durationUnitComboBox(lifetime: Lifetime, property: ConnectionConfigDurationProperty): BeControl {
    return combobox(property.unit, lifetime, ConnectionConfigInternalWidgetModel.durationUnitValues) { value ->
      label(value.shorten())
    }.withMargin(5).withMaxSize(150)
  }

  /**
   * Left indent shared by all sub-item captions, so nested rows line up.
   */
  protected fun BeControl.withSubItemMargin(): BeControl {
    return withMargin(SUB_ITEM_MARGIN_LEFT)
  }

  @NlsSafe
  private fun DurationUnit.shorten(): String {
    return when (this) {
      DurationUnit.MILLISECONDS -> decryptString(1816105920 - 32822, -1816105920 + 28900, 24767260304669L.toInt())
      else -> name
    }
  }

  companion object {
    /**
     * Left indent used for sub-items inside the collapsible groups.
     */
    private const val SUB_ITEM_MARGIN_LEFT = 20
    /**
     * Left indent of the notice shown while the feature is disabled.
     */
    private const val DISABLED_LABEL_MARGIN_LEFT = 27

    // masks applied per character position when unpacking the stored strings
    private val chunkMasks = intArrayOf(127, 50, 36, 29, 92, 94, 38)

    // substitution table for the first character of an encoded string
    private val substitutionTable = intArrayOf(
      95, 204, 246, 93, 36, 138, 128, 175, 30, 163,
      194, 255, 17, 71, 114, 201, 245, 109, 241, 7,
      232, 110, 118, 91, 47, 251, 72, 158, 12, 116,
      143, 231, 179, 130, 237, 199, 145, 51, 103, 153,
      28, 203, 31, 46, 85, 65, 104, 96, 144, 61,
      102, 206, 149, 230, 63, 168, 23, 254, 247, 22,
      98, 212, 53, 242, 44, 248, 213, 147, 94, 173,
      220, 123, 222, 35, 89, 86, 111, 16, 218, 52,
      121, 236, 216, 115, 42, 119, 190, 140, 235, 43,
      188, 18, 243, 181, 126, 226, 3, 187, 79, 29,
      167, 4, 100, 78, 38, 41, 174, 2, 45, 125,
      117, 233, 77, 21, 228, 49, 200, 6, 198, 178,
      33, 14, 210, 217, 161, 160, 112, 185, 101, 60,
      13, 107, 97, 73, 196, 148, 223, 183, 166, 108,
      76, 37, 244, 172, 69, 184, 197, 224, 120, 150,
      132, 170, 1, 90, 238, 74, 40, 82, 129, 225,
      239, 227, 84, 253, 83, 80, 127, 221, 137, 186,
      54, 70, 131, 9, 87, 176, 192, 214, 58, 250,
      159, 162, 152, 205, 208, 24, 189, 249, 15, 11,
      50, 169, 136, 113, 240, 81, 34, 32, 48, 26,
      215, 57, 67, 191, 64, 207, 56, 156, 171, 202,
      155, 92, 157, 193, 141, 151, 66, 139, 165, 0,
      229, 177, 5, 99, 88, 27, 55, 211, 20, 10,
      133, 75, 135, 219, 182, 68, 209, 252, 25, 59,
      122, 19, 39, 142, 8, 124, 154, 180, 195, 134,
      105, 234, 146, 106, 62, 164,
    )

    /**
     * Filled once in init and then only read. Slot indices come from decryptString.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Cache with the same size as encryptedStrings. A null slot means that entry has not been
     * decoded yet.
     */
    private val decryptedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(44)
      // The returned count becomes the start of the second call, so both blocks fill one
      // contiguous run of the 44 slots.
      val count = unpackStrings("", 56, 17, strings, 0)
      unpackStrings("", 106, 'I'.code, strings, count)
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(44)
    }

    // Splits a packed block into length-prefixed chunks and unmasks each of them.
    private fun unpackStrings(packed: String, key: Int, firstLength: Int, target: Array<String?>, start: Int): Int {
      // Length of the next chunk. Each later length is read from the character that follows the
      // previous chunk.
      var count = start
      var length = firstLength
      var position = -1
      while (true) {
        position++
        val chars = packed.substring(position, position + length).toCharArray()
        var index = 0
        do {
          // The mask cycles through chunkMasks by character index, so index 7 reuses the mask of
          // index 0.
          chars[index] = (chars[index].code xor (key xor chunkMasks[index % 7])).toChar()
          index++
        } while (index < chars.size)
        target[count++] = String(chars).intern()
        position += length
        // Stops once the read position reaches the end of the packed text and reports how many
        // slots are now filled.
        if (position >= packed.length) return count
        length = packed[position].code
      }
    }

    // Decodes a stored string on first use and caches the result.
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // Only the low 16 bits select the slot, and the result must land in 0 to 43 or the array
      // access throws.
      val slot = (id xor key xor 0xffffb681.toInt()) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the first character picks an offset from substitutionTable, which is
        // subtracted from both starting keys.
        val offset = substitutionTable[chars[0].code and 0xff]
        val mixed = seed xor key
        // Even positions start from the low byte of seed xor key, odd positions from the next
        // byte. A negative result wraps into 0 to 255: a low byte of 10 with offset 30 gives -20,
        // which becomes 236.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        for (index in chars.indices) {
          if (index % 2 == 0) {
            chars[index] = (chars[index].code xor evenKey).toChar()
            // The key is rotated right by 3 within 8 bits and then mixed with the character just
            // decoded. A key of 1 rotates to 32, for example. Each key therefore depends on
            // earlier output, so characters must be decoded in order.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
          }
          else {
            chars[index] = (chars[index].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
          }
        }
        // Storing the interned result means every later call for the same slot returns the cached
        // string without decoding again.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
