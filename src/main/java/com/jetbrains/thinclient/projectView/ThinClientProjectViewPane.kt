/*
 * Provides a thin-client project view pane whose id, title, weight, icon, popup actions and
 * drag-and-drop flag come from the model of a ThinClientPaneBinding, and which shows a
 * ThinClientTreeModel through an AsyncTreeModel. On first use, createComponent builds the tree,
 * wires mouse, keyboard, speed search, popup and drag-and-drop handling, and publishes the tree
 * through treeProperty, which dispose clears again. uiDataSnapshot hands actions the copy/paste
 * providers plus the selected nodes and their virtual files. Refreshes go to the tree model,
 * either as a full invalidate or for paths found by a TreeVisitor. Selection first looks for a
 * node id with ThinClientTreeVisitor and falls back to the select-in target by file.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.actions.OpenInRightSplitActionProvider
import com.intellij.ide.dnd.DnDManager
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.DoubleClickListener
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.RestoreSelectionListener
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.OpenSourceUtil
import com.intellij.util.application
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDSource
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDTarget
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.ToolTipManager
import javax.swing.tree.TreePath
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

/**
 * The pane implements ProjectViewPaneWithAsyncSelect, so selection is reported through promises
 * and ActionCallbacks rather than completing synchronously.
 */
class ThinClientProjectViewPane(val binding: ThinClientProjectViewPaneBinding) : AbstractProjectViewPane(binding.project), AbstractProjectViewPane.ProjectViewPaneWithAsyncSelect {

    override fun getId(): String = binding.model.id
    override fun getWeight(): Int = binding.model.weight
    override fun getTitle(): String = binding.model.name
    override fun getIcon(): Icon = binding.model.icon?.fromModel() ?: AllIcons.Toolwindows.ToolWindowProject

    /**
     * Every optional project-view setting is reported as unsupported for this pane.
     */
    override fun supportsManualOrder(): Boolean = false
    override fun supportsAbbreviatePackageNames(): Boolean = false
    override fun supportsCompactDirectories(): Boolean = false
    override fun supportsFlattenModules(): Boolean = false
    override fun supportsHideEmptyMiddlePackages(): Boolean = false
    override fun supportsShowExcludedFiles(): Boolean = false
    override fun supportsShowLibraryContents(): Boolean = false
    override fun supportsShowModules(): Boolean = false
    override fun supportsFoldersAlwaysOnTop(): Boolean = false
    override fun supportsSortByType(): Boolean = false
    override fun supportsSortByTime(): Boolean = false

    private val myTreeModel = ThinClientTreeModel(binding)
    /**
     * The async model wraps myTreeModel with a loading node enabled and uses this pane as its
     * parent disposable, so it goes away when the pane is disposed.
     */
    private val myAsyncTreeModel = AsyncTreeModel(myTreeModel, true, this)
    private var myPanel: JComponent? = null

    /**
     * Exposes the same ThinClientTreeModel instance that backs the tree, not a copy.
     */
    val model = myTreeModel

    /**
     * The tree is built only while myTree is null and the scroll panel only while myPanel is null,
     * so repeat calls return the same panel, after updateComponentTreeUI has reapplied the current
     * look and feel to it.
     */
    override fun createComponent(): JComponent {
        if (myTree == null) {
            myTree = ThinClientProjectViewTree(myProject, myAsyncTreeModel)
            // The tree name joins the pane id with a string returned by decryptString.
            myTree.name = id + decryptString(-2053735830 - 4360, -2053735830 - 11431, 105267594663090L.toInt())
            myTree.isRootVisible = false
            myTree.showsRootHandles = true
            TreeUtil.installActions(myTree)
            ToolTipManager.sharedInstance().registerComponent(myTree)
            val projectTree = myTree
            object : DoubleClickListener() {
                override fun onDoubleClick(event: MouseEvent): Boolean {
                    // A double click outside any row returns false, so the click is left to other
                    // listeners and nothing is opened.
                    projectTree.getPathForLocation(event.x, event.y) ?: return false
                    OpenSourceUtil.openSourcesFrom(DataManager.getInstance().getDataContext(projectTree), true)
                    return true
                }
            }.installOn(myTree)
            initTreeHandlers()
            enableDnD()
            TreeUIHelper.getInstance().installTreeSpeedSearch(myTree)
            // The tree is published only after its handlers are installed, so observers of
            // treeProperty receive a fully wired tree.
            treeProperty.set(myTree)
            myTree.addMouseListener(object : MouseAdapter() {
                override fun mousePressed(e: MouseEvent) {
                    // Right click selects the row under the cursor before the popup opens
                    if (!SwingUtilities.isRightMouseButton(e)) return
                    val clickedTree = e.component as? JTree ?: return
                    val path = clickedTree.getClosestPathForLocation(e.x, e.y) ?: return
                    // Selection changes only when the row under the cursor is not already
                    // selected, so right-clicking inside a multi-selection keeps the whole
                    // selection for the popup.
                    if (!clickedTree.isPathSelected(path)) clickedTree.selectionPath = path
                }
            })
            myTree.addTreeSelectionListener(RestoreSelectionListener())

            // The popup menu uses the model's action group and is attached to the same tree built
            // above.
            PopupHandler.installPopupMenu(tree, binding.model.popupActionGroup, decryptString(-2053735830 - 4357, -2053735830 - 18002, 105267594663090L.toInt()))
        }
        val panel = myPanel
        if (panel == null) {
            myPanel = ScrollPaneFactory.createScrollPane(myTree)
            return myPanel!!
        }
        // This runs only on later calls, when the panel already exists.
        SwingUtilities.updateComponentTreeUI(panel)
        return panel
    }

