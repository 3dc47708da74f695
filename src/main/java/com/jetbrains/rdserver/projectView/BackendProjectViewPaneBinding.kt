package com.jetbrains.rdserver.projectView

import com.intellij.ide.FileSelectInContext
import com.intellij.ide.SelectInContext
import com.intellij.ide.SelectInTarget
import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import com.jetbrains.codeWithMe.model.RdProjectViewNavigation
import com.jetbrains.codeWithMe.model.RdProjectViewNode
import com.jetbrains.codeWithMe.model.projectViewPaneModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rdserver.core.protocolModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.nio.file.Path
import java.util.IdentityHashMap
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeModel

/**
 * Per remote client and project: mirrors the project-view tree model into the client's [model], expands, navigates
 * and selects on the client's requests, and tells [SelectionListener]s of the selection.
 */
class BackendProjectViewPaneBinding(private val session: ClientProjectSession, private val scope: CoroutineScope) : SelectInTarget, TreeModelListener {
  /** A child of a node that changed, as read on the UI thread. */
  class ChildInfo(val node: Any, val index: Int, val isLeaf: Boolean)

  interface SelectionListener {
    fun onModelSelectionChanged(binding: BackendProjectViewPaneBinding, node: AbstractTreeNode<*>)
  }

  val model = session.protocolModel.projectViewPaneModel
  private lateinit var treeModel: TreeModel
  /**
   * Keyed by identity, so tree nodes that compare equal still get their own ids; ids and nodes are
   * guarded together by synchronized(ids).
   */
  private val ids = IdentityHashMap<Any, Int>()
  private val nodes = HashMap<Int, Any>()
  /**
   * Ids only grow while the binding lives; startSyncingSuspending resets this to 0, so the root is
   * always id 0.
   */
  private var nextId = 0
  /** Held while the mirror takes in a change, so that changes apply in the order the UI thread saw them. */
  private val mirrorLock = Mutex()

  init {
    bind(ProjectView.getInstance(session.project).treeModel)
  }

  /** Shows [treeModel] to the client until its session ends. */
  fun bind(treeModel: TreeModel) {
    this.treeModel = treeModel
    treeModel.addTreeModelListener(this)
    // Stops mirroring once the client's session ends.
    session.lifetime.onTermination { treeModel.removeTreeModelListener(this) }
    // Each handler waits in coroutineScope, so the client's call completes only after the
    // expansion has been mirrored.
    model.expandById.set { id -> coroutineScope { BackendProjectViewPaneBindingExpandByIdClosure(this@BackendProjectViewPaneBinding, id)(this) } }
    model.expandByPath.set { path -> coroutineScope { BackendProjectViewPaneBindingExpandByPathClosure(this@BackendProjectViewPaneBinding, path)(this) } }
    model.expandByFile.set { fileId -> coroutineScope { BackendProjectViewPaneBindingExpandByFileClosure(this@BackendProjectViewPaneBinding, fileId)(this) } }
    model.navigate.set { request -> coroutineScope { BackendProjectViewPaneBindingNavigateClosure(this@BackendProjectViewPaneBinding, request)(this) } }
    model.selectFile.set { (fileId, requestFocus) ->
      val context = FileSelectInContext(session.project, VirtualFile(Path.of(fileId.path)))
      // Selection is handed to this same binding on the UI thread.
      withContext(Dispatchers.EDT) { BackendProjectViewPaneBindingSelectFromFrontendClosure(this@BackendProjectViewPaneBinding, context, requestFocus)(this) }
    }
    model.select.advise(session.lifetime) { selected ->
      model.selection.set(synchronized(ids) { selected.filter(nodes::containsKey) })
      // Each id is selected in its own coroutine, so one slow selection does not hold up the
      // others.
      selected.forEach(BackendProjectViewPaneBindingFunctionConsumer { id -> scope.launch { selectSuspending(id as Int) } })
    }
    // Starts with a full mirror of the tree from its root.
    runFromSwingContext(BackendProjectViewPaneBindingTreeStructureChangedClosure(this, treeModel.root))
  }

  fun publisher(): SelectionListener = session.project.messageBus.syncPublisher(TOPIC)

  /** The tree nodes of the given ids that the client knows of. */
  fun getNodes(nodeIds: List<Int>): List<AbstractTreeNode<*>> = synchronized(ids) { nodeIds.mapNotNull { nodes[it]?.let(::treeNode) } }

