// Stand-in for the host platform's ModCommands: what an intention or quick-fix asks the IDE to do, as data.
package com.intellij.modcommand

import com.intellij.openapi.vfs.VirtualFile

sealed interface ModCommand {
  companion object {
    /** A command that shows [message] as an error. */
    @JvmStatic
    fun error(message: String): ModCommand = ModDisplayMessage(message, ModDisplayMessage.MessageKind.ERROR)

    @JvmStatic
    fun nop(): ModCommand = ModNothing
  }
}

data class ModCompositeCommand(private val commands: List<ModCommand>) : ModCommand {
  fun commands(): List<ModCommand> = commands
}

data class ModDisplayMessage(val messageText: String, val kind: MessageKind) : ModCommand {
  enum class MessageKind { INFORMATION, ERROR }
}

object ModNothing : ModCommand
data class ModUpdateSystemOptions(val options: List<String>) : ModCommand
data class ModShowConflicts(val conflicts: Map<String, List<String>>) : ModCommand
data class ModEditOptions(val title: String) : ModCommand
data class ModChooseAction(val title: String, val actions: List<String>) : ModCommand
data class ModCopyToClipboard(val content: String) : ModCommand
data class ModOpenUrl(val url: String) : ModCommand
data class ModCreateFile(val file: VirtualFile, val text: String) : ModCommand
data class ModDeleteFile(val file: VirtualFile) : ModCommand
data class ModMoveFile(val file: VirtualFile, val target: VirtualFile) : ModCommand
data class ModHighlight(val file: VirtualFile, val ranges: List<IntRange>) : ModCommand
data class ModNavigate(val file: VirtualFile, val caret: Int) : ModCommand
data class ModStartRename(val file: VirtualFile, val offset: Int) : ModCommand
data class ModStartTemplate(val file: VirtualFile, val template: String) : ModCommand
data class ModUpdateFileText(val file: VirtualFile, val oldText: String, val newText: String) : ModCommand
data class ModUpdateReferences(val file: VirtualFile, val oldText: String) : ModCommand
