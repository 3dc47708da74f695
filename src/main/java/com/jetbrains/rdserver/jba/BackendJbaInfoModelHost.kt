/*
 * Exposes a client session's JBA info protocol model to backend code as platform
 * JBAccountInfoService types. Two read-only property views derive the signed-in user and ID token
 * from the model's auth-data property. Each suspend method wraps its arguments in a protocol
 * params object, awaits the remote call with startSuspending, and converts the reply with
 * fromModel. Callers get a per-session instance through getInstance, which looks the class up as a
 * session service.
 */
package com.jetbrains.rdserver.jba

import com.intellij.ide.gdpr.Version
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.ui.JBAccountInfoService.AgreementAcceptanceResult
import com.intellij.ui.JBAccountInfoService.JBAData
import com.intellij.ui.JBAccountInfoService.JbaServiceConfiguration
import com.intellij.ui.JBAccountInfoService.LicenseListResult
import com.intellij.ui.JBAccountInfoService.LoginMode
import com.intellij.ui.JBAccountInfoService.LoginResult
import com.jetbrains.rd.ide.model.GetLicensesParams
import com.jetbrains.rd.ide.model.IssueTrialLicenseParams
import com.jetbrains.rd.ide.model.JbaAuthDataModel
import com.jetbrains.rd.ide.model.JbaInfoModel
import com.jetbrains.rd.ide.model.LoginParams
import com.jetbrains.rd.ide.model.RecordAgreementAcceptanceParams
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rd.platform.codeWithMe.jba.fromModel
import com.jetbrains.rd.platform.codeWithMe.jba.toModel
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.map
import com.jetbrains.rdserver.core.protocol

class BackendJbaInfoModelHost(private val session: ClientAppSession) {

    /**
     * Read from session.protocol on every access rather than stored in a field.
     */
    private val jbaInfoModel: JbaInfoModel
        get() = session.protocol.jbaInfoModel

    /**
     * Built once at construction and kept in step with jbaAuthData; it yields null both when there
     * is no auth data and when the auth data has no user.
     */
    val userData: IPropertyView<JBAData?> = jbaInfoModel.jbaAuthData.map { jbaAuthDataModel: JbaAuthDataModel? -> if (jbaAuthDataModel == null) null else jbaAuthDataModel.jbaUser?.fromModel() }


    /**
     * Follows jbaAuthData's idToken and is null while no auth data is set.
     */
    val idToken: IPropertyView<String?> = jbaInfoModel.jbaAuthData.map { jbaAuthData: JbaAuthDataModel? -> if (jbaAuthData == null) null else jbaAuthData.idToken }

    suspend fun getServiceConfiguration(): JbaServiceConfiguration? {
        return jbaInfoModel.getServiceConfiguration.startSuspending(Unit).fromModel()
    }

    suspend fun performLogin(loginMode: LoginMode, authProviderId: String?): LoginResult? {
        return jbaInfoModel.performLogin.startSuspending(
            LoginParams(loginMode.toModel(), authProviderId)).fromModel()
    }

    suspend fun getAvailableLicenses(productCode: String): LicenseListResult? {
        return jbaInfoModel.getAvailableLicenses
            .startSuspending(GetLicensesParams(productCode)).fromModel()
    }

    /**
     * IssueTrialLicenseParams takes the consent options before the product code, the reverse of
     * this method's parameter order.
     */
    suspend fun issueTrialLicense(productCode: String, consentOptions: List<String>): LicenseListResult? {
        return jbaInfoModel.issueTrialLicense
            .startSuspending(IssueTrialLicenseParams(consentOptions, productCode)).fromModel()
    }

    /**
     * Sends the same GetLicensesParams shape as getAvailableLicenses, but to the trial dry-run
     * call.
     */
    suspend fun dryRunIssueTrialLicense(productCode: String): LicenseListResult? {
        return jbaInfoModel.issueTrialLicenseDryRun.startSuspending(GetLicensesParams(productCode)).fromModel()
    }

    /**
     * The accepted version is sent as its toString text, not as a Version object.
     */
    suspend fun recordAgreementAcceptance(productCode: String, documentName: String, acceptedVersion: Version): AgreementAcceptanceResult? {
        return jbaInfoModel.recordAgreementAcceptance
            .startSuspending(
                RecordAgreementAcceptanceParams(
                    productCode,
                    documentName,
                    acceptedVersion.toString())
            ).fromModel()
    }

    companion object {
        /**
         * Throws the platform's service-not-found error rather than returning null when the
         * session has no such service.
         */
        fun getInstance(session: ClientAppSession): BackendJbaInfoModelHost {
            return session.getService(BackendJbaInfoModelHost::class.java)
                ?: throw serviceNotFoundError(session, BackendJbaInfoModelHost::class.java)
        }
    }
}
