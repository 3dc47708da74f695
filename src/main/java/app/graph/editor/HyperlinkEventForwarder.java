/*
 * Rewraps each Swing hyperlink event as a LabelHyperlinkEvent. The new event keeps the original
 * type, URL, description and source element, but takes its source from the stored label event and
 * carries the label.
 */
package app.graph.editor;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkEventForwarder implements HyperlinkListener {
   private final HyperlinkListener callback;
   private final LabelEvent event;
   private final Label label;
   private final LabelHyperlinkSupport owner;

   HyperlinkEventForwarder(LabelHyperlinkSupport owner, HyperlinkListener callback, LabelEvent event, Label label) {
      this.owner = owner;
      this.callback = callback;
      this.event = event;
      this.label = label;
   }

   public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent) {
      // The source comes from the event captured at construction, not from the incoming hyperlink
      // event.
      this.callback.hyperlinkUpdate(new LabelHyperlinkEvent(this.event.getSource(), hyperlinkEvent.getEventType(), hyperlinkEvent.getURL(), hyperlinkEvent.getDescription(), hyperlinkEvent.getSourceElement(), this.label));
   }
}
