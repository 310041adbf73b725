/*
 * Turns an XML chapter list into MediaChapterItem objects, one per "cp" element. The first
 * preCount items are marked free, and known child elements are copied into fields. The factory is
 * set not to load external entities or DTDs before parsing. An input with no chapters is reported
 * as an exception instead of an empty list.
 */
package app.voice;

import com.torbedor.iReader.voice.entity.MediaChapterItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChapterParser {

	public static List<MediaChapterItem> parseChapters(String xml, int preCount) throws Exception {
		// getBytes uses the platform default charset to encode the string.
		InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Each feature is applied only if the parser supports it, and an unsupported one keeps the
		// parser's default.
		setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Element documentElement = db.parse(inputStream).getDocumentElement();
		List<MediaChapterItem> chapterItems = new ArrayList<>();
		// getElementsByTagName searches all descendants in document order, not only direct
		// children.
		NodeList itemNodeList = documentElement.getElementsByTagName("cp");
		for (int i = 0; i < itemNodeList.getLength(); i++) {
			Element itemElement = (Element) itemNodeList.item(i);
			NodeList mChapterNodeList = itemElement.getChildNodes();
			MediaChapterItem chapter = new MediaChapterItem();
			// Freeness depends only on position: with preCount 3, items 0, 1 and 2 are free, and a
			// preCount of 0 or less frees none.
			if (i < preCount) {
				chapter.mIsFree = true;
			}
			for (int j = 0; j < mChapterNodeList.getLength(); j++) {
				Node node = mChapterNodeList.item(j);
				// Text and whitespace children are skipped, and only element children are read.
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					if ("chapterId".equals(node.getNodeName())) {
						// An empty element has no first child, and non-numeric text makes the
						// parse call throw; either error leaves the method.
						chapter.mChapterId = Integer.parseInt(node.getFirstChild().getNodeValue());
					} else if ("title".equals(node.getNodeName())) {
						chapter.mChapterName = node.getFirstChild().getNodeValue();
					} else if ("size".equals(node.getNodeName())) {
						chapter.mSize = Long.parseLong(node.getFirstChild().getNodeValue());
					} else if ("duration".equals(node.getNodeName())) {
						// The value is scaled by 1000, so 90 becomes 90000. Values above 2147483
						// go past the int range.
						chapter.setDuration(Integer.parseInt(node.getFirstChild().getNodeValue()) * 1000);
					} else {
						// The remaining tags are matched against size_32, size_128, acc_size_16
						// and acc_size_64. A value of zero leaves the field unchanged, and
						// unmatched tags are ignored.
						String key = "size_32", size = node.getNodeName();
						if (key.equals(size)) {
							long acc_size_32 = Long.parseLong(node.getFirstChild().getNodeValue());
							if (0 != acc_size_32) {
								chapter.size_32 = acc_size_32;
							}

						} else {
							key = "size_128";
							if (key.equals(size)) {
								long acc_size_128 = Long.parseLong(node.getFirstChild().getNodeValue());
								if (0 != acc_size_128) {
									chapter.size_128 = acc_size_128;
								}
							} else {
								key = "acc_size_16";
								if (key.equals(size)) {
									long acc_size_16 = Long.parseLong(node.getFirstChild().getNodeValue());
									if (0 != acc_size_16) {
										chapter.acc_size_16 = acc_size_16;
									}
								} else {
									key = "acc_size_64";
									if (key.equals(size)) {
										long acc_size_64 = Long.parseLong(node.getFirstChild().getNodeValue());
										if (0 != acc_size_64) {
											chapter.acc_size_64 = acc_size_64;
										}
									}
								}
							}
						}
					}
				}
			}
			chapterItems.add(chapter);
		}
		// A document with no cp elements ends here with a JSONException.
		if (chapterItems.size() == 0) {
			throw new JSONException("The number of chapters 0");
		} else {
			return chapterItems;
		}
	}

	/**
	 * Swallows ParserConfigurationException, so the factory keeps its default for that feature.
	 */
	private static void setFeatureIfSupported(DocumentBuilderFactory dbf, String feature, boolean value) {
		try {
			dbf.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}

}
