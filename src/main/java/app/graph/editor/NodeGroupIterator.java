/*
 * Walks the nodes of the root's group, adding a NodeItem for each node to the item list shared
 * through the context and bundling runs of nodes into GroupItems. Each hidden item is removed
 * right after it is added, using the list size recorded before the add. The pending run survives
 * between calls to advance.
 */
package app.graph.editor;

import app.graph.Node;

import java.util.ArrayList;
import java.util.Iterator;

final class NodeGroupIterator implements EdgeIterator {
   private final GroupContext context;
   private final Iterator nodeIterator;
   private ArrayList pendingNodes;

   NodeGroupIterator(GroupContext context) {
      this.context = context;
      this.nodeIterator = context.graph.nodesOf(context.graph.groupOf(context.root));
      this.pendingNodes = new ArrayList();
   }

   public boolean advance() {
      boolean hasGroupItem = false;

      boolean hasMoreNodes;
      while(true) {
         // Nodes are pulled only while context.groupNodes is empty; otherwise the loop stops and
         // leaves the remaining nodes for later.
         if(this.nodeIterator.hasNext() && this.context.groupNodes.isEmpty()) {
            Node node = (Node)this.nodeIterator.next();
            NodeItem nodeItem = new NodeItem(this.context, node);
            int nodeIndex = this.context.items.size();
            this.context.items.add(nodeItem);
            // the nodes collected since the previous group node are bundled into a group item
            if(this.context.graph.isGroupNode(node) && !this.pendingNodes.isEmpty()) {
               GroupItem groupItem = new GroupItem(this.context, this.pendingNodes);
               int groupIndex = this.context.items.size();
               this.context.items.add(groupItem);
               hasGroupItem = true;
               // Take the nodes A, B, G and C, where G is a group node. At G, a group item is made
               // from [A, B], and pending restarts as [G] just below. C then makes pending [G, C],
               // which becomes the final group after the loop.
               if(groupItem.isHidden()) {
                  this.context.items.remove(groupIndex);
                  hasGroupItem = false;
               }

               this.pendingNodes = new ArrayList();
            }

            this.pendingNodes.add(node);
            // Once a visible group item has been added during this call, later hidden node items
            // stay in the list.
            if(!hasGroupItem && nodeItem.isHidden()) {
               this.context.items.remove(nodeIndex);
            }
            continue;
         }

         hasMoreNodes = this.nodeIterator.hasNext();
         break;
      }

      // When the nodes run out, the remaining run becomes a last group item, dropped again if
      // hidden.
      if(!hasMoreNodes && !this.pendingNodes.isEmpty()) {
         GroupItem groupItem = new GroupItem(this.context, this.pendingNodes);
         int groupIndex = this.context.items.size();
         this.context.items.add(groupItem);
         hasGroupItem = true;
         if(groupItem.isHidden()) {
            this.context.items.remove(groupIndex);
            hasGroupItem = false;
         }

         this.pendingNodes = new ArrayList();
      }

      // This is true only when all nodes are consumed and no visible group item was added during
      // this call.
      return !this.nodeIterator.hasNext() && !hasGroupItem;
   }
}
