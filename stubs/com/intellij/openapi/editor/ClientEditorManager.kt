// Stand-in for the host platform's per-client editors: which client an editor was opened for.
package com.intellij.openapi.editor

import com.intellij.codeWithMe.ClientId
import java.util.Collections
import java.util.WeakHashMap

object ClientEditorManager {
  private val owners = Collections.synchronizedMap(WeakHashMap<Editor, ClientId>())

  /** Notes that [editor] was opened for the client [clientId]. */
  @JvmStatic
  fun setClientId(editor: Editor, clientId: ClientId) {
    owners[editor] = clientId
  }

  /** The client the editor was opened for, null for the local user's editors. */
  @JvmStatic
  fun getClientId(editor: Editor): ClientId? = owners[editor]
}
