// Stand-in for the rd platform's conversions between the account service types and their protocol models.
package com.jetbrains.rd.platform.codeWithMe.jba

import com.intellij.ui.JBAccountInfoService.AgreementAcceptanceResult
import com.intellij.ui.JBAccountInfoService.JBAData
import com.intellij.ui.JBAccountInfoService.JbaServiceConfiguration
import com.intellij.ui.JBAccountInfoService.LicenseListResult
import com.intellij.ui.JBAccountInfoService.LoginMode
import com.intellij.ui.JBAccountInfoService.LoginResult
import com.jetbrains.rd.ide.model.AgreementAcceptanceResultModel
import com.jetbrains.rd.ide.model.JbaServiceConfigurationModel
import com.jetbrains.rd.ide.model.JbaUserModel
import com.jetbrains.rd.ide.model.LicenseListResultModel
import com.jetbrains.rd.ide.model.LoginModeModel
import com.jetbrains.rd.ide.model.LoginResultModel

fun JbaUserModel.fromModel(): JBAData = JBAData(id, loginName, email, presentableName)

fun JbaServiceConfigurationModel?.fromModel(): JbaServiceConfiguration? = this?.let { JbaServiceConfiguration(it.accountUrl) }

fun LoginMode.toModel(): LoginModeModel = when (this) {
  LoginMode.AUTO -> LoginModeModel.Auto
  LoginMode.WEB -> LoginModeModel.Web
  LoginMode.TOKEN -> LoginModeModel.Token
}

fun LoginResultModel?.fromModel(): LoginResult? = this?.let {
  it.jbaUser?.let { user -> LoginResult.LoginSuccessful(user.fromModel()) } ?: LoginResult.LoginFailed(it.errorMessage.orEmpty())
}

fun LicenseListResultModel?.fromModel(): LicenseListResult? = this?.let {
  it.licenses?.let { licenses -> LicenseListResult.LicenseList(licenses) } ?: LicenseListResult.LoadFailure(it.errorMessage.orEmpty())
}

fun AgreementAcceptanceResultModel?.fromModel(): AgreementAcceptanceResult? = this?.let {
  it.errorMessage?.let { message -> AgreementAcceptanceResult.Failure(message) } ?: AgreementAcceptanceResult.Success
}
