package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.Signal

/**
 * Settings that the client keeps in step with the backend.
 */
class SyncedSettingsModel {
  /** The client's consent to sending usage data. */
  val dataSharingEnabled = Signal<Boolean>()
}

/**
 * Made on first use per protocol, so every caller shares one model.
 */
val IProtocol.syncedSettingsModel: SyncedSettingsModel
  get() = getOrCreateExtension(SyncedSettingsModel::class) { SyncedSettingsModel() }
