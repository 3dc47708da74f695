// Stand-in for the generated UI-automation protocol model of a control: the base of the controls the backend
// describes to a client; a control keeps its children, its visibility and the layout settings given to it.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

open class BeControl(val children: List<BeControl> = emptyList()) {
  val visible = Property(true)
  val settings = LinkedHashMap<String, Any?>()
  /** The id under which the backend keeps the component this control stands for, once it keeps it. */
  val dataId = OptProperty<Any>()
}

/** A control showing text. */
class BeLabel(val text: String) : BeControl()

/** A control whose Swing component the backend streams to the client as it is. */
class BeDirectTransferControl(val componentId: Int) : BeControl()

/** A clickable text. */
class BeLink(val text: String, val action: () -> Unit) : BeControl()

enum class BeSizingType { Fit, Fill }

enum class BeFontStyle { REGULAR, BOLD, ITALIC, MONOSPACE }

enum class BeScrollbarPolicy { NONE, VERTICAL, HORIZONTAL, BOTH }

enum class ValidationStates { validationPassed, validationWarning, validationError }
