// Stand-in for the rd platform's state of the socket that serves a forwarded port.
package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

enum class ServerSocketPortState { NotStarted, Listening, Failed, Stopped }
