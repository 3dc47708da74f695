// Stand-in for the rd protocol's generated action models: presentations, registrations, group children, the call
// of an action and the action-context timestamps.
package com.jetbrains.rd.ide.model

data class ActionPresentationModel(val text: String?, val enabled: Boolean, val visible: Boolean, val isGroup: Boolean)

data class ActionIdAndPresentationModel(val id: String, val presentation: ActionPresentationModel)

data class ActionRegistrationModel(val id: String, val isGroup: Boolean, val text: String?)

data class GroupIdAndChildrenModel(val id: String, val children: List<ActionRegistrationModel>)

data class RdCallActionRequest(val actionId: String, val place: String, val isInsideCommand: Boolean)

abstract class ActionTimestampModel

data class StatusBarTimestampModel(val fileEditorId: RdFileEditorId?) : ActionTimestampModel()
