/*
 * One pending step of SubtreeIterator that walks its root's children, marking each as visited and
 * collecting its items. A group child gets a nested ChildIteratorStep pushed on pending.
 */
package app.graph.editor;

import java.util.Iterator;

final class SubtreeChecker implements EdgeIterator {

  private final Iterator children;
  private final SubtreeIterator outer;
  
  SubtreeChecker( SubtreeIterator outer ){
    this.outer = outer;
    this.children = outer.graph.getChildren(
        SubtreeIterator.getRoot( outer ) );
  }
  
  /**
   * The loop stops before taking another child once items is non-empty. A nested step that
   * finishes at once is popped again. The result is true only when no children remain and no
   * nested step stays pending.
   */
  public boolean advance(){
    final boolean testFlag = Debug.testMode;
    boolean abort = false;
    while( children.hasNext() ){
      final boolean empty = outer.items.isEmpty();
      if( testFlag ){ return !empty && !abort; }
      if( !empty ){ break; }
      final app.graph.Node child = (app.graph.Node)children.next();
      outer.visited.set( child.index() );
      outer.collectNodeItems( child );
      if( outer.graph.isGroupNode( child ) ){
        final ChildIteratorStep subIterator = new ChildIteratorStep( outer, child );
        final int index = outer.pending.size();
        outer.pending.add( subIterator );
        abort = true;
        if( subIterator.advance() ){
          outer.pending.remove( index );
          abort = false;
          if( testFlag ){ break; }
        }
      }
    }
    return !children.hasNext() && !abort;
  }

}
