// Stand-in for the host platform's tool-window factory whose contents are view models, shown per client.
package com.intellij.ui.viewModel.extraction

import com.intellij.openapi.wm.ToolWindowFactory

interface ViewModelToolWindowFactory : ToolWindowFactory
