// Stand-in for the rd platform's UI description language: the controls and their settings.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.BeScrollbarPolicy
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView

fun label(text: String): BeControl = BeLabel(text)

/** A label that shows the property's text. */
fun label(text: IPropertyView<String>, lifetime: Lifetime): BeControl = BeControl().also { control ->
  text.advise(lifetime) { control.settings["text"] = it }
}

fun checkbox(text: String, checked: IProperty<Boolean>, lifetime: Lifetime): BeControl =
  BeControl().also { it.settings["text"] = text; it.settings["checked"] = checked }

fun textBox(text: IProperty<String>, lifetime: Lifetime): BeControl = BeControl().also { it.settings["text"] = text }

fun <T> combobox(selected: IProperty<T>, lifetime: Lifetime, values: List<T>, render: (T) -> BeControl): BeControl =
  BeControl(values.map(render)).also { it.settings["selected"] = selected }

fun scrollablePanel(policy: BeScrollbarPolicy, content: () -> BeControl): BeControl =
  BeControl(listOf(content())).also { it.settings["scrollbars"] = policy }

fun BeControl.withMargin(left: Int, top: Int = 0, right: Int = 0, bottom: Int = 0): BeControl =
  apply { settings["margin"] = listOf(left, top, right, bottom) }

fun BeControl.withMargin(margin: BeMargin): BeControl = apply { settings["margin"] = listOf(margin.left, margin.top, margin.right, margin.bottom) }

fun BeControl.withBorder(border: BeTitledBorder): BeControl = apply { settings["border"] = border }

fun BeControl.withMinSize(width: Int): BeControl = apply { settings["minWidth"] = width }

fun BeControl.withMaxSize(width: Int): BeControl = apply { settings["maxWidth"] = width }

fun BeControl.withMinSize(width: Int, height: Int): BeControl = apply { settings["minWidth"] = width; settings["minHeight"] = height }

fun BeControl.withMaxSize(width: Int, height: Int): BeControl = apply { settings["maxWidth"] = width; settings["maxHeight"] = height }

fun BeControl.withPreferredSize(width: Int, height: Int): BeControl =
  apply { settings["preferredWidth"] = width; settings["preferredHeight"] = height }

fun BeControl.withCustomTextStyle(style: BeFontStyle): BeControl = apply { settings["font"] = style }

/** Checks each text the control's property takes; the control keeps the last result. */
@Suppress("UNCHECKED_CAST")
fun BeControl.withValidationRule(lifetime: Lifetime, rule: (String) -> ValidationCheckResult): BeControl = apply {
  (settings["text"] as? IPropertyView<String>)?.advise(lifetime) { settings["validation"] = rule(it) }
}
