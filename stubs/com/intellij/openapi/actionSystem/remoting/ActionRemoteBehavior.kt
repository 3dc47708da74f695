// Stand-in for the host platform's remote behaviour of actions: where an action runs in a split IDE.
package com.intellij.openapi.actionSystem.remoting

enum class ActionRemoteBehavior { FrontendOnly, BackendOnly, FrontendThenBackend, Duplicated }

interface ActionRemoteBehaviorSpecification {
  val behavior: ActionRemoteBehavior?
}

/** An action that stands for several others under one id. */
interface ActionWithMergeId {
  val mergeId: String
}
