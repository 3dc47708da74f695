// Stand-in for the generated protocol models of commands and undo in a client's patch: a command's start, update
// and finish, an undoable action, and the group ids that merge commands for undo.
package com.jetbrains.rd.ide.model

sealed class RdPatchItem : RdChange()

sealed class RdCmdDescriptor

data class RdCmdItem(val descriptor: RdCmdDescriptor) : RdPatchItem()

data class RdPatchCmdDescriptorStart(val name: String, val groupId: RdCmdGroupId?, val projectId: RdProjectId) : RdCmdDescriptor()
data class RdPatchCmdDescriptorUpdate(val name: String, val groupId: RdCmdGroupId?, val projectId: RdProjectId) : RdCmdDescriptor()
data class RdPatchCmdDescriptorFinish(val projectId: RdProjectId) : RdCmdDescriptor()
data class RdPatchUndoableActionUpdate(val type: String, val files: List<RdFileId>?, val isGlobal: Boolean, val projectId: RdProjectId) :
  RdCmdDescriptor()

sealed class RdCmdGroupId

class RdTrnspGroupId : RdCmdGroupId()
class RdEdtGroupId : RdCmdGroupId()
class RdDelGroupId : RdCmdGroupId()
data class RdStringGroupId(val id: String) : RdCmdGroupId()
data class RdIntGroupId(val id: Int) : RdCmdGroupId()
data class RdDocGroupId(val fileId: RdFileId) : RdCmdGroupId()
data class RdUndoGroupId(val textControlId: TextControlId?, val isUndo: Boolean) : RdCmdGroupId()
