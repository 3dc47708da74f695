package app.graph.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import a.io.graphml.input.DeserializationEvent;
import a.io.graphml.output.SerializationEvent;
import a.io.graphml.output.XmlWriter;
import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class GraphMLTest {
	private final AutoRotationSliderLabelModelSerializer serializer = new AutoRotationSliderLabelModelSerializer();

	private Object roundTrip(Object item) throws Exception {
		StringWriter xml = new StringWriter();
		SerializationEvent out = new SerializationEvent(item, new XmlWriter(xml));
		serializer.serialize(out);
		// serialize must mark the event handled, or the model would not count as written.
		assertTrue(out.isHandled());
		return read(xml.toString());
	}

	private Object read(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The serializer checks the element's namespace, so parsing must keep namespaces. An
		// element in another namespace reads as null.
		factory.setNamespaceAware(true);
		Element element = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		DeserializationEvent in = new DeserializationEvent(element);
		serializer.deserialize(in);
		return in.getResult();
	}

	@Test
	void modelAndParameterAreWrittenAndReadBack() throws Exception {
		AutoRotationSliderEdgeLabelModel model = new AutoRotationSliderEdgeLabelModel();
		model.setAnchorRatioX(0.25);
		model.setAnchorRatioY(0.75);
		model.setAngle(1.5);
		model.setDensity(2);
		model.setDistance(-4);
		AutoRotationSliderEdgeLabelModel read = (AutoRotationSliderEdgeLabelModel) roundTrip(model);
		assertEquals(0.25, read.getAnchorRatioX());
		assertEquals(0.75, read.getAnchorRatioY());
		assertEquals(1.5, read.getAngle());
		assertEquals(2, read.getDensity());
		assertEquals(-4, read.getDistance());

		AutoRotationSliderEdgeLabelModelParameter parameter = (AutoRotationSliderEdgeLabelModelParameter) roundTrip(
				new AutoRotationSliderEdgeLabelModelParameter(0.3, 2));
		assertEquals(0.3, parameter.getRatio());
		assertEquals(2, parameter.getSegment());
	}

	@Test
	void unreadableValuesFallBackToTheDefaultsAndOtherNamespacesAreLeft() throws Exception {
		StringWriter xml = new StringWriter();
		serializer.serialize(new SerializationEvent(new AutoRotationSliderEdgeLabelModelParameter(0.3, 2), new XmlWriter(xml)));
		// Quoting "2" limits the replacement to the segment attribute value. The unparsable ratio
		// reads back as 0.5 and the segment as -1.
		AutoRotationSliderEdgeLabelModelParameter parameter = (AutoRotationSliderEdgeLabelModelParameter) read(
				xml.toString().replace("0.3", "x").replace("\"2\"", "\"two\""));
		assertEquals(0.5, parameter.getRatio());
		assertEquals(-1, parameter.getSegment());
		// An element in a foreign namespace is left unhandled, so the result stays null.
		assertEquals(null, read("<AutoRotationSliderEdgeLabelModel xmlns='urn:other' angle='1'/>"));
	}
}
