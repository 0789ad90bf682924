/*
 * Keeps four static maps under the class lock: values from the default file and the server,
 * run-time params, tab groups and pages. load parses the whole file into local maps and then swaps
 * them in at once. putValues and putParam layer over that, and every read of a value goes through
 * raw, params first, then values. getValue and getPage pass their result through resolve, which
 * fills ${name} references recursively up to a fixed depth.
 */
package com.garlavo.framework.application.config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The application's configuration: named values, tab groups and pages.
 * <p/>
 * The default config file (an asset, read by {@link #load}) looks like:
 * <pre>
 * &lt;config&gt;
 *     &lt;configFeedUrl&gt;${garlavo.server}/config.xml&lt;/configFeedUrl&gt;     (any element holding text: a value)
 *     &lt;tabs group="main"&gt;&lt;tab page="GamesPage" text="Games" options="noGamesCountries"/&gt;&lt;/tabs&gt;
 *     &lt;page name="GamesPage" class="com.example.GamesFragment"/&gt;
 * &lt;/config&gt;
 * </pre>
 * The server config is merged over it ({@link #putValues}), and {@link #putParam} values, set at
 * run time, stand over both; a param put as null hides the value of the same name.
 * <p/>
 * A value may name others as <code>${name}</code>: each is filled from the pairs given to the call,
 * else from the params and values (themselves filled the same way), else from the Java system
 * property of that name, which is how a start command or test points the app at a server. A name
 * found nowhere is left as it is. References nest, the inner first: ${a.${b}}.
 */
public final class ConfigManager {

    /**
     * The name may contain no $, { or }, so only the innermost references match: in "${a.${b}}"
     * the first match is "${b}".
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^${}]+)\\}");
    /** Depth of nested references followed before giving up (a value naming itself). */
    private static final int MAX_DEPTH = 10;

    private static final Map<String, String> sValues = new HashMap<String, String>();
    private static final Map<String, String> sParams = new HashMap<String, String>();
    private static final Map<String, ArrayList<Tab>> sTabs = new HashMap<String, ArrayList<Tab>>();
    private static final Map<String, Page> sPages = new HashMap<String, Page>();

    private ConfigManager() {
    }

    /** Replaces the whole configuration, params included, by the config file read from the stream. */
    public static void load(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Parsed into local maps before the lock is taken, so a parse error throws with the
        // current config untouched.
        Document document = factory.newDocumentBuilder().parse(in);
        Map<String, String> values = new HashMap<String, String>();
        Map<String, ArrayList<Tab>> tabs = new LinkedHashMap<String, ArrayList<Tab>>();
        Map<String, Page> pages = new HashMap<String, Page>();
        NodeList children = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Only direct children of the root are read; text, comments and other non-element
            // nodes are skipped.
            if (children.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) children.item(i);
            String tag = element.getTagName();
            if ("tabs".equals(tag)) {
                ArrayList<Tab> group = new ArrayList<Tab>();
                // Finds tab elements at any depth inside the group, in document order.
                NodeList items = element.getElementsByTagName("tab");
                for (int j = 0; j < items.getLength(); j++) {
                    Element tab = (Element) items.item(j);
                    group.add(new Tab(tab.getAttribute("page"), tab.getAttribute("text"), tab.getAttribute("options")));
                }
                // A repeated group name, or below a repeated page name, replaces the earlier
                // entry.
                tabs.put(element.getAttribute("group"), group);
            } else if ("page".equals(tag)) {
                pages.put(element.getAttribute("name"), new Page(element.getAttribute("name"), element.getAttribute("class")));
            } else {
                // Any other tag becomes a value: its trimmed text, text of nested elements
                // included; a repeated tag keeps the last one.
                values.put(tag, element.getTextContent().trim());
            }
        }
        // The same monitor as the static synchronized methods, so no reader sees a half-replaced
        // config.
        synchronized (ConfigManager.class) {
            sValues.clear();
            sValues.putAll(values);
            sParams.clear();
            sTabs.clear();
            sTabs.putAll(tabs);
            sPages.clear();
            sPages.putAll(pages);
        }
    }

    /** Merges values over the current ones (the server config over the default one). */
    public static synchronized void putValues(Map<String, String> values) {
        sValues.putAll(values);
    }

    public static synchronized void putParam(String name, String value) {
        sParams.put(name, value);
    }

    /** A copy of the values put with {@link #putParam}. */
    public static synchronized HashMap<String, String> getParams() {
        // A copy, so saveSession can serialize it while others go on putting params.
        return new HashMap<String, String>(sParams);
    }

    public static String getValue(String name) {
        // The cast selects the three-argument overload, with no pairs.
        return getValue(name, (String) null);
    }

    /** With blankAsNull, a value that is empty or only spaces is given as null. */
    public static String getValue(String name, boolean blankAsNull) {
        String value = getValue(name);
        // Example: with blankAsNull a value of "  " gives null; without it, "  ".
        return blankAsNull && value != null && value.trim().length() == 0 ? null : value;
    }

    /**
     * The value of the name, or defValue when it has none, with its <code>${name}</code>
     * references filled; params are {name, value} pairs, which come first.
     */
    public static String getValue(String name, String defValue, String[]... params) {
        Map<String, String> given = new HashMap<String, String>();
        if (params != null) {
            for (String[] pair : params) {
                // Each pair needs at least two entries; a later pair with the same name wins.
                given.put(pair[0], pair[1]);
            }
        }
        String value = raw(name);
        // The default is filled too. Example: the value "${server}/games/${id}" with the pair
        // {"id","42"} takes id from the pair and server from the params, the values or the system
        // properties, in that order.
        return resolve(value == null ? defValue : value, given, 0);
    }

    /** The tabs of the group in config order, or null for a group the config doesn't have. */
    public static synchronized ArrayList<Tab> getTabs(String group) {
        ArrayList<Tab> tabs = sTabs.get(group);
        return tabs == null ? null : new ArrayList<Tab>(tabs);
    }

    /** The page, its class filled like a value (it may name the variant: ${GamesPage.${isUsingShaw}}). */
    public static synchronized Page getPage(String name) {
        Page page = sPages.get(name);
        // Resolved with no pairs. Example: the class "${GamesPage.${isUsingShaw}}" with
        // isUsingShaw "true" becomes "${GamesPage.true}", then that value's text.
        return page == null ? null : new Page(name, resolve(page.getClassName(), new HashMap<String, String>(), 0));
    }

    private static synchronized String raw(String name) {
        if (sParams.containsKey(name)) {
            // containsKey, not a null check, so a param put as null still wins and gives null.
            return sParams.get(name);
        }
        return sValues.get(name);
    }

    private static String resolve(String value, Map<String, String> given, int depth) {
        // Past the depth limit the text comes back unfilled: a value "${a}" for a itself recurses
        // until depth 11 and then stays "${a}".
        if (value == null || depth > MAX_DEPTH || value.indexOf("${") < 0) {
            return value;
        }
        Matcher matcher = PLACEHOLDER.matcher(value);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            String replacement;
            // A given pair wins even with a null value, and that leaves the reference as written.
            if (given.containsKey(name)) {
                replacement = given.get(name);
            } else {
                replacement = raw(name);
                if (replacement == null) {
                    replacement = System.getProperty(name);
                }
            }
            // A name found nowhere keeps its original "${name}" text; a value that is found is
            // filled in turn, one level deeper.
            replacement = replacement == null ? matcher.group() : resolve(replacement, given, depth + 1);
            // quoteReplacement keeps $ and \ in values literal instead of reading them as group
            // references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        // an inner reference filled may complete an outer one: ${a.${b}}
        String filled = result.toString();
        // Repeats until a pass changes nothing: "${a.${b}}" with b "1" becomes "${a.1}" after the
        // first pass, then the value of a.1 on the next.
        return filled.equals(value) ? filled : resolve(filled, given, depth + 1);
    }
}
