// Stand-in for the host platform's account service types: the signed-in user, the service configuration, login,
// licence lists and agreement acceptance results.
package com.intellij.ui

interface JBAccountInfoService {
  data class JBAData(val id: String, val loginName: String?, val email: String?, val presentableName: String?)

  data class JbaServiceConfiguration(val accountUrl: String)

  enum class LoginMode { AUTO, WEB, TOKEN }

  sealed class LoginResult {
    data class LoginSuccessful(val jbaUser: JBAData) : LoginResult()
    data class LoginFailed(val errorMessage: String) : LoginResult()
  }

  sealed class LicenseListResult {
    data class LicenseList(val licenses: List<String>) : LicenseListResult()
    data class LoadFailure(val errorMessage: String) : LicenseListResult()
  }

  sealed class AgreementAcceptanceResult {
    object Success : AgreementAcceptanceResult()
    data class Failure(val errorMessage: String) : AgreementAcceptanceResult()
  }
}
