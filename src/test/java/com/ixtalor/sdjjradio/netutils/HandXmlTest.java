/*
 * Runs XML strings through a SAX parser with HandXml as its content handler and checks the
 * ResultSetsUtils it builds: code, totalCount and message come from the rtn node, and each obj
 * node becomes one TopAdItem. parse() passes the attribute names that HandXml should fill; with
 * null, the tests show advertisementId and advName both filled. The last test goes through
 * CommonService.sendPost against StubServer, once with the server up and once with it stopped.
 */
package com.ixtalor.sdjjradio.netutils;

import static org.junit.Assert.assertEquals;

import com.ixtalor.sdjjradio.pojos.TopAdItem;

import com.ixtalor.sdjjradio.AppRun;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HandXmlTest {

	/**
	 * A new parser and handler on each call; the handler holds the result, which is read once
	 * parse returns.
	 */
	private static ResultSetsUtils<TopAdItem> parse(String xml, String[] attrs) throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		HandXml<TopAdItem> handXml = new HandXml<TopAdItem>(attrs, TopAdItem.class);
		reader.setContentHandler(handXml);
		reader.parse(new InputSource(new StringReader(xml)));
		return handXml.getResultSetsUtils();
	}

	@Test
	public void replyFillsStatusAndOneObjectPerObjNode() throws Exception {
		ResultSetsUtils<TopAdItem> r = parse("<result><rtn><code>100</code><totalCount>7</totalCount><message>ok</message></rtn>"
				+ "<obj><advertisementId>3</advertisementId><advName>A</advName><targetType>1</targetType></obj>"
				+ "<obj><advertisementId>4</advertisementId><advName>B</advName><targetType>2</targetType></obj></result>", null);
		assertEquals(100, r.getResult());
		assertEquals(7, r.getTotalCount());
		assertEquals("ok", r.getMessage());
		assertEquals(2, r.getResultSet().size());
		// Index 1 is the second obj, so rows keep the document's order.
		assertEquals(4, r.getResultSet().get(1).getAdvertisementId());
		assertEquals("B", r.getResultSet().get(1).getAdvName());
	}

	@Test
	public void escapedTextAndLineBreaksBetweenNodesAreReadAsSent() throws Exception {
		// Newlines between nodes must not leak into values, and the &amp; entity must come back as
		// a plain ampersand.
		ResultSetsUtils<TopAdItem> r = parse("<result>\n<rtn>\n<code>100</code>\n<totalCount>7</totalCount>\n<message>A &amp; B</message>\n</rtn>\n"
				+ "<obj>\n<advertisementId>3</advertisementId>\n<advName>A</advName>\n</obj>\n</result>", null);
		assertEquals(100, r.getResult());
		assertEquals(7, r.getTotalCount());
		assertEquals("A & B", r.getMessage());
		assertEquals("A", r.getResultSet().get(0).getAdvName());
	}

	@Test
	public void onlyTheNamedNodesAreFilledAndEmptyObjIsLeftOut() throws Exception {
		ResultSetsUtils<TopAdItem> r = parse("<result><rtn><code>100</code></rtn>"
				+ "<obj><advertisementId>3</advertisementId><advName>A</advName></obj><obj><empty></empty></obj></result>",
				new String[] { "advName" });
		assertEquals(1, r.getResultSet().size());
		assertEquals(0, r.getResultSet().get(0).getAdvertisementId());
		assertEquals("A", r.getResultSet().get(0).getAdvName());
	}

	@Test
	public void theServersCodeAndMessageReachTheCallerAndNoAnswerIsFailure() throws Exception {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("cls", "Column");
		m.put("method", "detail");
		m.put("columnID", "99");
		AppRun.startServer();
		// Column 99 gets a 200 answer from StubServer carrying its message.
		ResultSetsUtils<TopAdItem> r = new CommonService<TopAdItem>().sendPost(m, TopAdItem.class, null);
		// The server stops before the second call, so that call gets no answer.
		StubServer.stop();
		assertEquals(200, r.getResult());
		assertEquals("栏目不存在", r.getMessage());
		r = new CommonService<TopAdItem>().sendPost(m, TopAdItem.class, null);
		assertEquals(200, r.getResult());
		// With no answer, the result is still code 200, and its message is a single space.
		assertEquals(" ", r.getMessage());
	}
}