    val selectInTarget = ThinClientProjectViewSelectInTarget(this)
    val treeProperty = Property<JTree?>(null)

    override fun dispose() {
        // The property is cleared before super.dispose so observers release the tree before the
        // pane tears down.
        treeProperty.set(null)
        super.dispose()
    }

    private fun initTreeHandlers() {
        // Escape empties the shared cut list and invalidates the model so nodes are reloaded; the
        // action is disabled whenever the list is already empty, so it does not take Escape then.
        object : DumbAwareAction() {
            override fun getActionUpdateThread() = ActionUpdateThread.EDT
            override fun actionPerformed(e: AnActionEvent) {
                ThinClientCopyPasteProvider.cutNodes.clear()
                updateFromRoot()
            }

            override fun update(e: AnActionEvent) {
                e.presentation.isEnabled = ThinClientCopyPasteProvider.cutNodes.any()
            }
        }.registerCustomShortcutSet(CommonShortcuts.ESCAPE, tree)
        // Enter navigates to the ids from getNavigatableIDs and is enabled only when that list is
        // non-empty.
        object : DumbAwareAction() {
            override fun getActionUpdateThread() = ActionUpdateThread.EDT
            override fun actionPerformed(e: AnActionEvent) {
                binding.navigate(getNavigatableIDs(e), true)
            }
            override fun update(e: AnActionEvent) {
                e.presentation.isEnabled = getNavigatableIDs(e).isNotEmpty()
            }
        }.registerCustomShortcutSet(CommonShortcuts.ENTER, tree)
    }

    override fun uiDataSnapshot(sink: DataSink) {
        super.uiDataSnapshot(sink)
        // One shared provider object serves delete, copy, cut and paste.
        sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = ThinClientCopyPasteProvider
        sink[PlatformDataKeys.COPY_PROVIDER] = ThinClientCopyPasteProvider
        sink[PlatformDataKeys.CUT_PROVIDER] = ThinClientCopyPasteProvider
        sink[PlatformDataKeys.PASTE_PROVIDER] = ThinClientCopyPasteProvider
        val selectedNodes = this.selectedNodes
        val selectedFiles = this.selectedVirtualFiles
        // SELECTED_ITEM is set only for exactly one selected node; with two nodes it is null while
        // SELECTED_ITEMS holds both.
        sink[PlatformCoreDataKeys.SELECTED_ITEM] = selectedNodes.singleOrNull()
        sink[PlatformCoreDataKeys.SELECTED_ITEMS] = selectedNodes
        sink[CommonDataKeys.VIRTUAL_FILE] = selectedFiles.singleOrNull()
        // An empty file selection is published as null rather than an empty array, so a selection
        // with no files leaves both file keys unset.
        sink[CommonDataKeys.VIRTUAL_FILE_ARRAY] = selectedFiles.let { if (it.isEmpty()) null else it }
        // Opening in the right split is always offered, and it navigates with the extra flag set
        // to true.
        sink[OpenInRightSplitActionProvider.DATA_KEY] = object: OpenInRightSplitActionProvider {
            override fun canOpenInRightSplit(e: AnActionEvent): Boolean {
                return true
            }

            override fun openInRightSplit(e: AnActionEvent): Boolean {
                binding.navigate(getNavigatableIDs(e), true, true)
                return true
            }

        }
    }

    protected override fun enableDnD() {
        // Drag-and-drop is set up only outside headless mode, when the model allows it and a
        // registry flag is on; otherwise the tree keeps its default drag state.
        if (application.isHeadlessEnvironment || !binding.model.dndEnabled || !Registry.`is`(decryptString(1013302170 - 2510, -1013302170 - -6646, 22386382849041L.toInt()))) return

        // Dragging is switched on before the source and target are registered with DnDManager for
        // this tree.
        myTree.setDragEnabled(true)
        val dndTarget = ThinClientDnDTarget(this)
        val dndSource = ThinClientDnDSource(this)
        val dndManager = DnDManager.getInstance()
        dndManager.registerSource(dndSource, myTree)
        dndManager.registerTarget(dndTarget, myTree)
    }

