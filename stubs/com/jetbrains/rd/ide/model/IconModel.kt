// Stand-in for the generated protocol model of an icon: its size and its picture as PNG bytes.
package com.jetbrains.rd.ide.model

class IconModel(val width: Int, val height: Int, val png: ByteArray)
