package app.layout;

/**
 * Takes a GroupManager and applies something to it.
 */
public interface Applicator {

    public void apply(GroupManager groupManager);
}
