// Stand-in for the rd UI's icon look-up: the Swing icon of an icon model.
package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon
import javax.swing.ImageIcon

fun IconModel.fromModel(): Icon? = IconModel::class.java.getResource(path)?.let { ImageIcon(it) }
