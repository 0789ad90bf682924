/*
 * Downloads a package list XML and builds an NFLPackages from the first result element. That
 * element's countryCode child sets the country, and every other child element is searched for
 * product entries. Products rejected by validate against wildcard patterns, built from a
 * comma-separated string, are dropped. Kept products get their first price attached.
 * createDocument does the parsing with a locally configured DOM builder, and getValue turns any
 * missing piece into null.
 */
package com.garlavo.android.nfl.library.parser;

import com.garlavo.android.nfl.library.bean.account.NFLPackages;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NFLPackagesParser {

    public static NFLPackages parse(String url, String unsupportedPackages) throws ConnectionException,
            NotFoundException, ParserException {
        NFLPackages result = new NFLPackages();
        // Stays null if no product passes validation, so setPackages then receives null rather
        // than an empty list.
        ArrayList<NFLPackages.NFLPackage> list = null;
        ArrayList<Pattern> unsupportedPatterns = createPatterns(unsupportedPackages);
        Document document = createDocument(url);
        // Uses the first result element anywhere in the document; a missing one is reported as a
        // ParserException.
        Node resultNode = document.getElementsByTagName("result").item(0);
        if (resultNode == null) {
            throw new ParserException(new Exception("Missing result element"));
        }
        NodeList nodes = resultNode.getChildNodes(), packages;
        // A null NodeList is treated as having no children.
        int length = nodes == null ? 0 : nodes.getLength(), n, length2;
        Element element;
        Node node;
        NFLPackages.NFLPackage pkg;
        for (int index = 0; index < length; index++) {
            node = nodes.item(index);
            if (node instanceof Element) {
                element = (Element) node;
                if (element.getTagName().equals("countryCode")) {
                    result.setCountryCode(element.getFirstChild().getNodeValue());
                } else {
                    // Any non-countryCode child is treated as a group, and product elements are
                    // gathered from any depth beneath it.
                    packages = element.getElementsByTagName("product");
                    length2 = packages == null ? 0 : packages.getLength();
                    for (n = 0; n < length2; n++) {
                        element = (Element) packages.item(n);
                        pkg = new NFLPackages.NFLPackage();
                        pkg.setId(getValue(element, "id"));
                        pkg.setProductType(getValue(element, "productType"));
                        pkg.setSku(getValue(element, "sku"));
                        pkg.setSupplierCode(getValue(element, "supplierCode"));
                        pkg.setTeamName(getValue(element, "teamName"));
                        pkg.setTeamCity(getValue(element, "teamCity"));
                        pkg.setName(getValue(element, "name"));

                        // The pattern list may be null when no unsupported packages were given;
                        // validate receives it as is.
                        if (!pkg.validate(unsupportedPatterns)) {
                            continue;
                        }
                        // Created only once the first product passes, so the list stays null when
                        // every product is rejected.
                        if (list == null) {
                            list = new ArrayList<NFLPackages.NFLPackage>();
                        }
                        // Any error while reading the price is swallowed, and the package is still
                        // added, just without a price.
                        try {
                            NodeList prices = element.getElementsByTagName("price");
                            if (prices != null && prices.getLength() > 0) {
                                // Only the first price element is used.
                                Element priceElement = (Element) prices.item(0);
                                NFLPackages.NFLPackage.Price price = new NFLPackages.NFLPackage.Price();
                                price.setCurrency(getValue(priceElement, "currency"));
                                price.setCurrencySymbol(getValue(priceElement, "currencySymbol"));
                                price.setAmount(getValue(priceElement, "amount"));
                                pkg.setPrice(price);
                            }
                        } catch (Exception ex) {
                        }
                        list.add(pkg);
                    }
                }
            }
        }
        result.setPackages(list);
        return result;
    }

    /**
     * Splits on commas, trims each part and turns * into .*, so " TEAM*, GAME " yields patterns
     * TEAM.* and GAME. Other regex characters keep their regex meaning, and one that fails to
     * compile raises a ParserException. Blank input returns null.
     */
    private static ArrayList<Pattern> createPatterns(String unsupportedPackages) throws ParserException {
        ArrayList<Pattern> list = null;
        if (!StringUtil.isBlankSpace(unsupportedPackages)) {
            list = new ArrayList<Pattern>();
            for (String value : unsupportedPackages.split(",")) {
                if (!StringUtil.isBlankSpace(value)) {
                    try {
                        value = value.trim().replace("*", ".*");
                        Pattern pattern = Pattern.compile(value);
                        if (pattern != null) {
                            list.add(pattern);
                        }
                    } catch (Exception ex) {
                        throw new ParserException(ex);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Reads the first descendant with the tag and returns its first child's value. It returns null
     * when the tag is missing, the element is empty, or any exception occurs.
     */
    private static String getValue(Element element, String tag) {
        try {
            return element.getElementsByTagName(tag).item(0).getFirstChild().getNodeValue();
        } catch (Exception ex) {
        }
        return null;
    }

    private static Document createDocument(String url) throws ConnectionException, NotFoundException, ParserException {
        Reader reader = null;
        try {
            // The whole response is held in memory as a string before parsing.
            reader = new StringReader(HttpDataService.getRemoteData(url));
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // Turns off loading of external general and parameter entities. If the parser
                    // does not support these features, parsing continues with its defaults.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // parser does not support these features
                }
                // Coalescing merges CDATA into the surrounding text and comments are dropped, so
                // getFirstChild in getValue sees the whole text rather than a fragment or a
                // comment.
                factory.setIgnoringComments(true);
                factory.setIgnoringElementContentWhitespace(true);
                factory.setCoalescing(true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                return builder.parse(new InputSource(reader));
            } catch (Exception ex) {
                throw new ParserException(ex);
            }
        } finally {
            // The reader is closed even when parsing fails, and any error while closing is
            // ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
