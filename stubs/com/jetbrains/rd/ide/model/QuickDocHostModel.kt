// Stand-in for the rd protocol's quick-documentation model: the client starts a session for an editor offset,
// the host answers with the element's documentation and follows links from it.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall

data class SessionRequest(val editorId: TextControlId, val offset: Int)

class QuickDocElementInfo(val descriptionHtml: String?, val locationText: String? = null, val locationIcon: IconModel? = null)

class QuickDocSession(val initialInfo: QuickDocElementInfo?) {
  val fetchInfoByLink = RdCall<String, QuickDocElementInfo?>()
}

class QuickDocHostModel {
  val startQuickDocSession = RdCall<SessionRequest, QuickDocSession?>()
}

fun getQuickDocHostModel(protocol: IProtocol): QuickDocHostModel = protocol.getOrCreateExtension(QuickDocHostModel::class) { QuickDocHostModel() }