  suspend fun expandByIdSuspending(id: Int) {
    waitTreeModelReady()
    // Returns quietly for ids that were forgotten or never sent.
    val node = synchronized(ids) { nodes[id] } ?: return
    // Children are read on the UI thread, which owns the tree model, then applied under mirrorLock
    // so the update is ordered with pending events.
    val children = withContext(Dispatchers.EDT) { childInfos(node) }
    mirrorLock.withLock { treeNodesInsertedBackground(node, treeModel.isLeaf(node), children) }
  }

  suspend fun expandByPathSuspending(path: String): Int {
    var current = 0
    // Empty segments are skipped, so "/src//main" walks the same as "src/main"; an empty path
    // returns the root, id 0.
    for (name in path.split('/').filter { it.isNotEmpty() }) {
      expandByIdSuspending(current)
      // Matches by displayed text, and the first match wins; -1 when a segment has no match.
      current = model.nodes[current]?.children?.firstOrNull { model.nodes[it]?.text == name } ?: return -1
    }
    return current
  }

  suspend fun expandByFileSuspending(fileId: RdFileId): Int {
    val target = Path.of(fileId.path)
    var current = 0
    while (true) {
      expandByIdSuspending(current)
      val children = model.nodes[current]?.children.orEmpty()
      // Maps each child id to its file path, or to null for nodes without a file.
      val files = children.associateWith { child -> (getNodes(listOf(child)).firstOrNull() as? ProjectViewNode<*>)?.virtualFile?.toNioPath }
      // An exact match is the answer; otherwise the walk descends into the first child whose path
      // contains the target. For example, /p/src/a.kt descends into /p/src. Path.startsWith
      // compares whole names, so /p/srcx does not count.
      files.entries.firstOrNull { it.value == target }?.let { return it.key }
      current = files.entries.firstOrNull { it.value != null && target.startsWith(it.value!!) }?.key ?: return -1
    }
  }

  suspend fun navigateSuspending(navigationRequest: RdProjectViewNavigation) {
    val modelNodes = getNodes(navigationRequest.nodeIds)
    withContext(Dispatchers.EDT) { BackendProjectViewPaneBindingNavigateSuspendingClosure(modelNodes, navigationRequest)(this) }
  }

  suspend fun selectSuspending(id: Int) {
    val modelNode = getNodes(listOf(id)).firstOrNull() ?: return
    withContext(Dispatchers.EDT) { BackendProjectViewPaneBindingSelectSuspendingClosure(this@BackendProjectViewPaneBinding, modelNode)(this) }
  }

  override fun canSelect(context: SelectInContext): Boolean = context.project == session.project

  override fun selectIn(context: SelectInContext, requestFocus: Boolean) {
    scope.launch {
      val id = expandByFileSuspending(RdFileId(context.virtualFile.path))
      // A negative id means the file is not in the tree.
      if (id < 0) return@launch
      // The client's selection is set before the listeners hear of it.
      model.selection.set(listOf(id))
      selectSuspending(id)
    }
  }

  suspend fun startSyncingSuspending(root: Any) {
    val children = withContext(Dispatchers.EDT) { childInfos(root) }
    // Clears all three maps and mirrors the root first under one lock, so the root takes id 0 and
    // no reader sees the tree half reset.
    synchronized(ids) {
      ids.clear()
      nodes.clear()
      model.nodes.clear()
      nextId = 0
      mirror(root, treeModel.isLeaf(root))
    }
    treeNodesInsertedBackground(root, treeModel.isLeaf(root), children)
  }

  /**
   * Only nodes already mirrored are updated; the rest are ignored.
   */
  fun treeNodesChangedBackground(node: Any?, isLeaf: Boolean, children: List<ChildInfo>) = synchronized(ids) {
    ids[node]?.let { id -> model.nodes[id]?.let { model.nodes[id] = it.copy(text = text(node!!), isLeaf = isLeaf) } }
    for (child in children) ids[child.node]?.let { id -> model.nodes[id]?.let { model.nodes[id] = it.copy(text = text(child.node), isLeaf = child.isLeaf) } }
  }

