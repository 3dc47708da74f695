package app.graph.editor;

import javax.swing.CellEditor;
import javax.swing.JComponent;

/**
 * Adds to Swing's CellEditor a method that returns the component used to edit one node's value in
 * a view.
 */
public interface NodeCellEditor extends CellEditor {
    /**
     * Returns the component used to edit the given value of a node.
     *
     * @param view the view showing the node
     * @param node the node
     * @param value the value to edit
     * @param isSelected whether the node is selected
     * @return the editor component
     */
    public JComponent getNodeCellEditorComponent(View view, Debug node, Object value, boolean isSelected);
}
