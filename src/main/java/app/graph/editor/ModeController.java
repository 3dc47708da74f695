/*
 * Tracks the current mode and installs it on the View that the render context currently shows.
 * changeMode does the core work: it removes the old mode from the active view, fires a "Mode"
 * property change, then adds the new mode. pushMode, popMode and resetMode wrap changeMode with a
 * stack of earlier modes. As a view-change listener, the controller moves the mode between views.
 * The modes list is only a registry and installs nothing by itself.
 */
package app.graph.editor;

import a.base.ItemList;
import a.base.ListCursor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Stack;

public class ModeController implements ViewChangeListener {
   /**
    * pushMode can store null here if no mode was set yet. popMode on an empty stack throws
    * EmptyStackException.
    */
   private Stack modeStack = new Stack();
   private Mode mode;
   private View activeView;
   private ItemList modes;
   protected RenderContext context;
   private PropertyChangeSupport changeSupport;

   public ModeController() {
      this.modes = new ItemList();
      this.mode = null;
      this.changeSupport = new PropertyChangeSupport(this);
   }

   public ModeController(RenderContext context) {
      this();
      this.setRenderContext(context);
   }

   public RenderContext getRenderContext() {
      return this.context;
   }

   public void setRenderContext(RenderContext context) {
      if(this.context != null) {
         // Detaching first unhooks this listener and removes the mode from the old context's view.
         this.detach();
      }

      if(context != null) {
         context.addViewChangeListener(this);
         this.context = context;
         this.activeView = null;
         Viewable currentView = context.getCurrentView();
         if(currentView != null && currentView instanceof View) {
            this.activeView = (View)currentView;
         }

         if(this.activeView != null && this.mode != null) {
            // This reinstalls the retained mode on the new view. Old and new values are the same
            // object, so PropertyChangeSupport sends no event.
            this.changeMode(this.mode);
         }

      }
   }

   /**
    * The mode and the mode stack are kept, so a later setRenderContext installs the same mode again.
    */
   public void detach() {
      if(this.context != null) {
         this.context.removeViewChangeListener(this);
      }
      this.context = null;
      if(this.activeView != null && this.mode != null) {
         deactivateMode(this.activeView, this.mode);
      }

   }

   public void popMode() {
      this.changeMode((Mode)this.modeStack.pop());
   }

   public void pushMode(Mode mode) {
      mode.setPushed(true);
      // The previous mode is saved before switching, so popMode restores it.
      this.modeStack.push(this.mode);
      this.changeMode(mode);
   }

   public void resetMode(Mode mode) {
      // Clearing discards all history. A popMode with no push since the reset throws
      // EmptyStackException.
      this.modeStack.clear();
      this.changeMode(mode);
   }

   protected void changeMode(Mode mode) {
      if(this.mode != null) {
         deactivateMode(this.activeView, this.mode);
      }

      // The event fires after the old mode has been removed but before the field changes, so
      // listeners calling getMode() during the event still get the old mode.
      this.changeSupport.firePropertyChange("Mode", this.mode, mode);
      this.mode = mode;
      activateMode(this.activeView, this.mode);
   }

   public Mode getMode() {
      return this.mode;
   }

   public void addMode(Mode mode) {
      this.modes.append(mode);
   }

   public void removeMode(Mode mode) {
      this.modes.remove(mode);
   }

   public ListCursor getModes() {
      return this.modes.cursor();
   }

   public void currentViewChanged(Viewable view) {
      deactivateMode(this.activeView, this.mode);
      // A viewable that is not a View leaves activeView null, so later mode changes install
      // nothing until a View appears.
      if(view instanceof View) {
         this.activeView = (View)view;
         activateMode(this.activeView, this.mode);
         if(!Debug.enabled) {
            return;
         }
      }

      this.activeView = null;
   }

   protected static void activateMode(View view, Mode mode) {
      if(view != null && mode != null) {
         // The view is given to the mode before the mode is added to that view.
         mode.setActiveView(view);
         view.addViewMode(mode);
      }
   }

   protected static void deactivateMode(View view, Mode mode) {
      if(view != null) {
         view.removeViewMode(mode);
      }
   }

   public void addChangeListener(PropertyChangeListener listener) {
      this.changeSupport.addPropertyChangeListener(listener);
   }

   public void removeChangeListener(PropertyChangeListener listener) {
      this.changeSupport.removePropertyChangeListener(listener);
   }
}
