/*
 * A suspending callable that only runs install on the PluginDownloader it was built with.
 */
package com.jetbrains.rdserver.pluginsSync

import com.intellij.openapi.updateSettings.impl.PluginDownloader

class RegisterInstallOnBackend(private val downloader: PluginDownloader) {

    suspend operator fun invoke() {
      downloader.install()
    }
  }
