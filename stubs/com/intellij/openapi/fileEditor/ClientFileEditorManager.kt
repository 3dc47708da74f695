// Stand-in for the host platform's per-client file editor manager: which client each open file editor belongs to.
package com.intellij.openapi.fileEditor

import com.intellij.codeWithMe.ClientId
import java.util.Collections
import java.util.WeakHashMap

object ClientFileEditorManager {
  private val clientIds = Collections.synchronizedMap(WeakHashMap<FileEditor, ClientId>())

  @JvmStatic
  fun assignClientId(editor: FileEditor, clientId: ClientId) {
    clientIds[editor] = clientId
  }

  @JvmStatic
  fun getClientId(editor: FileEditor): ClientId? = clientIds[editor]
}
