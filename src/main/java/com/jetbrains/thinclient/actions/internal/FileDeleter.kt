package com.jetbrains.thinclient.actions.internal

import java.io.File

/**
 * Deletes a temporary [File]; the result of the deletion is ignored.
 */
internal class FileDeleter(private val file: File) {
    suspend operator fun invoke() {
            file.delete()
    }
}
