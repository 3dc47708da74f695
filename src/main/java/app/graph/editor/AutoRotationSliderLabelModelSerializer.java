/*
 * Converts auto-rotation slider edge label models and their parameters to and from GraphML XML
 * elements. When reading, deserialize accepts only element nodes in one fixed namespace and picks
 * a branch by the element's local name. It then parses numeric attributes, falling back to
 * defaults, and hands the built object to the event. When writing, serialize checks the item's
 * runtime type, writes one element with the same attribute names into the same namespace, and
 * marks the event handled.
 */
package app.graph.editor;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class AutoRotationSliderLabelModelSerializer implements a.io.graphml.output.ObjectSerializer, a.io.graphml.input.ObjectDeserializer {
   /**
    * These are the element local names that deserialize matches and serialize writes. Both methods
    * spell them as literals, so renaming an element means changing both places.
    */
   private static final String modelElementName = "AutoRotationSliderEdgeLabelModel";
   private static final String parameterElementName = "AutoRotationSliderEdgeLabelModelParameter";

   public void deserialize(a.io.graphml.input.DeserializationEvent event) throws a.io.graphml.input.DeserializationException {
      Node node = event.getXmlNode();
      // Non-element nodes and elements in any other namespace fall through, and this method leaves
      // the event's result unset for them.
      if(node.getNodeType() == Node.ELEMENT_NODE && "http://www.yworks.com/xml/graphml".equals(node.getNamespaceURI())) {
         String localName;
         // localName is captured here and tested again for the parameter branch below. One name
         // can't match both branches, so at most one result is set.
         if("AutoRotationSliderEdgeLabelModel".equals(localName = node.getLocalName())) {
            // These defaults apply when an attribute is missing. The catch blocks restore the same
            // values, so a malformed value such as "abc" gives 0.5 instead of failing the whole
            // element.
            double anchorRatioX = 0.5D;
            double anchorRatioY = 0.5D;
            double angle = 0.0D;
            double density = 1.0D;
            double distance = 0.0D;
            NamedNodeMap attributes = node.getAttributes();
            Node attribute;
            AutoRotationSliderEdgeLabelModel model;
            if((attribute = attributes.getNamedItem("anchorRatioX")) != null) {
               try {
                  anchorRatioX = Double.parseDouble(attribute.getNodeValue());
               } catch (NumberFormatException e) {
                  anchorRatioX = 0.5D;
               }
            }

            if((attribute = attributes.getNamedItem("anchorRatioY")) != null) {
               try {
                  anchorRatioY = Double.parseDouble(attribute.getNodeValue());
               } catch (NumberFormatException e) {
                  anchorRatioY = 0.5D;
               }
            }

            if((attribute = attributes.getNamedItem("angle")) != null) {
               try {
                  angle = Double.parseDouble(attribute.getNodeValue());
               } catch (NumberFormatException e) {
                  angle = 0.0D;
               }
            }

            if((attribute = attributes.getNamedItem("density")) != null) {
               try {
                  density = Double.parseDouble(attribute.getNodeValue());
               } catch (NumberFormatException e) {
                  density = 1.0D;
               }
            }

            if((attribute = attributes.getNamedItem("distance")) != null) {
               try {
                  distance = Double.parseDouble(attribute.getNodeValue());
               } catch (NumberFormatException e) {
                  distance = 0.0D;
               }
            }

            // The model is built only after every attribute has been parsed, so a bad attribute
            // resets only its own field.
            model = new AutoRotationSliderEdgeLabelModel();
            model.setAnchorRatioX(anchorRatioX);
            model.setAnchorRatioY(anchorRatioY);
            model.setAngle(angle);
            model.setDensity(density);
            model.setDistance(distance);
            event.setResult(model);
         }

         if("AutoRotationSliderEdgeLabelModelParameter".equals(localName)) {
            // Integer.parseInt rejects text like "2.0", so that value leaves segment at -1, the
            // same as an absent attribute.
            double ratio = 0.5D;
            int segment = -1;
            NamedNodeMap attributes = node.getAttributes();
            Node attribute;
            if((attribute = attributes.getNamedItem("ratio")) != null) {
               try {
                  ratio = Double.parseDouble(attribute.getNodeValue());
               } catch (NumberFormatException e) {
                  ratio = 0.5D;
               }
            }

            if((attribute = attributes.getNamedItem("segment")) != null) {
               try {
                  segment = Integer.parseInt(attribute.getNodeValue());
               } catch (NumberFormatException e) {
                  segment = -1;
               }
            }

            event.setResult(new AutoRotationSliderEdgeLabelModelParameter(ratio, segment));
         }

      }
   }

   public void serialize(a.io.graphml.output.SerializationEvent event) throws a.io.graphml.output.SerializationException {
      Object item = event.getItem();
      // The two type checks are not chained with else, so an item that is an instance of both
      // types would be written twice.
      if(item instanceof AutoRotationSliderEdgeLabelModel) {
         AutoRotationSliderEdgeLabelModel model = (AutoRotationSliderEdgeLabelModel)item;
         a.io.graphml.output.XmlWriter writer = event.getWriter();
         // The namespace matches the one deserialize checks, so the written element is recognised
         // when read back.
         writer.writeStartElement("AutoRotationSliderEdgeLabelModel", "http://www.yworks.com/xml/graphml");
         writer.writeAttribute("anchorRatioX", model.getAnchorRatioX());
         writer.writeAttribute("anchorRatioY", model.getAnchorRatioY());
         writer.writeAttribute("angle", model.getAngle());
         writer.writeAttribute("density", model.getDensity());
         writer.writeAttribute("distance", model.getDistance());
         writer.writeEndElement();
         // An item of any other type leaves the event unhandled and writes nothing.
         event.setHandled(true);
      }

      if(item instanceof AutoRotationSliderEdgeLabelModelParameter) {
         AutoRotationSliderEdgeLabelModelParameter parameter = (AutoRotationSliderEdgeLabelModelParameter)item;
         a.io.graphml.output.XmlWriter writer = event.getWriter();
         writer.writeStartElement("AutoRotationSliderEdgeLabelModelParameter", "http://www.yworks.com/xml/graphml");
         writer.writeAttribute("ratio", parameter.getRatio());
         writer.writeAttribute("segment", parameter.getSegment());
         writer.writeEndElement();
         event.setHandled(true);
      }

   }
}
