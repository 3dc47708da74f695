package com.jetbrains.rdserver.daemon

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

/** Sends the markup of a document or an editor to the client. */
interface BackendMarkupContributor {
  /** Sends the whole markup again, as the client may have lost it. */
  fun recoverMarkupState()
}

/** The markup contributors of a client's documents (per project) and editors. */
class BackendMarkupHost {
  /**
   * Documents are keyed by a (document, project) pair and editors by themselves, so the two kinds
   * never share a key.
   */
  private val contributors = ConcurrentHashMap<Any, BackendMarkupContributor>()

  fun register(document: Document, project: Project, contributor: BackendMarkupContributor, lifetime: Lifetime) =
    register(document to project, contributor, lifetime)

  fun register(editor: Editor, contributor: BackendMarkupContributor, lifetime: Lifetime) = register(editor as Any, contributor, lifetime)

  /**
   * A later registration under the same key replaces the earlier one.
   */
  private fun register(key: Any, contributor: BackendMarkupContributor, lifetime: Lifetime) {
    contributors[key] = contributor
    // The two-argument remove means the end of an old registration's lifetime leaves a newer
    // contributor under the same key in place.
    lifetime.onTermination { contributors.remove(key, contributor) }
  }

  fun getContributor(document: Document, project: Project): BackendMarkupContributor? = contributors[document to project]

  fun getContributor(editor: Editor): BackendMarkupContributor? = contributors[editor]

  companion object {
    /**
     * Throws rather than returning null when the service is absent.
     */
    fun getInstance(session: ClientAppSession): BackendMarkupHost =
      session.getService(BackendMarkupHost::class.java) ?: throw serviceNotFoundError(session, BackendMarkupHost::class.java)
  }
}
