package com.jetbrains.rdserver.status

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSessionImpl
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.IconWidgetPresentation
import com.intellij.openapi.wm.TextWidgetPresentation
import com.jetbrains.rd.ide.model.IconWidgetPresentationModel
import com.jetbrains.rd.ide.model.TextWidgetPresentationModel
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.image.BufferedImage
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.Icon
import javax.swing.ImageIcon

class BackendStatusBarHostTest {
  private fun waitFor(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 3000
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
    return condition()
  }

  @Test
  fun `a remote client's widget models follow the distinct texts and the icon of the widgets`(@TempDir dir: Path) {
    val appSession = ClientAppSessionImpl(ClientId("status-guest"), ClientType.GUEST).also { ClientSessionsManager.addAppSession(it) }
    val project = ProjectManager.openProject(dir)
    val host = ClientSessionsManager.getProjectSession(project, appSession.clientId)!!.getService(BackendStatusBarHost::class.java)!!

    val texts = MutableSharedFlow<String?>(replay = 1)
    val textWidget = host.toProtocol("position", object : TextWidgetPresentation { override fun text() = texts })
    val updates = AtomicInteger()
    textWidget.updated.advise(Lifetime.Eternal) { updates.incrementAndGet() }
    val text = (textWidget.presentation as TextWidgetPresentationModel).text
    runBlocking { texts.emit("1:1") }
    assertTrue(waitFor { text.value == "1:1" })
    runBlocking { texts.emit("1:1"); texts.emit(null) }
    assertTrue(waitFor { text.value == "" && updates.get() == 2 }, "text ${text.value}, ${updates.get()} updates")

    val icons = MutableStateFlow<Icon?>(null)
    val iconWidget = host.toProtocol("lock", object : IconWidgetPresentation { override fun icon() = icons })
    val icon = (iconWidget.presentation as IconWidgetPresentationModel).icon
    icons.value = ImageIcon(BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB), "/icons/lock.png")
    assertTrue(waitFor { icon.value != null })
    assertEquals("/icons/lock.png", icon.value!!.path)

    appSession.end()
    icons.value = null
    Thread.sleep(100)
    assertEquals("/icons/lock.png", icon.value?.path, "the models stop following once the client's session ends")
    ProjectManager.closeProject(project)
  }
}
