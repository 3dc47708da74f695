// Stand-in for the rd UI layer's conversion of a Swing icon to its protocol model: the icon is named by the
// resource path it was loaded from (an ImageIcon's description), or else by its class.
package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon
import javax.swing.ImageIcon

fun Icon.toModel(): IconModel = IconModel((this as? ImageIcon)?.description ?: javaClass.name)
