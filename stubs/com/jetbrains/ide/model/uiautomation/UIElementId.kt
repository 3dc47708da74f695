// Stand-in for the generated UI-automation protocol model of the id of a UI element.
package com.jetbrains.ide.model.uiautomation

data class UIElementId(val id: String)
