// Stand-in for the rd platform's LUX conversion of AWT points, sizes and cursors to and from the protocol.
package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxCursor
import com.jetbrains.rd.ide.model.LxPoint
import com.jetbrains.rd.ide.model.LxSize
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Point

fun LxPoint.fromLxInt(): Point = Point(x, y)

fun Point.toLx(): LxPoint = LxPoint(x, y)

fun Dimension.toLx(): LxSize = LxSize(width, height)

fun Cursor.toLx(): LxCursor = LxCursor(type)
