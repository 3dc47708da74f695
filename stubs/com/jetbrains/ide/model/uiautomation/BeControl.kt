// Stand-in for the generated UI-automation protocol model of a control: the base of the controls the backend
// describes to a client; a control keeps its children, its visibility and the layout settings given to it.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

open class BeControl(val children: List<BeControl> = emptyList()) {
  val visible = Property(ControlVisibility.Visible)
  val enabled = Property(true)
  val focusable = Property(true)
  val tooltip = Property<String?>(null)
  /** The id the client finds the control by; empty when it has none. */
  val controlId = Property("")
  val settings = LinkedHashMap<String, Any?>()
  /** The id under which the backend keeps the component this control stands for, once it keeps it. */
  val dataId = OptProperty<Any>()
}

enum class ControlVisibility { Visible, Hidden, Collapsed }

/** A control showing a text, which may mark a mnemonic (the index of its character, -1 for none). */
abstract class BeAbstractText : BeControl() {
  val shortcutIndex = Property(-1)
}

/** A control showing plain text. */
class BeLabel(text: String = "") : BeAbstractText() {
  val text = Property(text)

  constructor(selectable: Boolean) : this("") {
    settings["selectable"] = selectable
  }
}

/** Text in one colour (the default one when none is given). */
data class RdRichText(val text: String, val foregroundRgb: Int? = null)

/** A control showing rich text. */
class BeRichText : BeAbstractText() {
  val text = Property<RdRichText?>(null)
}

/** A control whose Swing component the backend streams to the client as it is. */
class BeDirectTransferControl(val componentId: Int) : BeControl()

/** A clickable text. */
class BeLink(val text: String, val action: () -> Unit) : BeControl()

enum class BeSizingType { Fit, Fill }

enum class BeFontStyle { REGULAR, BOLD, ITALIC, MONOSPACE }

enum class BeScrollbarPolicy { NONE, VERTICAL, HORIZONTAL, BOTH }

enum class ValidationStates { validationPassed, validationWarning, validationError }
