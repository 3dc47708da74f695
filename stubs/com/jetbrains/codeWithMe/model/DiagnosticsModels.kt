// Stand-in for the rd protocol's generated diagnostics models: a log file sent to a client, and the fingerprints of
// the backend.
package com.jetbrains.codeWithMe.model

import java.util.UUID

data class LogFileData(val name: String, val uuid: UUID)

data class FingerprintsData(val fingerprints: List<String>)
