package com.jetbrains.thinclient

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.StackingPopupDispatcher
import com.jetbrains.rd.ide.model.LxDrawOperation
import com.jetbrains.rd.ide.model.LxDrawTextCommand
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.thinclient.lux.LuxEventSynchronizer
import com.jetbrains.thinclient.lux.actions.LuxInspectorDialog
import com.jetbrains.thinclient.lux.holders.LuxFrontendComponentHolder
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.EventQueue
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

class ThinClientActionsTest {
  /**
   * Runs the action between the action manager's before and after callbacks, as a real invocation
   * would.
   */
  private fun perform(id: String, event: AnActionEvent) {
    val actions = ActionManagerEx.getInstanceEx()
    val action = actions.getAction(id)!!
    actions.performWithActionCallbacks(action, event) { action.actionPerformed(event) }
  }

  @Test
  fun `the file transfer simulation sends a test file of the set size and deletes it`(@TempDir dir: Path) {
    System.setProperty("idea.log.path", dir.toString())
    System.setProperty("thinclient.file.transfer.simulation.size", "10000")
    // An event with no project.
    perform("FileTransferSimulation", AnActionEvent(null as Project?))

    val log = dir.resolve("idea.log")
    val end = System.currentTimeMillis() + 5000
    // The log may not exist yet when the action returns; polls for up to 5 s.
    while (System.currentTimeMillis() < end && !(Files.exists(log) && Files.readString(log).contains("bytes transferred"))) Thread.sleep(20)
    // Group 1 is the path of the sent test file, which must be gone afterwards.
    val sent = Regex("\\[INFORMATION] File transfer simulation: (.+): 10000 bytes transferred").find(Files.readString(log))!!
    assertFalse(File(sent.groupValues[1]).exists())
  }

  @Test
  fun `the LUX inspector shows the drawn texts, the sent events and the chosen component`() {
    val popups = StackingPopupDispatcher.getInstance()
    val open = popups.focusedPopup
    perform("LuxInspector", AnActionEvent(null as Project?))
    assertSame(open, popups.focusedPopup) // outside a LUX window nothing opens

    // A padded text and a blank one: the inspector lists "Run" only.
    val panel = LuxFrontendPanel { listOf(LxDrawOperation(LxDrawTextCommand("  Run  ")), LxDrawOperation(LxDrawTextCommand(" "))) }
    val synchronizer = LuxEventSynchronizer {}
    val data = mapOf(LuxFrontendComponentHolder.KEY.name to LuxFrontendComponentHolder(panel), LuxEventSynchronizer.KEY.name to synchronizer,
                     PlatformCoreDataKeys.CONTEXT_COMPONENT.name to panel)
    val uiBlocked = CountDownLatch(1) // the texts are collected on the UI thread: not before the listener below is added
    // Holds the UI thread until countDown below.
    EventQueue.invokeLater { uiBlocked.await() }
    perform("LuxInspector", AnActionEvent(DataContext { data[it] }, Presentation(), ""))
    val inspector = popups.focusedPopup as LuxInspectorDialog
    val sources = CopyOnWriteArrayList<Any>()
    inspector.texts.model.addListDataListener(object : ListDataListener {
      override fun intervalAdded(e: ListDataEvent) { sources.add(e.source) }
      override fun intervalRemoved(e: ListDataEvent) {}
      override fun contentsChanged(e: ListDataEvent) {}
    })
    uiBlocked.countDown()
    // Drains the UI thread so the text collection has run.
    EventQueue.invokeAndWait {}
    // A single added-interval event shows the texts arrive in one batch.
    assertEquals(listOf<Any>(inspector.texts.model), sources.toList())
    val click = LxEvent(7, "click")
    synchronizer.sendEvent(click)
    assertEquals(listOf("Run"), (0 until inspector.texts.model.size).map { inspector.texts.model.getElementAt(it) })
    assertSame(click, inspector.events.model.getElementAt(0))
    assertTrue(inspector.selection.isVisible)
    // Clearing the chosen component hides the selection marker.
    inspector.selectedComponent.set(null)
    assertFalse(inspector.selection.isVisible)

    inspector.cancel()
    synchronizer.sendEvent(LxEvent(7, "key"))
    // After cancel, new events are no longer recorded: the count stays at the one click.
    assertEquals(1, inspector.events.model.size)
  }
}
