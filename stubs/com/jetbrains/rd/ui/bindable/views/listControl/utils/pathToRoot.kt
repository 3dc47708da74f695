// Stand-in for the rd UI helper that lists a component and the containers it is in, up to its root.
package com.jetbrains.rd.ui.bindable.views.listControl.utils

import java.awt.Component

fun Component.pathToRoot(): List<Component> = generateSequence(this) { it.parent }.toList()
