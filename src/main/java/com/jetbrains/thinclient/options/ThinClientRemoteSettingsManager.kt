package com.jetbrains.thinclient.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap

/**
 * The backend settings pages of a client session: the components cache of each project (or of the application).
 */
class ThinClientRemoteSettingsManager(private val session: ClientAppSession) : Disposable {
  /**
   * One cache per project base path. A project without a base path shares the application's cache.
   */
  private val caches = ConcurrentHashMap<String, DirectTransferComponentsCache>()

  init {
    // The manager ends with the session, and every cache is dropped with it.
    session.lifetime.onTermination { Disposer.dispose(this) }
  }

  /**
   * computeIfAbsent makes only one cache per key, even with concurrent callers.
   */
  internal fun getDirectTransferComponentsCache(project: Project?): DirectTransferComponentsCache =
    caches.computeIfAbsent(project?.basePath.orEmpty()) { DirectTransferComponentsCache(CACHED_COMPONENTS) }

  override fun dispose() = caches.clear()

  companion object {
    private const val CACHED_COMPONENTS = 5

    @JvmStatic
    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsManager =
      session.getService(ThinClientRemoteSettingsManager::class.java) ?: throw IllegalStateException("no remote settings for ${session.clientId}")
  }
}
