/*
 * When a property change reports a new graph, this listener keeps the controller's value under
 * ViewController.dataKey on whichever graph the view currently targets.
 */
package app.graph.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class GroupParentListener implements PropertyChangeListener {
  
  private final ViewController outer;
  
  GroupParentListener( ViewController outer ){
    this.outer = outer;
  }
  
  // moves the controller's value from the previous target to the current one
  public void propertyChange( PropertyChangeEvent pce ){
    app.graph.Graph old = (app.graph.Graph)pce.getOldValue();
    // The old graph loses the attribute only if it still holds this controller's value. The
    // current target gets the value only when lookupValue finds none there.
    if( old != null && old.getAttribute( ViewController.dataKey ) == ViewController.accessValue( outer ) ){
      old.removeAttribute( ViewController.dataKey );
    }
    if( ViewController.lookupValue( outer.view.getTarget() ) == null ){
      outer.view.getTarget().setAttribute( ViewController.dataKey, ViewController.accessValue( outer ) );
    }
  }
  
}
