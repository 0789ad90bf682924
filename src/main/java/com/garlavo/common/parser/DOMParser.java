/*
 * Parses XML into a DOM Document, either from a string or from text fetched from a URL through
 * HttpDataService. Each call builds a fresh factory, turns off external entities and DTD loading
 * where the parser allows, drops comments and merges CDATA into text. Any failure while building
 * or parsing comes back as a ParserException.
 */
package com.garlavo.common.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * XML text to a DOM document, without namespaces, comments or external entities.
 */
public final class DOMParser {

    private DOMParser() {
    }

    public static Document parseFromXml(String xml) throws ParserException {
        // Checked before the try block so null gets the plain "no data" message instead of a
        // wrapped exception.
        if (xml == null) {
            throw new ParserException("no data");
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // If one feature is unsupported, the features after it in this block are not set, and
            // parsing still goes ahead.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                // parser does not support these features
            }
            factory.setIgnoringComments(true);
            factory.setCoalescing(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Trimming removes leading whitespace, which would make a document beginning with an
            // XML declaration fail to parse.
            return builder.parse(new InputSource(new StringReader(xml.trim())));
        } catch (Exception e) {
            throw new ParserException(e);
        }
    }

    public static Document parseFromUrl(String url) throws ConnectionException, NotFoundException, ParserException {
        // Fetch errors reach the caller unchanged.
        return parseFromXml(HttpDataService.getRemoteData(url));
    }
}
