// Stand-in for the generated UI-automation protocol model of a control: the base of the controls the backend
// describes to a client.
package com.jetbrains.ide.model.uiautomation

open class BeControl

/** A control showing text. */
class BeLabel(val text: String) : BeControl()

/** A control whose Swing component the backend streams to the client as it is. */
class BeDirectTransferControl(val componentId: Int) : BeControl()
