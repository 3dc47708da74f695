// Stand-in for the rd platform's UI description language: a text as a label control.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel

fun String.label(): BeControl = BeLabel(this)
