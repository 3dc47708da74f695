// Stand-in for the rd protocol's LUX draw operations: commands the host sends to draw its window on the client.
package com.jetbrains.rd.ide.model

open class LxDrawCommand

class LxDrawTextCommand(val text: String, val x: Int = 0, val y: Int = 0) : LxDrawCommand()

class LxDrawOperation(val command: LxDrawCommand)

/** Draws the image cached on the host under [itemId]. */
class LxDrawImageCommand(val itemId: Int) : LxDrawCommand()
