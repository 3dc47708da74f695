// Stand-in for the rd protocol's generated diagnostics model: the backend asks a client for its logs, which the
// client sends as a file.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall

class DiagnosticsModel {
  val getLog: RdCall<Unit, LogFileData?> = RdCall()
}

val IProtocol.diagnosticsModel: DiagnosticsModel get() = getOrCreateExtension(DiagnosticsModel::class.java) { DiagnosticsModel() }
