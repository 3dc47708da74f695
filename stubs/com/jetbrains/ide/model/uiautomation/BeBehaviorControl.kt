// Stand-in for the generated UI-automation protocol model of a control that wraps another one with behaviour.
package com.jetbrains.ide.model.uiautomation

class BeBehaviorControl(val control: BeControl) : BeControl(listOf(control))
