/*
 * Scrolls a view by a fixed offset on each call and replays the last mouse position as a drag.
 * Each actionPerformed call moves the view location by dragDx and dragDy scaled down by the view
 * scale, repaints, then sends a MOUSE_DRAGGED copy of the last mouse event to the view's
 * component. The caller sets the three package-private fields between calls, and EditorController
 * supplies the view and a fallback flag shared by all instances.
 */
package app.graph.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

final class DragScrollAction implements ActionListener {
    /**
     * Source of the position, modifiers, click count and button copied into each synthetic drag;
     * while it is null the view still scrolls but no event is sent.
     */
    MouseEvent lastMouseEvent;
    /**
     * dragDx and dragDy are added to the view location on every call after division by three times
     * the view scale.
     */
    int dragDx;
    int dragDy;

    private final EditorController editorController;

    DragScrollAction(final EditorController editorController) {
        this.editorController = editorController;
    }

    public void actionPerformed(final ActionEvent event) {
        final EditorController controller = editorController;

        // With no view nothing happens at all, not even the event dispatch.
        if (controller.view != null) {
            final Point2D view_pos = controller.view.getLocation();
            final double view_scale = controller.view.getScale();

            // Dividing by three times the scale shrinks the step as the scale grows: dragDx 30 at
            // scale 2 moves the view by 30 / 6 = 5, and the int offset divided by a double gives a
            // fractional step.
            controller.view.setLocation(view_pos.getX() + dragDx / (view_scale * 3),
                                            view_pos.getY() + dragDy / (view_scale * 3));

            controller.view.repaint();

            final MouseEvent lastEvent = lastMouseEvent;
            if (lastEvent != null) {
                MouseEvent e = null;

                // The flag lives on EditorController, so once one LinkageError has been caught
                // every later call goes straight to the constructor without a button.
                if(!EditorController.isFallback()) {
                    try {
                        e = new MouseEvent(controller.view.getComponent(),
                                           MouseEvent.MOUSE_DRAGGED,
                                           event.getWhen(),
                                           lastEvent.getModifiers(),
                                           lastEvent.getX(),
                                           lastEvent.getY(),
                                           lastEvent.getClickCount(),
                                           lastEvent.isPopupTrigger(),
                                           lastEvent.getButton());
                    } catch(LinkageError error) {
                        EditorController.setFallback(true);
                    }
                }

                // Constructor without a button argument for runtimes that lack the newer one
                if(EditorController.isFallback()) {
                    // This constructor gets a timestamp of 0 instead of the timer event's time.
                    e = new MouseEvent(controller.view.getComponent(),
                                       MouseEvent.MOUSE_DRAGGED,
                                       0,
                                       lastEvent.getModifiers(),
                                       lastEvent.getX(),
                                       lastEvent.getY(),
                                       lastEvent.getClickCount(),
                                       lastEvent.isPopupTrigger());
                }

                // The synthetic drag carries the last known mouse coordinates, so drag listeners
                // on the component receive a drag at that position after each scroll step.
                controller.view.getComponent().dispatchEvent(e);
            }
        }
    }
}
