// Stand-in for the rd platform's connection to an SSH agent that forwarded requests are answered with.
package com.jetbrains.rd.platform.codeWithMe.sshAgentProxy

import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SignRequestResult

interface SshAgentConnection {
  fun requestIdentities(request: RequestIdentitiesArg): List<ByteArray?>?
  fun sign(request: SignRequestArg): SignRequestResult
}
