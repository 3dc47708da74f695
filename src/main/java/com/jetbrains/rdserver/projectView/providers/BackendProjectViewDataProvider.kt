/*
 * Publishes the backend project view's current selection to the action data context, so that
 * actions run on the server see an IDE view, clipboard and delete providers, files, PSI elements
 * and modules for the selected nodes. dataSnapshot reads the session and selection, keeps only
 * ProjectViewNode entries, and derives the other keys from that one list. Most keys are registered
 * lazily, so nodes are turned into PSI items only when an action asks for that key. Copy, cut,
 * paste and delete providers are published only when the client has file write access. psiItemsOf
 * and findPsiFileSystemItem do the node-to-PSI conversion shared by several keys and by the choice
 * of delete provider.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.DeleteProvider
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.projectView.impl.ProjectRootsUtil
import com.intellij.ide.projectView.impl.moduleContext
import com.intellij.ide.projectView.impl.moduleContexts
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.module.UnloadedModuleDescription
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.configuration.actions.ModuleDeleteProvider
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.projectView.BackendIdeView
import javax.swing.JPanel

class BackendProjectViewDataProvider : BackendActionDataProvider {

    override fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot) {
        // Without a session or a selection, nothing is written to the sink.
        val session = snapshot[BackendDataKeys.PROJECT_SESSION] ?: return
        val projectViewSelection = snapshot[BackendDataKeys.PROJECT_VIEW_SELECTION]
            ?: return
        // An empty list becomes null, so the later keys only need a null check to cover both "no
        // selection" and "no project view nodes selected".
        val selectedNodes = projectViewSelection.getNodes(session)
            .mapNotNull { it as? ProjectViewNode<*> }
            .takeIf { it.isNotEmpty() }
        val project = session.project
        // The delegator is built for every snapshot, but its providers are read only inside the
        // permission checks below.
        val copyPasteDelegator = BackendProjectViewDataProviderDataSnapshotDelegatorClosure(selectedNodes, this@BackendProjectViewDataProvider, project, JPanel())
        // The lambda defers psiItemsOf until the IDE view actually asks for its items.
        sink[LangDataKeys.IDE_VIEW] = BackendIdeView { psiItemsOf(selectedNodes) }
        sink[PlatformDataKeys.COPY_PROVIDER] = withCheckingPermissions(session) { copyPasteDelegator.copyProvider }
        sink[PlatformDataKeys.CUT_PROVIDER] = withCheckingPermissions(session) { copyPasteDelegator.cutProvider }
        sink[PlatformDataKeys.PASTE_PROVIDER] = withCheckingPermissions(session) { copyPasteDelegator.pasteProvider }
        sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = withCheckingPermissions(session) {
            deleteProviderFor(
                session,
                this@BackendProjectViewDataProvider,
                selectedNodes
            )
        }
        // A single item is given only for exactly one node; with two selected nodes, singleOrNull
        // yields null.
        sink[PlatformCoreDataKeys.SELECTED_ITEM] = selectedNodes?.singleOrNull()
        sink[PlatformCoreDataKeys.SELECTED_ITEMS] = selectedNodes?.toTypedArray()
        sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY) {
            if (selectedNodes == null) {
                return@lazy null
            }
            selectedNodes.toTypedArray() as Array<Navigatable>
        }
        sink.lazy(PlatformDataKeys.VIRTUAL_FILE_ARRAY) {
            val psiItems = psiItemsOf(selectedNodes) ?: return@lazy null
            psiItems.map { it.virtualFile }.toTypedArray()
        }
        sink.lazy(CommonDataKeys.VIRTUAL_FILE) {
            val psiItems = psiItemsOf(selectedNodes) ?: return@lazy null
            // Nodes without a file-system item were already dropped, so this file may belong to a
            // later node than the first one selected.
            psiItems.firstOrNull()?.virtualFile
        }
        sink.lazy(LangDataKeys.PSI_ELEMENT_ARRAY) {
            if (selectedNodes == null) {
                return@lazy null
            }
            // Node values that are not PSI elements, such as module groups, add nothing to the
            // array.
            selectedNodes.map { it.value }.filterIsInstance<PsiElement>().toTypedArray()
        }
        sink.lazy(LangDataKeys.PSI_ELEMENT) {
            if (selectedNodes == null) {
                return@lazy null
            }
            selectedNodes.asSequence().mapNotNull { it.value as? PsiElement }.firstOrNull()
        }
        sink.lazy(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) {
            // A selected directory wins; otherwise the directory of the first selected file
            psiItemsOf(selectedNodes)?.filterIsInstance<PsiDirectory>()?.firstOrNull()
                ?: psiItemsOf(selectedNodes)?.firstNotNullOfOrNull { (it as? PsiFile)?.containingDirectory }
        }
        sink.lazy(PlatformCoreDataKeys.MODULE) {
            val psiItems = psiItemsOf(selectedNodes) ?: return@lazy null
            // Items with no module are ignored; if the rest span two different modules, the result
            // is null.
            psiItems.mapNotNull { ModuleUtilCore.findModuleForPsiElement(it) }.distinct().singleOrNull()
        }
        sink.lazy(LangDataKeys.MODULE_CONTEXT) {
            if (selectedNodes == null) return@lazy null
            // A module context is given only when exactly one node is selected.
            val value = selectedNodes.singleOrNull() ?: return@lazy null
            moduleContext(session.project, value.value)
        }
        sink.lazy(LangDataKeys.MODULE_CONTEXT_ARRAY) {
            // Unlike the other keys, no selection gives an empty list rather than null, so
            // moduleContexts is still called.
            val values = selectedNodes?.mapNotNull { it.value } ?: emptyList()
            moduleContexts(session.project, values.toTypedArray()).toTypedArray()
        }
        sink.lazy(ModuleGroup.ARRAY_DATA_KEY) {
            selectedNodes?.mapNotNull { it.value as? ModuleGroup }?.toTypedArray()
        }
    }

    /**
     * The permission is checked when the snapshot is built; without write access the getter never
     * runs and the key is set to null.
     */
    private fun <T> withCheckingPermissions(
        session: ClientProjectSession,
        getter: () -> T?
    ): T? {
        val permissionManager = ClientPermissionManager.getInstance(session)
        return if (!permissionManager.hasFileWriteAccess()) null else getter()
    }

    companion object {
        /**
         * Returns ModuleDeleteProvider when the selected items yield any module context or are
         * content roots of unloaded modules; otherwise it falls back to the plain element delete
         * provider.
         */
        private fun deleteProviderFor(
            session: ClientProjectSession,
            provider: BackendProjectViewDataProvider,
            selectedNodes: List<ProjectViewNode<*>>?
        ): DeleteProvider {
            val psiItems = provider.psiItemsOf(selectedNodes) ?: emptyList()
            val allAvailableModules = moduleContexts(session.project, psiItems.toTypedArray())
            val unloadedModules = provider.getUnloadedModules(session.project, psiItems)
            return if (allAvailableModules.isNotEmpty() || unloadedModules.isNotEmpty())
                ModuleDeleteProvider.getInstance() else BackendProjectViewDeleteElementProvider
        }

        internal fun BackendProjectViewDataProvider.psiItemsOf(nodes: List<ProjectViewNode<*>>?): List<PsiFileSystemItem>? {
            if (nodes == null) {
                return null
            }
            // An empty result turns into null, so "no file-system items" is handled the same way
            // as "no selection".
            return nodes.mapNotNull { findPsiFileSystemItem(it) }.ifEmpty { null }
        }
    }

    private fun getUnloadedModules(
        project: Project,
        psiItems: List<PsiFileSystemItem>
    ): List<UnloadedModuleDescription> {
        // Only directories are checked as content roots; roots with no unloaded module, or whose
        // description lookup returns null, are skipped.
        return psiItems.filterIsInstance<PsiDirectory>().mapNotNull { dir ->
            ProjectRootsUtil.findUnloadedModuleByContentRoot(dir.virtualFile, project)
                ?.let { ModuleManager.getInstance(project).getUnloadedModuleDescription(it) }
        }
    }

    /**
     * Tries three sources in order: the node value itself, then the containing file of a PSI
     * value, then the node's virtual file.
     */
    private fun findPsiFileSystemItem(node: AbstractTreeNode<*>): PsiFileSystemItem? {
        val value: Any? = node.value

        if (value is PsiFileSystemItem) {
            return value
        }

        val psi = node.value
        if (psi is PsiElement) {
            // This may be null for a PSI element that is not inside a file, and in that case the
            // virtual-file fallback is not tried.
            return psi.containingFile
        }

        if (node !is ProjectViewNode<*>) {
            return null
        }
        // Reached only for values that are not PSI elements, so the node's own virtual file is the
        // last source left.
        val vFile = node.virtualFile
        if (vFile == null) {
            return null
        }
        // Maps the virtual file back to a PsiFile or PsiDirectory in the node's project, or null
        // if there is none.
        return PsiUtilCore.findFileSystemItem(node.project, vFile)
    }
}
