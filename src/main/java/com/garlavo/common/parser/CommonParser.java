/*
 * Entry points that fetch text through HttpDataService and turn it into the caller's own object,
 * returning that same instance. parseFromString chooses the path. An ISpecialObject always gets
 * the raw text, even blank. Anything else gets null back for blank text; otherwise the text goes
 * through DOMParser and its root element through XMLAutoFill.
 */
package com.garlavo.common.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.XMLAutoFill;
import com.garlavo.common.util.StringUtil;

/**
 * Fetches data and reads it into the bean given: an {@link ISpecialObject} reads the raw text
 * itself, any other bean is filled from the XML document's root element by
 * {@link XMLAutoFill}. The bean given is returned, or null for an empty answer.
 */
public final class CommonParser {

    /**
     * A bean read from XML.
     */
    public interface IXMLObject {
    }

    /**
     * A bean that reads the raw, non-XML answer itself.
     */
    public interface ISpecialObject {

        /**
         * Receives the answer as fetched, so it must cope with blank text itself, and it throws
         * NotFoundException or ParserException to reject it.
         */
        void parse(String rawData) throws NotFoundException, ParserException;
    }

    private CommonParser() {
    }

    public static <T> T parse(String url, T object) throws ConnectionException, NotFoundException, ParserException {
        return parseFromString(HttpDataService.getRemoteData(url), object);
    }

    public static <T> T parse(HttpDataTask task, T object) throws ConnectionException, NotFoundException,
            ParserException {
        return parseFromString(HttpDataService.getRemoteData(task), object);
    }

    public static <T> T parseFromString(String data, T object) throws NotFoundException, ParserException {
        // Tested before the blank check, so a special object is called even for empty data.
        if (object instanceof ISpecialObject) {
            ((ISpecialObject) object).parse(data);
            return object;
        }
        // Blank text returns null and leaves the bean unfilled. An XML answer with no matching
        // names returns the bean unchanged.
        if (StringUtil.isBlankSpace(data)) {
            return null;
        }
        XMLAutoFill.fill(object, DOMParser.parseFromXml(data).getDocumentElement());
        return object;
    }
}
