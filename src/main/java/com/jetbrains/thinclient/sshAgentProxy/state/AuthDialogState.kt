package com.jetbrains.thinclient.sshAgentProxy.state

import com.jetbrains.thinclient.sshAgentProxy.ConnectionParams
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType

/**
 * What the user chose in the SSH access dialog.
 */
class AuthDialogState(
  var connectionParams: ConnectionParams = ConnectionParams(),
  var accessType: ProvideAccessType = ProvideAccessType.AllowForThisRequest,
)
