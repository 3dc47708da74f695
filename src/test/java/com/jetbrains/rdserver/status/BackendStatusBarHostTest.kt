package com.jetbrains.rdserver.status

import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.IconWidgetPresentation
import com.intellij.openapi.wm.TextWidgetPresentation
import com.intellij.openapi.wm.WindowManager
import com.jetbrains.rd.ide.model.IconWidgetPresentationModel
import com.jetbrains.rd.ide.model.TextWidgetPresentationModel
import com.jetbrains.rd.ide.model.statusBarModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.waitFor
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
  @Test
  fun `each remote client's status bar gets the project's widgets, whose models follow their distinct texts and icons`(@TempDir dir: Path) {
    val project = ProjectManager.openProject(dir)
    // Unlike a StateFlow, a shared flow emits an equal value again, so the repeated "1:1" below
    // still reaches the widget.
    val texts = MutableSharedFlow<String?>(replay = 1)
    // Starts at null, so the icon models start empty until a real icon is set.
    val icons = MutableStateFlow<Icon?>(null)
    WindowManager.getInstance().getStatusBar(project).widgets.putAll(mapOf(
      "position" to object : TextWidgetPresentation { override fun text() = texts },
      "lock" to object : IconWidgetPresentation { override fun icon() = icons }))
    val clients = listOf(connectClient("status-controller", ClientType.CONTROLLER), connectClient("status-guest"))
    val widgets = clients.map { ClientSessionsManager.getProjectSession(project, it.clientId)!!.protocolModel.statusBarModel.widgets }
    val textModels = widgets.map { (it["position"]!!.presentation as TextWidgetPresentationModel).text }
    val iconModels = widgets.map { (it["lock"]!!.presentation as IconWidgetPresentationModel).icon }
    val updates = AtomicInteger()
    // Counts the controller's updates only; the guest's position widget is not counted.
    widgets[0]["position"]!!.updated.advise(Lifetime.Eternal) { updates.incrementAndGet() }

    runBlocking { texts.emit("1:1") }
    assertTrue(waitFor { textModels.all { it.value == "1:1" } })
    runBlocking { texts.emit("1:1"); texts.emit(null) }
    // Two updates, one for the first "1:1" and one for null, mean the repeated "1:1" fires none;
    // null reaches the model as "".
    assertTrue(waitFor { textModels.all { it.value == "" } && updates.get() == 2 }, "texts ${textModels.map { it.value }}, ${updates.get()} updates")
    icons.value = ImageIcon(BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB), "/icons/lock.png")
    assertTrue(waitFor { iconModels.all { it.value?.path == "/icons/lock.png" } })

    clients[0].end()
    icons.value = null
    // Waiting on the guest first makes sure the cleared icon has gone out before the ended
    // client's model is checked.
    assertTrue(waitFor { iconModels[1].value == null })
    assertEquals("/icons/lock.png", iconModels[0].value?.path, "the models stop following once the client's session ends")
    clients[1].end()
    ProjectManager.closeProject(project)
  }
}
