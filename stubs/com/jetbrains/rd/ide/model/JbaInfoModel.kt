// Stand-in for the rd protocol's generated account model: the client's account data, and the calls the backend
// makes to the client's account service.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Property

data class JbaUserModel(val id: String, val loginName: String?, val email: String?, val presentableName: String?)

data class JbaAuthDataModel(val jbaUser: JbaUserModel?, val idToken: String?)

data class JbaServiceConfigurationModel(val accountUrl: String)

enum class LoginModeModel { Auto, Web, Token }

data class LoginParams(val loginMode: LoginModeModel, val authProviderId: String?)

data class LoginResultModel(val jbaUser: JbaUserModel?, val errorMessage: String?)

data class GetLicensesParams(val productCode: String)

data class IssueTrialLicenseParams(val consentOptions: List<String>, val productCode: String)

data class LicenseListResultModel(val licenses: List<String>?, val errorMessage: String?)

data class RecordAgreementAcceptanceParams(val productCode: String, val documentName: String, val acceptedVersion: String)

data class AgreementAcceptanceResultModel(val errorMessage: String?)

class JbaInfoModel {
  val jbaAuthData: Property<JbaAuthDataModel?> = Property(null)
  val getServiceConfiguration: RdCall<Unit, JbaServiceConfigurationModel?> = RdCall()
  val performLogin: RdCall<LoginParams, LoginResultModel?> = RdCall()
  val getAvailableLicenses: RdCall<GetLicensesParams, LicenseListResultModel?> = RdCall()
  val issueTrialLicense: RdCall<IssueTrialLicenseParams, LicenseListResultModel?> = RdCall()
  val issueTrialLicenseDryRun: RdCall<GetLicensesParams, LicenseListResultModel?> = RdCall()
  val recordAgreementAcceptance: RdCall<RecordAgreementAcceptanceParams, AgreementAcceptanceResultModel?> = RdCall()
}

val IProtocol.jbaInfoModel: JbaInfoModel get() = getOrCreateExtension(JbaInfoModel::class.java) { JbaInfoModel() }
