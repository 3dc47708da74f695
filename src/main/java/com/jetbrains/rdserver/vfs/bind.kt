package com.jetbrains.rdserver.vfs

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdFileId
import java.util.concurrent.ConcurrentHashMap

/**
 * Files bound for each client session. A session's entry is removed when that session's lifetime
 * terminates.
 */
private val boundFiles = ConcurrentHashMap<ClientAppSession, MutableSet<VirtualFile>>()

/** Makes this file known to the client of [session] (until the session ends) and gives its id there. */
fun VirtualFile.bind(session: ClientAppSession): RdFileId? {
  if (session.isDisposed) return null
  // The termination hook is registered only when a session's set is first created, so it is
  // registered once per session.
  boundFiles.computeIfAbsent(session) { ConcurrentHashMap.newKeySet<VirtualFile>().also { session.lifetime.onTermination { boundFiles.remove(session) } } }
    .add(this)
  return RdFileId(path)
}
