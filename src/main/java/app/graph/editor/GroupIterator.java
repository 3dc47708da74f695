/*
 * Batches come from a stack of EdgeIterator steps in pending. initItems creates the stack and a
 * visited bit set sized by the owner's node count, then lets the subclass seed the stack through
 * expandGroups.
 */
package app.graph.editor;

import java.util.ArrayList;
import java.util.BitSet;

abstract class GroupIterator extends ElementIterator {

  final app.tree.view.GroupManager graph;
  BitSet visited;
  ArrayList pending;
  
  GroupIterator( ViewState owner, app.tree.view.GroupManager graph, int flags ){
    super( owner, flags );
    this.graph = graph;
  }
  
  void initItems(){
    items = new ArrayList();
    pending = new ArrayList();
    visited = new BitSet( owner.getNodeCount() );
    expandGroups();
  }
  
  /**
   * Only the top step is advanced. A step returning true is done and popped, and the loop runs
   * again while items stays empty.
   */
  void fill(){
    final boolean testFlag = Debug.testMode;
    while( items.isEmpty() && !pending.isEmpty() ){
      final int lastIndex = pending.size()-1;
      final EdgeIterator step = (EdgeIterator)pending.get( lastIndex );      
      if( !step.advance() ){
        continue;
      }
      pending.remove( lastIndex );
      if( testFlag ){ break; }
    }
  }
  
  abstract void expandGroups();
  
}
