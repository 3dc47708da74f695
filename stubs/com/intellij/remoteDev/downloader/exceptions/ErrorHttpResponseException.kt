// Stand-in for the host platform's HTTP error: a server answered with an error status.
package com.intellij.remoteDev.downloader.exceptions

class ErrorHttpResponseException(val responseCode: Int, val presentableMessage: String) :
  Exception("HTTP $responseCode: $presentableMessage")
