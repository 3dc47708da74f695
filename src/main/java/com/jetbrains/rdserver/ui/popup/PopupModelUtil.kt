package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.application.ModalityState
import com.intellij.ui.awt.AnchoredPoint
import com.jetbrains.rd.ide.model.BeComponentAnchor
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import java.awt.EventQueue

/**
 * Anchor names must match BeComponentAnchor constants exactly. Otherwise valueOf throws
 * IllegalArgumentException.
 */
fun AnchoredPoint.Anchor.toBeComponentAnchor(): BeComponentAnchor = BeComponentAnchor.valueOf(name)

/**
 * Runs [handler] on the UI thread once the entry of [key] is removed from the map (the client closed it), unless
 * [lifetime] ended first; [modalityState] is the modality the entry was shown in.
 */
fun <K : Any, V : Any> IViewableMap<K, V>.adviseRemoveItem(lifetime: Lifetime, key: K, modalityState: ModalityState, handler: () -> Unit) =
  view(lifetime) { entryLifetime, entryKey, _ ->
    if (entryKey == key) entryLifetime.onTermination { if (lifetime.isAlive && this[key] == null) EventQueue.invokeLater { handler() } }
  }
