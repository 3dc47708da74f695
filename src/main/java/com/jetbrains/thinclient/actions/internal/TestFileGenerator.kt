package com.jetbrains.thinclient.actions.internal

import com.jetbrains.rd.platform.codeWithMe.demo.FileTransferSimulation
import java.io.File

/**
 * Creates a test file of the requested [fileSize] for a transfer.
 */
internal class TestFileGenerator(private val fileSize: Long) {
    suspend operator fun invoke(): File =
        FileTransferSimulation.generateTestFile(fileSize)
}
