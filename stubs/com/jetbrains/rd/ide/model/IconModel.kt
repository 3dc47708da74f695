// Stand-in for the rd protocol's icon model: an icon named by its resource path.
package com.jetbrains.rd.ide.model

class IconModel(val path: String)
