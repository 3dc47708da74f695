// Stand-in for the rd protocol's browser models: a browser's resource requests, answered by the backend with a
// response whose body is read in chunks.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall

class RdCefHeader(val name: String, val value: String)

class RdCefRequest(val url: String, val method: String, val headers: List<RdCefHeader>)

class RdCefFrame(val id: String)

class RdCefResourceRequest(val request: RdCefRequest, val frame: RdCefFrame?)

class RdCefResponse(
  val status: Int, val errorCode: Int, val statusText: String, val mimeType: String, val headers: List<RdCefHeader>,
  val length: Int, val redirectUrl: String?,
) {
  /** The next chunk of the body, at most the given number of bytes. */
  val nextDataChunk = RdCall<Int, ByteArray?>()
}

class RdCefBrowser {
  val resourceRequest = RdCall<RdCefResourceRequest, RdCefResponse>()
}
