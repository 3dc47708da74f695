package com.jetbrains.rdserver.jba

import com.intellij.ui.JBAccountInfoService.JBAData
import com.intellij.ui.JBAccountInfoService.LoginMode
import com.intellij.ui.JBAccountInfoService.LoginResult
import com.jetbrains.rd.ide.model.JbaAuthDataModel
import com.jetbrains.rd.ide.model.JbaUserModel
import com.jetbrains.rd.ide.model.LoginModeModel
import com.jetbrains.rd.ide.model.LoginResultModel
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class BackendJbaInfoModelHostTest {
  @Test
  fun `the backend sees the client's account and logs in through it`() {
    val session = connectClient("jba")
    val host = BackendJbaInfoModelHost.getInstance(session)
    val client = session.protocol.jbaInfoModel
    val user = JbaUserModel("42", "jdoe", "jdoe@example.org", "J. Doe")
    // The client logs in only in web mode. Any other mode gets a result with no user and a
    // message, which the host must turn into LoginFailed.
    client.performLogin.setSuspend { _, params ->
      if (params.loginMode == LoginModeModel.Web) LoginResultModel(user, null) else LoginResultModel(null, "mode not supported")
    }

    // No auth data has been set yet, so the host has no user.
    assertNull(host.userData.value)
    // The host's user data and id token must follow this value. The checks below read them right
    // away, without waiting.
    client.jbaAuthData.set(JbaAuthDataModel(user, "id-token"))

    assertEquals(JBAData("42", "jdoe", "jdoe@example.org", "J. Doe"), host.userData.value)
    assertEquals("id-token", host.idToken.value)
    assertEquals(LoginResult.LoginSuccessful(host.userData.value!!), runBlocking { host.performLogin(LoginMode.WEB, null) })
    assertEquals(LoginResult.LoginFailed("mode not supported"), runBlocking { host.performLogin(LoginMode.TOKEN, null) })
  }
}