  fun treeNodesInsertedBackground(node: Any?, isLeaf: Boolean, children: List<ChildInfo>) = synchronized(ids) {
    val id = ids[node] ?: return@synchronized
    // Keeps the existing order and never moves a child that is already present.
    val childIds = model.nodes[id]!!.children.toMutableList()
    // Sorted by index so that earlier insertions land before later ones. An index past the end is
    // appended: with 2 children, index 5 goes to position 2.
    for (child in children.sortedBy { it.index }) {
      val childId = ids[child.node] ?: mirror(child.node, child.isLeaf)
      if (childId !in childIds) childIds.add(child.index.coerceAtMost(childIds.size), childId)
    }
    model.nodes[id] = model.nodes[id]!!.copy(isLeaf = isLeaf, children = childIds)
  }

  fun treeNodesRemovedBackground(node: Any?, isLeaf: Boolean, children: List<ChildInfo>) = synchronized(ids) {
    val id = ids[node] ?: return@synchronized
    val removed = children.mapNotNull { ids[it.node] }.toSet()
    // forget is recursive, so each removed child takes its whole subtree with it.
    removed.forEach(::forget)
    model.nodes[id] = model.nodes[id]!!.let { it.copy(isLeaf = isLeaf, children = it.children - removed) }
  }

  override fun treeNodesChanged(e: TreeModelEvent) =
    runFromSwingContext(BackendProjectViewPaneBindingTreeNodesChangedClosure(this, e.treePath.lastPathComponent, isLeaf(e), childInfos(e)))

  override fun treeNodesInserted(e: TreeModelEvent) =
    runFromSwingContext(BackendProjectViewPaneBindingTreeNodesInsertedClosure(this, e.treePath.lastPathComponent, isLeaf(e), childInfos(e)))

  override fun treeNodesRemoved(e: TreeModelEvent) =
    runFromSwingContext(BackendProjectViewPaneBindingTreeNodesRemovedClosure(this, e.treePath.lastPathComponent, isLeaf(e), childInfos(e)))

  override fun treeStructureChanged(e: TreeModelEvent) =
    runFromSwingContext(BackendProjectViewPaneBindingTreeStructureChangedClosure(this, treeModel.root))

  private fun runFromSwingContext(action: suspend () -> Unit) {
    // Starting UNDISPATCHED queues the action on mirrorLock from the calling thread straight away.
    // Mutex is fair, so actions apply in event order, while the work itself runs on
    // Dispatchers.Default.
    scope.launch(start = CoroutineStart.UNDISPATCHED) {
      mirrorLock.withLock { withContext(Dispatchers.Default) { BackendProjectViewPaneBindingRunFromSwingContextClosure(action)(this) } }
    }
  }

  /** Lets the UI thread deliver the tree-model events already posted, then the mirror take them in. */
  private suspend fun waitTreeModelReady() {
    // An empty hop to the UI thread returns only after the UI work queued before it has run.
    withContext(Dispatchers.EDT) { BackendProjectViewPaneBindingWaitTreeModelReadyClosure()(this) }
    // Taking and releasing the lock waits for mirror updates that are already queued.
    mirrorLock.withLock {}
  }

  private fun isLeaf(e: TreeModelEvent) = treeModel.isLeaf(e.treePath.lastPathComponent)

  private fun childInfos(e: TreeModelEvent): List<ChildInfo> =
    e.children.orEmpty().mapIndexed { i, child -> ChildInfo(child, e.childIndices[i], treeModel.isLeaf(child)) }

  private fun childInfos(node: Any): List<ChildInfo> =
    (0 until treeModel.getChildCount(node)).map { i -> treeModel.getChild(node, i).let { ChildInfo(it, i, treeModel.isLeaf(it)) } }

  private fun mirror(node: Any, isLeaf: Boolean): Int {
    val id = nextId++
    ids[node] = id
    nodes[id] = node
    model.nodes[id] = RdProjectViewNode(id, text(node), isLeaf, emptyList())
    return id
  }

  private fun forget(id: Int) {
    // Removes the model entry and its children depth first, then the id mappings of this node.
    model.nodes.remove(id)?.children?.forEach(::forget)
    nodes.remove(id)?.let { ids.remove(it) }
  }

  private fun treeNode(node: Any): AbstractTreeNode<*>? =
    (node as? AbstractTreeNode<*>) ?: (node as? DefaultMutableTreeNode)?.userObject as? AbstractTreeNode<*>

  /**
   * Falls back to toString for nodes that are not tree nodes or have no name.
   */
  private fun text(node: Any): String = treeNode(node)?.name ?: node.toString()

  companion object {
    @JvmField
    val TOPIC: Topic<SelectionListener> = Topic.create("project view selection", SelectionListener::class.java)
  }
}
