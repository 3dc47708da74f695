package com.jetbrains.rdserver.lux.util

import com.jetbrains.rd.ide.model.LxGraphicsConfiguration
import com.jetbrains.rdserver.lux.awt.graphics.LuxGraphicsConfiguration
import java.awt.Rectangle

/** The graphics configuration of the client's screen that this model describes. */
fun LxGraphicsConfiguration.fromModel(): LuxGraphicsConfiguration = LuxGraphicsConfiguration(Rectangle(x, y, width, height), scale)