    override fun createSelectInTarget(): ThinClientProjectViewSelectInTarget = selectInTarget
    /**
     * Delegates to the parameterless updateFromRoot.
     */
    override fun updateFromRoot(restoreExpandedPaths: Boolean): ActionCallback = updateFromRoot()

    /**
     * Rejects when no tree has been built; otherwise it invalidates the model and reports done at
     * once, without waiting for the reload.
     */
    fun updateFromRoot(): ActionCallback {
        myTree ?: return ActionCallback.REJECTED
        myTreeModel.invalidate()
        return ActionCallback.DONE
    }

    /**
     * Collects every path the async model already holds (loading disabled), then refreshes all of
     * them with structure false, so presentations update without reloading children.
     */
    fun updatePresentationsFromRoot() {
        myTree ?: return
        myTreeModel.runOrInvokeLater {
            val paths = mutableListOf<TreePath>()
            myAsyncTreeModel.accept(TreeVisitor { treePath ->
                paths.add(treePath)
                TreeVisitor.Action.CONTINUE
            },false).onSuccess { _ ->
                myTreeModel.refresh(paths, false)
            }
        }
    }

    /**
     * The visitor picks at most one path; a null result means no match and nothing is refreshed,
     * and structure decides whether children are reloaded too.
     */
    fun refresh(visitor: TreeVisitor, allowLoading: Boolean, structure: Boolean) {
        myTreeModel.runOrInvokeLater {
            myAsyncTreeModel.accept(visitor, allowLoading).onSuccess {
                it ?: return@onSuccess
                myTreeModel.refresh(listOf(it), structure)
            }
        }
    }

    /**
     * Delegates to selectCB and drops the returned callback.
     */
    override fun select(element: Any?, file: VirtualFile?, requestFocus: Boolean) { selectCB(element, file, requestFocus) }
    /**
     * A non-node element or a node without an id yields a cancelled promise, which sends control
     * to the error branch. There, a given file is tried through selectInTarget; with no file the
     * callback is rejected. The id path marks the callback done on any success.
     */
    fun selectCB(element: Any?, file: VirtualFile?, requestFocus: Boolean): ActionCallback {
        val node = element as? ThinClientProjectViewNode
        val promise = node?.id?.let { select(it, requestFocus) } ?: Promises.cancelledPromise()
        return ActionCallback().also { cb ->
            promise.onSuccess { cb.setDone() }
                .also {
                    it.onError {
                        file?.let { file ->
                            selectInTarget.selectIn(myProject, file, requestFocus).onSuccess { cb.setDone() }.onError { cb.setRejected() }
                        } ?: cb.setRejected()
                    }
                }
        }
    }

    /**
     * Builds a visitor for the id over the binding's model; the debug message is built only when
     * debug logging is enabled.
     */
    fun select(id: Int, requestFocus: Boolean): Promise<TreePath> {
        val visitor = ThinClientTreeVisitor(binding.model, id)
        LOG.debug {
            decryptString(-1053147450 - 760, -1053147450 - -16188, 41217747994127L.toInt()) + id +
                decryptString(-1053147450 - 759, -1053147450 - 10930, 41217747994127L.toInt()) + requestFocus
        }
        return select(visitor, requestFocus)
    }

    /**
     * Expands the tree to the visitor's path; a null path selects nothing, and focus moves to the
     * tree only when requested. The returned promise is the one from promiseMakeVisible.
     */
    fun select(visitor: TreeVisitor, requestFocus: Boolean): Promise<TreePath> =
        TreeUtil.promiseMakeVisible(tree, visitor).onSuccess {
            if (it == null) return@onSuccess
            TreeUtil.selectPath(tree, it)
            if (requestFocus) {
                tree.requestFocus()
            }
        }

    private val selectedNodes: Array<AbstractTreeNode<*>>
        get() {
            // Gathers every selected AbstractTreeNode from the tree selection.
            return this.getSelectedNodes(AbstractTreeNode::class.java).toTypedArray<AbstractTreeNode<*>>()
        }
    private val selectedVirtualFiles: Array<VirtualFile>
        get() {
            // Only ThinClientProjectViewNode entries with a non-null virtualFile contribute, so
            // the file array can be shorter than the node array.
            return this.selectedNodes.mapNotNull { (it as? ThinClientProjectViewNode)?.virtualFile} .toTypedArray()
        }

