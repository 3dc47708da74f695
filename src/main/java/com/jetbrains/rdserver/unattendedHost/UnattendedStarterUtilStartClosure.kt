package com.jetbrains.rdserver.unattendedHost

import com.intellij.ui.ExperimentalUI
import kotlinx.coroutines.CoroutineScope

/** Stores the UI flavour that premain chose for this session. */
internal class UnattendedStarterUtilStartClosure : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Writes back the value currently read, so the UI choice already in effect is stored.
    ExperimentalUI.setNewUI(ExperimentalUI.isNewUI())
  }
}
