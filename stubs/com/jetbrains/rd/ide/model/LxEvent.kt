// Stand-in for the rd protocol's LUX input events that the client sends to the host.
package com.jetbrains.rd.ide.model

class LxEvent(val componentId: Int, val kind: String)