    // Strings are kept packed and xor-encoded; each one is decoded on first use.
    companion object {
        /**
         * Seven mask values, applied by character position modulo 7 in unpackStrings.
         */
        private val PIECE_KEY = intArrayOf(13, 115, 46, 120, 14, 6, 110)

        /**
         * A 256-entry table indexed by the low byte of a string's first character, giving the
         * shift that decryptString subtracts from both key bytes.
         */
        private val SUBSTITUTION = intArrayOf(
            43, 183, 198, 242, 193, 116, 145, 190, 137, 82,
            164, 27, 205, 142, 195, 70, 182, 222, 89, 69,
            41, 252, 210, 72, 121, 110, 75, 50, 6, 161,
            96, 203, 54, 112, 86, 155, 40, 162, 83, 65,
            107, 253, 238, 11, 149, 188, 251, 122, 126, 118,
            25, 55, 88, 172, 21, 199, 5, 170, 249, 216,
            30, 141, 160, 78, 79, 157, 247, 175, 81, 92,
            130, 129, 248, 245, 237, 102, 100, 74, 36, 234,
            148, 211, 153, 255, 232, 71, 169, 180, 239, 227,
            10, 181, 218, 7, 212, 128, 59, 42, 173, 179,
            64, 101, 174, 98, 73, 146, 29, 33, 166, 177,
            154, 206, 204, 167, 223, 136, 63, 105, 243, 32,
            3, 207, 113, 99, 38, 49, 191, 111, 231, 159,
            125, 158, 0, 140, 108, 226, 139, 94, 15, 214,
            115, 28, 246, 12, 17, 114, 208, 250, 230, 1,
            143, 9, 14, 178, 85, 45, 13, 176, 152, 104,
            124, 189, 229, 109, 192, 221, 91, 34, 66, 135,
            61, 147, 16, 97, 144, 254, 80, 46, 62, 186,
            244, 241, 90, 236, 20, 151, 103, 47, 119, 4,
            18, 197, 131, 23, 171, 213, 76, 19, 93, 87,
            67, 233, 56, 201, 95, 202, 217, 120, 77, 39,
            240, 24, 156, 196, 225, 138, 134, 35, 106, 123,
            53, 31, 224, 2, 133, 37, 44, 163, 60, 58,
            68, 48, 220, 150, 185, 26, 200, 57, 194, 228,
            168, 215, 22, 132, 117, 187, 52, 235, 84, 8,
            209, 184, 51, 165, 127, 219
        )

        /**
         * Two parallel 25-slot tables: encoded strings from unpackStrings, and decoded results
         * cached by decryptString under the same index.
         */
        private val encryptedStrings = arrayOfNulls<String>(25)
        private val decryptedStrings = arrayOfNulls<String>(25)

        init {
            // The second pass starts at the count returned by the first, so both passes fill one
            // table without overlapping.
            val count = unpackStrings("", 7, 2, 0)
            unpackStrings("", 4, 106, count)
        }

        // Each piece is followed by a char holding the length of the next piece.
        private fun unpackStrings(data: String, firstLength: Int, seed: Int, start: Int): Int {
            var count = start
            var pieceLength = firstLength
            var offset = 0
            while (true) {
                val chars = data.substring(offset, offset + pieceLength).toCharArray()
                var i = 0
                do {
                    // Each character is xored with seed xor PIECE_KEY[i % 7]; i restarts at 0 for
                    // every piece, so the mask cycle restarts too.
                    chars[i] = (chars[i].code xor (seed xor PIECE_KEY[i % 7])).toChar()
                    i++
                } while (i < chars.size)
                // Pieces fill consecutive slots starting at start.
                encryptedStrings[count++] = String(chars).intern()
                offset += pieceLength
                // Returns the next free slot, that is start plus the number of pieces read.
                if (offset >= data.length) return count
                pieceLength = data[offset].code
                offset++
            }
        }

        private fun decryptString(indexKey: Int, key: Int, seed: Int): String {
            // The slot index is the low 16 bits of indexKey xor seed xor 0x7dd3, so the caller's
            // two numbers together select the table entry.
            val index = (indexKey xor seed xor 0x7dd3) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                val shift = SUBSTITUTION[chars[0].code and 0xff]
                val mixed = key xor seed
                // A negative difference wraps into 0..255; for example a low byte of 10 with a
                // shift of 30 gives -20, then 236.
                var low = (mixed and 0xff) - shift
                if (low < 0) {
                    low += 256
                }
                var high = ((mixed and 0xffff) ushr 8) - shift
                if (high < 0) {
                    high += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor low).toChar()
                        // The next even key is the previous key rotated right by 3 within 8 bits,
                        // xored with the decoded character. For example, 9 (00001001) rotates to
                        // 33 (00100001). Each even position therefore depends on all earlier
                        // decoded even characters, and odd positions chain through high in the
                        // same way.
                        low = (((low ushr 3) or (low shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor high).toChar()
                        high = (((high ushr 3) or (high shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // The decoded string is cached and interned, so later calls with the same index
                // skip decoding.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }
}
