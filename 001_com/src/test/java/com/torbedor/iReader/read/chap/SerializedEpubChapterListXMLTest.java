package com.torbedor.iReader.read.chap;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class SerializedEpubChapterListXMLTest {

    @Test
    public void theChapterEditVersionIsReadFromTheList() throws Exception {
        SerializedEpubChapterListXML list = new SerializedEpubChapterListXML(null);
        SerializedEpubChapterListXML.ChapterListHandler handler = list.new ChapterListHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(
                "<root><vs>1</vs><cp><id>1</id><cn>One</cn><cv>7</cv><cs>0</cs><wc>100</wc></cp></root>")));

        assertEquals(7, ((SerialEpubChapterItem) handler.chapters.get(0)).getEditVersion());
    }
}
