/*
 * Reports whether the inspector dialog currently has a selected component, and notifies listeners
 * whenever that selection changes.
 */
package com.jetbrains.thinclient.lux.actions

import com.intellij.ui.layout.ComponentPredicate

class ComponentSelectedPredicate(private val dialog: LuxInspectorDialog): ComponentPredicate() {
    override fun addListener(listener: (Boolean) -> Unit) {
        dialog.selectedComponent.afterChange {
            // Re-reads the selection rather than using the changed value.
            listener(invoke())
        }
    }

    override fun invoke(): Boolean {
        return dialog.selectedComponent.get() != null
    }
}
