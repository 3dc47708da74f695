// Stand-in for the generated protocol model of a project-view pane shown on a client: the nodes the backend
// mirrors, the selection, and the calls the client makes to expand, navigate and select.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.ProjectModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import java.util.concurrent.ConcurrentHashMap

class RdProjectViewNavigation(val nodeIds: List<Int>, val requestFocus: Boolean)

data class RdProjectViewNode(val id: Int, val text: String, val isLeaf: Boolean, val children: List<Int>)

class RdProjectViewPaneModel {
  /** The nodes the client knows of, by id; the root has id 0. */
  val nodes = ConcurrentHashMap<Int, RdProjectViewNode>()
  /** The ids of the selected nodes. */
  val selection = Property<List<Int>>(emptyList())
  /** The client selected these nodes. */
  val select = Signal<List<Int>>()

  val expandById = RdCall<Int, Unit>()
  /** Expands the nodes along a path of node names and answers the id of the last one, -1 if there is none. */
  val expandByPath = RdCall<String, Int>()
  /** Expands the nodes down to the file's and answers its id, -1 if the tree has no node for it. */
  val expandByFile = RdCall<RdFileId, Int>()
  val navigate = RdCall<RdProjectViewNavigation, Unit>()
  /** Selects the file in the project view. */
  val selectFile = RdCall<Pair<RdFileId, Boolean>, Unit>()
}

val ProjectModel.projectViewPaneModel: RdProjectViewPaneModel get() = getOrCreateExtension(RdProjectViewPaneModel::class.java) { RdProjectViewPaneModel() }
