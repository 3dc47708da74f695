// Stand-in for the rd protocol's generated request to transmit a file: its name and id.
package com.jetbrains.rd.ide.model

import java.util.UUID

data class FileTransmissionRequest(val name: String, val uuid: UUID)
