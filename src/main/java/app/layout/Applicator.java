/*
 * Defines a one-method contract for acting on a given GroupManager.
 */
package app.layout;

import app.tree.view.GroupManager;

public interface Applicator {

    public void apply(GroupManager groupManager);
}
