// Stand-in for the host platform's Project View pane: a tree of the project, its selection and data.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.SelectInTarget;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractProjectViewPane implements Disposable {
  protected final Project myProject;
  protected JTree myTree;

  protected AbstractProjectViewPane(Project project) {
    myProject = project;
  }

  public abstract String getId();

  public abstract int getWeight();

  public abstract String getTitle();

  public abstract Icon getIcon();

  public abstract JComponent createComponent();

  public abstract SelectInTarget createSelectInTarget();

  public abstract ActionCallback updateFromRoot(boolean restoreExpandedPaths);

  public abstract void select(Object element, VirtualFile file, boolean requestFocus);

  public boolean supportsManualOrder() { return true; }
  public boolean supportsAbbreviatePackageNames() { return true; }
  public boolean supportsCompactDirectories() { return true; }
  public boolean supportsFlattenModules() { return true; }
  public boolean supportsHideEmptyMiddlePackages() { return true; }
  public boolean supportsShowExcludedFiles() { return true; }
  public boolean supportsShowLibraryContents() { return true; }
  public boolean supportsShowModules() { return true; }
  public boolean supportsFoldersAlwaysOnTop() { return true; }
  public boolean supportsSortByType() { return true; }
  public boolean supportsSortByTime() { return true; }

  public JTree getTree() {
    return myTree;
  }

  /**
   * Empty here; unlike the platform, no drag and drop is set up for the tree.
   */
  protected void enableDnD() {
  }

  /** The selected nodes of the type, from the user objects of the selected tree rows. */
  public <T> List<T> getSelectedNodes(Class<T> type) {
    List<T> nodes = new ArrayList<>();
    TreePath[] paths = myTree == null ? null : myTree.getSelectionPaths();
    if (paths == null) return nodes;
    for (TreePath path : paths) {
      Object last = path.getLastPathComponent();
      Object value = last instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)last).getUserObject() : last;
      if (type.isInstance(value)) nodes.add(type.cast(value));
    }
    return nodes;
  }

  /**
   * Puts no data into the sink here, unlike the platform.
   */
  public void uiDataSnapshot(DataSink sink) {
  }

  @Override
  public void dispose() {
    myTree = null;
  }

  public interface ProjectViewPaneWithAsyncSelect {
  }
}
