// Stand-in for the host platform's message dialogs: a Swing option dialog; with no display the answer is Cancel.
// Error and information messages go to the log.
package com.intellij.openapi.ui

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.awt.GraphicsEnvironment
import javax.swing.Icon
import javax.swing.JOptionPane
import javax.swing.UIManager

object Messages {
  const val OK: Int = 0
  const val CANCEL: Int = 2

  @JvmStatic
  fun getWarningIcon(): Icon? = UIManager.getIcon("OptionPane.warningIcon")

  @JvmStatic
  fun showOkCancelDialog(project: Project?, message: String, title: String, okText: String, cancelText: String, icon: Icon?): Int {
    if (GraphicsEnvironment.isHeadless()) return CANCEL
    val options = arrayOf(okText, cancelText)
    // The project is ignored here; the platform puts the dialog over the project's window.
    val answer = JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, icon, options, okText)
    return if (answer == 0) OK else CANCEL
  }

  @JvmStatic
  fun getErrorIcon(): Icon? = UIManager.getIcon("OptionPane.errorIcon")

  @JvmStatic
  fun showMessageDialog(project: Project?, message: String, title: String, icon: Icon?) {
    if (!GraphicsEnvironment.isHeadless()) JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE, icon)
  }

  @JvmStatic
  fun showErrorDialog(message: String, title: String) = Logger.getInstance(Messages::class.java).warn("$title: $message")

  @JvmStatic
  fun showInfoMessage(message: String, title: String) = Logger.getInstance(Messages::class.java).info("$title: $message")
}
