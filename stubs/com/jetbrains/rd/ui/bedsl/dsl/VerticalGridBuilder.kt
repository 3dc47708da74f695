// Stand-in for the rd platform's UI description language: grids of rows, each of controls in spans.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSizingType

class VerticalGridBuilder {
  internal val rows = ArrayList<BeControl>()

  fun row(control: () -> BeControl) {
    rows.add(control())
  }
}

class SpanGridBuilder {
  internal val rows = ArrayList<MutableList<BeControl>>()

  fun newRowChild(width: BeSizingType, height: BeSizingType, span: Int, emptyRow: Boolean, control: () -> BeControl) {
    rows.add(mutableListOf(control().also { it.settings["size"] = listOf(width, height, span) }))
  }

  fun existingRowChild(width: BeSizingType, span: Int, emptyRow: Boolean, control: () -> BeControl) {
    (rows.lastOrNull() ?: ArrayList<BeControl>().also { rows.add(it) }).add(control().also { it.settings["size"] = listOf(width, span) })
  }
}

fun verticalGrid(build: VerticalGridBuilder.() -> Unit): BeControl = BeControl(VerticalGridBuilder().apply(build).rows)

fun verticalGrid(id: String, build: SpanGridBuilder.() -> Unit): BeControl =
  BeControl(SpanGridBuilder().apply(build).rows.map { BeControl(it) }).also { it.settings["id"] = id }
