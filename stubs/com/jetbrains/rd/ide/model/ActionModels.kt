// Stand-in for the rd protocol's generated action models: presentations, registrations (a separator is one too),
// group children, the call of an action, the action context a client sends (its project, timestamps and project-view
// selection) and the client's request to update a group, which the backend answers with what the update gave.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall

data class ActionPresentationModel(val text: String?, val enabled: Boolean, val visible: Boolean, val isGroup: Boolean)

data class ActionIdAndPresentationModel(val id: String, val presentation: ActionPresentationModel)

data class ActionRegistrationModel(val id: String, val isGroup: Boolean, val text: String?, val isSeparator: Boolean = false)

data class GroupIdAndChildrenModel(val id: String, val children: List<ActionRegistrationModel>)

data class RdCallActionRequest(val actionId: String, val place: String, val isInsideCommand: Boolean)

abstract class ActionTimestampModel

data class StatusBarTimestampModel(val fileEditorId: RdFileEditorId?) : ActionTimestampModel()

data class ActionContextModel(val projectId: RdProjectId?, val timestamps: List<ActionTimestampModel>, val projectViewSelection: List<Int>?)

data class UpdateGroupRequest(val groupId: String, val place: String, val context: ActionContextModel)

data class UpdateGroupResult(val presentations: List<ActionIdAndPresentationModel>, val children: List<GroupIdAndChildrenModel>,
                             val inlineActions: List<GroupIdAndChildrenModel>)

class ActionModel {
  val updateGroup: RdCall<UpdateGroupRequest, UpdateGroupResult?> = RdCall()
}

val IProtocol.actionModel: ActionModel get() = getOrCreateExtension(ActionModel::class.java) { ActionModel() }
