/*
 * SAX handler that reads the dictionary listing XML, from a local file or over HTTP, into
 * ItemGroup objects holding DictItem entries, and captures the listing's version number and
 * passcode. startElement chooses which record the coming text belongs to and creates items and
 * groups; characters accumulates text; endElement applies the buffered text to the current item,
 * group, version or passcode and then clears the buffer. Groups, version and passcode are instance
 * state shared across calls, so one instance should not parse two documents at once. Each parse
 * clears groups, but version and passcode carry over from earlier parses.
 */
package app.dictionary;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlVersionFetcher extends DefaultHandler {

	/**
	 * Top-level groups in document order; parseLocalFile returns this same list, so the next parse
	 * clears what the caller holds.
	 */
	private List groups = new ArrayList();
	private DictItem currentItem;
	private ItemGroup currentGroup;
	/**
	 * Collects text from characters until endElement reads it and resets it to empty.
	 */
	private StringBuilder textBuffer = new StringBuilder();
	/**
	 * The last value read in version mode, or -1 if that text was not all digits; it stays 0 until
	 * a version element is seen.
	 */
	private int version;
	/**
	 * Selects which field endElement fills: 0 item, 1 group, 2 version, 3 passcode. It changes
	 * only on those four start tags, so later elements keep the mode of the last such tag.
	 */
	private int currentTag = 0;
	private String passcode = null;

	public String getPasscode() {
		return passcode;
	}

	public int getVersion() {
		return this.version;
	}

	// Keeps the parser from resolving external entities; unsupported features are ignored.
	private static void disableFeature(XMLReader xmlReader, String feature) {
		try {
			xmlReader.setFeature(feature, false);
		} catch (SAXException e) {
			// feature not supported by this parser
		}
	}

	private static void disableExternalEntities(XMLReader xmlReader) {
		disableFeature(xmlReader, "http://xml.org/sax/features/external-general-entities");
		disableFeature(xmlReader, "http://xml.org/sax/features/external-parameter-entities");
	}

	/**
	 * Parses the file synchronously and returns the groups list, or null on any failure, including
	 * a missing file or malformed XML.
	 */
	public List parseLocalFile(File file) {
		groups.clear();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// With namespaces on, SAX supplies localName. The handlers require localName and qName to
		// be equal, so prefixed tags such as x:item are ignored.
		factory.setNamespaceAware(true);
		SAXParser parser;
		try {
			parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			disableExternalEntities(xmlReader);
			xmlReader.setContentHandler(this);
			InputSource source = new InputSource(new FileInputStream(file));
			xmlReader.parse(source);
		} catch (Exception e) {
			return null;
		}
		return groups;
	}

	/**
	 * SAX may deliver one text node in several calls, so text is appended here and read only in
	 * endElement.
	 */
	public void characters(char[] ch, int start, int length) {
		textBuffer.append(new String(ch, start, length));
	}

	/**
	 * Downloads and parses the listing at url, filling groups as well, and returns the parsed
	 * version, or -1 if connecting or parsing fails. A document without a version element returns
	 * the version held before, which is 0 on a fresh instance.
	 */
	public int fetchVersion(String url) {

		groups.clear();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser;
		InputStream is = null;
		try {
			parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			disableExternalEntities(xmlReader);
			xmlReader.setContentHandler(this);
			URL realUrl = new URL(url);
			URLConnection realUrlConn = realUrl.openConnection();
			realUrlConn.setConnectTimeout(10000);
			realUrlConn.addRequestProperty("User-Agent", "J2me/MIDP2.0");
			realUrlConn.connect();
			is = realUrlConn.getInputStream();
			InputSource source = new InputSource(is);
			xmlReader.parse(source);
		} catch (Exception e) {
			Log.e("KXMLHandler", "Check xml version err", e);
			return -1;
		}
		return this.version;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Text is applied by the current mode, not by the tag that set it. In item mode the
		// closing child's name picks the field, so <id>42</id> sets the item id to 42 and
		// <id>x</id> sets it to -1.
		switch (currentTag) {
		case 0:
			if (currentItem != null) {
				if ("id".equals(localName) && "id".equals(qName)) {
					// Numeric fields accept only plain digits after trimming: "12" parses, while
					// "-3" or "1.0" fall to -1 here. Digits beyond int range make Integer.valueOf
					// throw, which aborts the parse, and the caller then returns null or -1.
					if (null != textBuffer
							&& textBuffer.toString().trim().matches("[0-9]+")) {
						currentItem.setId(Integer.valueOf(textBuffer.toString()
								.trim()));
					} else {
						currentItem.setId(-1);
					}
				} else if ("title".equals(localName) && "title".equals(qName)) {
					if (null != textBuffer) {
						currentItem.setTitle(textBuffer.toString().trim());
					}
				} else if ("url".equals(localName) && "url".equals(qName)) {
					if (null != textBuffer) {
						currentItem.setUrl(textBuffer.toString().trim());
						// The file name comes from the same trimmed text as the URL, so the two
						// always match.
						currentItem.setFileNameFromUrl(textBuffer.toString()
								.trim());
					}
				} else if ("count".equals(localName) && "count".equals(qName)) {
					// A non-numeric count leaves the earlier count, 0 by default, whereas a
					// non-numeric id becomes -1.
					if (null != textBuffer
							&& textBuffer.toString().trim().matches("[0-9]+")) {
						currentItem.setCount(Long.valueOf(textBuffer.toString()
								.trim()));
					}
				} else if ("size".equals(localName) && "size".equals(qName)) {
					if (null != textBuffer) {
						currentItem.setSize(textBuffer.toString().trim());
					}
				} else if ("vername".equals(localName)
						&& "vername".equals(qName)) {
					if (null != textBuffer) {
						currentItem.setVersionName(textBuffer.toString().trim());
					}
				} else if ("vercode".equals(localName)
						&& "vercode".equals(qName)) {
					if (null != textBuffer
							&& textBuffer.toString().trim().matches("[0-9]+")) {
						currentItem.setVersionCode(Integer.valueOf(textBuffer
								.toString().trim()));
					}
				} else if ("md5".equals(localName) && "md5".equals(qName)) {
					if (null != textBuffer) {
						currentItem.setMd5(textBuffer.toString().trim());
					}
				}
			}
			break;
		// Group mode reads only id and title, and it handles the group's children until an item
		// tag switches to item mode.
		case 1:
			if (currentGroup != null) {
				if ("id".equals(localName) && "id".equals(qName)) {
					if (null != textBuffer
							&& textBuffer.toString().trim().matches("[0-9]+")) {
						currentGroup.setGroupId(Integer.valueOf(textBuffer
								.toString().trim()));
					} else {
						currentGroup.setGroupId(-1);
					}
				} else if ("title".equals(localName) && "title".equals(qName)) {
					if (null != textBuffer) {
						currentGroup.setTitle(textBuffer.toString().trim());
					}
				}
			}
			break;
		// Every element that ends in version mode overwrites version; non-digit text, including
		// empty text, gives -1.
		case 2:
			if (null != textBuffer
					&& textBuffer.toString().trim().matches("[0-9]+")) {
				this.version = Integer.valueOf(textBuffer.toString().trim());
			} else {
				this.version = -1;
			}
			break;
		// Passcode mode falls through into default, which only breaks; the trimmed text is stored
		// as it is, even when empty.
		case 3:
			this.passcode = textBuffer.toString().trim();
		default:
			break;
		}
		// Clearing after every end tag means each field sees only the text gathered since the
		// previous end tag.
		textBuffer.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if ("item".equals(localName) && "item".equals(qName)) {
			currentTag = 0;
			currentItem = new DictItem();
			// An item joins the most recent group; an item before any group joins none and is left
			// out of the result.
			if (currentGroup != null) {
				currentGroup.addItem(currentItem);
			}
		} else if ("gitem".equals(localName) && "gitem".equals(qName)) {
			currentTag = 1;
			currentGroup = new ItemGroup();
			// A group is added when it opens, so it appears in the result even with no id, title
			// or items.
			groups.add(currentGroup);
		} else if ("version".equals(localName) && "version".equals(qName)) {
			currentTag = 2;
		} else if ("passcode".equals(localName) && "passcode".equals(qName)) {
			currentTag = 3;
		}
	}
}
