/*
 * Produces view elements lazily in batches: the first hasNext call creates the items list through
 * initItems, and each time the batch is used up it clears the list, resets index and calls the
 * subclass's fill, which appends elements through the collect helpers. Each helper adds only the
 * kinds whose bit is set in flags, such as 1 for nodes, 2 for edges and 4 for ports. For example,
 * flags 3 yields nodes and edges only. Iteration ends when a fill adds nothing.
 */
package app.graph.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class ElementIterator implements Iterator {
  
  // bit mask selecting which kinds of elements are collected
  final int flags;
  final ViewState owner;
  /**
   * Current batch, null until the first hasNext; index is the position of the next element to hand
   * out.
   */
  ArrayList items;
  int index;
  
  protected ElementIterator( ViewState owner, int flags ){
    this.owner = owner;
    this.flags = flags;
  }

  /**
   * With three items and index 3, the test 3 > 2 triggers a refill. The result is false only when
   * fill left the batch empty, and later calls run fill again.
   */
  public boolean hasNext(){
    if( items == null ){
      initItems();      
    }
    if( index > items.size()-1 ){
      index = 0;
      items.clear();
      fill();
    }
    return !items.isEmpty();
  }
  
  /**
   * Going through hasNext lets a refill happen between batches; an empty refill ends in
   * NoSuchElementException.
   */
  public Object next(){
    if( hasNext() ){
      return items.get( index++ );
    }
    throw new NoSuchElementException();
  }
  
  public void remove(){
    throw new UnsupportedOperationException();
  }

  /**
   * Subclasses override this to set up their own state before the first fill.
   */
  void initItems(){
    items = new ArrayList();
  }
  
  /**
   * Must append to items; leaving it empty ends the iteration.
   */
  abstract void fill();

  /**
   * Per edge the order is the edge, then its source and target ports, then the selection queue
   * entries, then the bends by ascending index.
   */
  void collectEdgeItems( app.graph.Edge edge ){
    final boolean testFlag = Debug.testMode;
    if( ( flags & 2 ) != 0 ){
      items.add( edge );
    }
    Event edgeView = owner.getEdgeView( edge );
    if( ( flags & 4 ) != 0 ){
      items.add( edgeView.getSourcePort() );
      items.add( edgeView.getTargetPort() );
    }
    if( ( flags & 8 ) != 0 ){
      SelectionQueue queue = edgeView.getSelectionQueue();
      // The walk moves the edge view's own queue forward from its current position, so the queue
      // is left at its end.
      while( queue.hasCurrent() ){
        items.add( queue.current() );        
        queue.next();
        if( testFlag ){ return; }
        if( testFlag ){ break; }
      }
    }
    if( ( flags & 0x20 ) != 0 ){
      for( int i = 0, n = edgeView.getBendCount(); i < n; i++ ){
        items.add( edgeView.getBend( i ) );
        if( testFlag ){ return; }
        if( testFlag ){ break; }
      }
    }
  }
  
  /**
   * Per node the order is the node, then its groups, then its roots, each by ascending index.
   */
  void collectNodeItems( app.graph.Node node ){
    final boolean testFlag = Debug.testMode;
    if( ( flags & 1 ) != 0 ){
      items.add( node );
    }
    Debug nodeView = owner.getNodeView( node );
    if( ( flags & 0x40 ) != 0 ){
      for( int i = 0, n = nodeView.getGroupCount(); i < n; i++ ){
        items.add( nodeView.getGroup( i ) );
        if( testFlag ){ return; }
        if( testFlag ){ break; }
      }      
    }
    if( ( flags & 0x10 ) != 0 ){
      for( int i = 0, n = nodeView.getRootCount(); i < n; i++ ){
        items.add( nodeView.getRoot( i ) );
        if( testFlag ){ return; }
        if( testFlag ){ break; }
      }
    }
  }
  
  /**
   * Adds the same items as collectEdgeItems in exactly reverse order, ending with the edge.
   */
  void collectEdgeItemsReversed( app.graph.Edge edge ){
    final boolean testFlag = Debug.testMode;
    Event edgeView = owner.getEdgeView( edge );
    portsPart: {
      selectionsPart: {
        if( ( flags & 0x20 ) != 0 ){
          for( int i = edgeView.getBendCount(); i-- > 0; ){
            items.add( edgeView.getBend( i ) );
            if( testFlag ){ break selectionsPart; }
            if( testFlag ){ break; }
          }
        }
        if( ( flags & 8 ) != 0 ){
          SelectionQueue queue = edgeView.getSelectionQueue();
          queue.toLast();
          while( queue.hasCurrent() ){
            items.add( queue.current() );        
            queue.prev();
            if( testFlag ){ break portsPart; }
            if( testFlag ){ break; }
          }      
        }
      }
      if( ( flags & 4 ) != 0 ){
        items.add( edgeView.getTargetPort() );
        items.add( edgeView.getSourcePort() );
      }
    }
    if( ( flags & 2 ) != 0 ){
      items.add( edge );
    }
  }

  /**
   * Adds the same items as collectNodeItems in exactly reverse order, ending with the node.
   */
  void collectNodeItemsReversed( app.graph.Node node ){
    final boolean testFlag = Debug.testMode;
    Debug nodeView = owner.getNodeView( node );
    groupsPart: {
      if( ( flags & 0x10 ) != 0 ){
        for( int i = nodeView.getRootCount(); i-- > 0; ){
          items.add( nodeView.getRoot( i ) );
          if( testFlag ){ break groupsPart; }
          if( testFlag ){ break; }
        }
      }
      if( ( flags & 0x40 ) != 0 ){
        for( int i = nodeView.getGroupCount(); i-- > 0; ){
          items.add( nodeView.getGroup( i ) );
          if( testFlag ){ return; }
          if( testFlag ){ break; }
        }
      }
    }
    if( ( flags & 1 ) != 0 ){
      items.add( node );
    }
  }
  
}
