/*
 * Feeds XML strings through a namespace-aware SAX parser into AppListHandler. It checks that each
 * app element becomes an App, in document order, and that an element the handler does not know
 * aborts the parse.
 */
package es.mitera.amialcance.downloadhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class AppListHandlerTest {

	private static AppListHandler parse(String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// When namespace awareness is off, SAX may pass an empty localName, which would change the
		// element names the handler receives.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		AppListHandler handler = new AppListHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		return handler;
	}

	@Test
	public void appListBecomesApps() throws Exception {
		List<App> apps = parse("<apps><app><appName>Hermes</appName><appURL>http://h.example/app</appURL>"
				+ "<appImage>http://h.example/h.png</appImage></app><app><appName>Otra</appName><appURL>u</appURL>"
				+ "<appImage>i</appImage></app></apps>").getListApps();
		assertEquals(2, apps.size());
		assertEquals("Hermes", apps.get(0).getName());
		assertEquals("http://h.example/app", apps.get(0).getUrl());
		assertEquals("http://h.example/h.png", apps.get(0).getImageUrl());
		assertEquals("Otra", apps.get(1).getName());
	}

	@Test
	public void anUnknownElementStopsTheParse() {
		// An unknown version element inside an app must throw, not be skipped, and the exception
		// must reach the caller of parse.
		assertThrows(IllegalArgumentException.class,
				() -> parse("<apps><app><appName>A</appName><version>2</version></app></apps>"));
	}
}
