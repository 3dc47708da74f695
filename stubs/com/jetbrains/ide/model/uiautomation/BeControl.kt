// Stand-in for the rd protocol's backend-described UI control.
package com.jetbrains.ide.model.uiautomation

open class BeControl
