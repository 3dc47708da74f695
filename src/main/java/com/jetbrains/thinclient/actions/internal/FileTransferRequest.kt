/*
 * Starts a simulated transfer for the given file name and size by fetching the simulation API
 * instance and calling its launch method with false as the first argument.
 */
package com.jetbrains.thinclient.actions.internal

import com.jetbrains.rd.platform.codeWithMe.demo.FileTransferSimulationApi

/**
 * Launches a simulated file transfer through [FileTransferSimulationApi.launchTransfer].
 */
internal class FileTransferRequest(private val fileName: String, private val fileSize: Long) {
    suspend operator fun invoke() {
            val fileTransferApi = FileTransferSimulationApi.getInstance()
            fileTransferApi.launchTransfer(false, fileName, fileSize)
    }
}
