// Stand-in for the host platform's panel that shows a loading label until its content is there.
package com.intellij.ui.components

import com.intellij.openapi.Disposable
import java.awt.BorderLayout
import java.awt.LayoutManager
import javax.swing.JLabel
import javax.swing.JPanel

class JBLoadingPanel(layout: LayoutManager?, parent: Disposable) : JPanel(BorderLayout()) {
  val contentPanel = JPanel(layout)
  private val loadingLabel = JLabel("Loading...")

  init {
    super.add(contentPanel, BorderLayout.CENTER)
  }

  val isLoading: Boolean get() = loadingLabel.parent != null

  fun startLoading() {
    super.add(loadingLabel, BorderLayout.NORTH)
    revalidate()
  }

  fun stopLoading() {
    remove(loadingLabel)
    revalidate()
  }

  override fun add(comp: java.awt.Component, constraints: Any?) = contentPanel.add(comp, constraints)
}
