// Stand-in for the rd protocol's generated diagnostics model: the backend and a client ask each other for their
// logs, which are sent as a file; the client also asks for the backend's fingerprints.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.RdProjectId

class DiagnosticsModel {
  val getLog: RdCall<Unit, LogFileData?> = RdCall()
  val getBackendLog: RdCall<RdProjectId?, LogFileData?> = RdCall()
  val getFingerprints: RdCall<Unit, FingerprintsData> = RdCall()
}

val IProtocol.diagnosticsModel: DiagnosticsModel get() = getOrCreateExtension(DiagnosticsModel::class.java) { DiagnosticsModel() }
