/*
 * Loads a configuration that may span several levels of XML. A root olist can redirect to another
 * URL for a given did. Otherwise the root is filled into the caller's AdvanceConfig by reflection,
 * and its plain-text child elements are copied into the config's params map. Child elements whose
 * tag names the subclass returns from getSpecialElements are collected separately, keyed by tag,
 * and handed to the subclass's merge hook. Subclasses use the mergeSpecial helpers to fold chosen
 * groups into params.
 */
package com.garlavo.android.nfl.library.parser;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.parser.reflect.XMLAutoFill;
import com.garlavo.common.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 解析器，支持解析多级配置
 *
 */
public class AdvanceConfigParser {

    private AdvanceConfigParser() {
    }

    /**
     * Fills the advanceConfig instance it is given and returns it. The recursive call passes a
     * null did, so only one olist redirect is ever followed.
     */
    public static <T extends AdvanceConfig> T parse(String url, String did, T advanceConfig)
            throws ConnectionException, NotFoundException, ParserException {
        Document document = DOMParser.parseFromUrl(url);
        Element element = document.getDocumentElement();
        String olistUrl = parseOlistUrl(element, did);
        if (olistUrl != null) {
            advanceConfig = parse(olistUrl, null, advanceConfig);
        } else {
            XMLAutoFill.fill(advanceConfig, element);
            // Ordinary children go straight into getParams(), and special ones come back in the
            // returned map. The base merge does nothing, so special values are dropped unless a
            // subclass overrides merge.
            HashMap<String, HashMap<String, String>> specialValues =
                    parseParams(element, advanceConfig.getParams(), getSpecialElements(advanceConfig));
            advanceConfig.merge(advanceConfig.getParams(), specialValues);
        }
        return advanceConfig;
    }

    /**
     * Returns null for a null or empty array, which lets parseParams skip special handling
     * entirely.
     */
    private static HashSet<String> getSpecialElements(AdvanceConfig result) {
        String[] ss = result.getSpecialElements();
        if (ss == null || ss.length == 0) {
            return null;
        } else {
            HashSet<String> tmp = new HashSet<String>(ss.length);
            for (String s : ss) {
                tmp.add(s);
            }
            return tmp;
        }
    }

    /**
     * Walks only the direct children of element and returns null when no special child was seen.
     * For example, with ignoreNodes {"ios"} and children <a>1</a><ios><a>2</a></ios>, params gets
     * a=1 and the result maps "ios" to {a=2}.
     */
    private static HashMap<String, HashMap<String, String>> parseParams(Element element,
            HashMap<String, String> params, HashSet<String> ignoreNodes) throws ConnectionException, ParserException,
            NotFoundException {
        HashMap<String, HashMap<String, String>> ret = null;
        // With no params map and no special names there is nothing to collect, so the method
        // returns null.
        if (params != null || (ignoreNodes != null && !ignoreNodes.isEmpty())) {
            NodeList list = element.getChildNodes();
            for (int i = 0, ni = list.getLength(), j; i < ni; i++) {
                Node node = list.item(i);
                if (node instanceof Element) {
                    Element child = (Element) node;
                    String tagName = node.getNodeName();
                    if (ignoreNodes != null && ignoreNodes.contains(tagName)) {
                        // The map is created lazily, so callers get null rather than an empty map
                        // when no special element is present.
                        if (ret == null) {
                            ret = new HashMap<String, HashMap<String, String>>();
                        }
                        // Repeated special tags with the same name share one inner map, and a
                        // later value overwrites an earlier one with the same key.
                        HashMap<String, String> specialParams = ret.get(tagName);
                        if (specialParams == null) {
                            specialParams = new HashMap<String, String>();
                            ret.put(tagName, specialParams);
                        }
                        // The recursion passes null ignoreNodes, so the special element's direct
                        // text children are flattened into its group. Any grandchildren that hold
                        // further elements are skipped.
                        parseParams(child, specialParams, null);
                    } else {
                        // A null params map at the top level means only special elements are
                        // wanted, so ordinary children are ignored.
                        if (params == null) {
                            continue;
                        }
                        String textValue = null;
                        NodeList childNodes = child.getChildNodes();
                        int len = childNodes.getLength();
                        // An empty element such as <x/> has no child nodes, so its tag is stored
                        // with a null value.
                        if (len > 0) {
                            boolean hasElement = false;
                            for (j = 0; j < len; j++) {
                                if (childNodes.item(j) instanceof Element) {
                                    hasElement = true;
                                    break;
                                }
                            }
                            // 含子元素的节点不作为参数
                            if (hasElement) {
                                continue;
                            }
                            // Only the first child node's value is used. Whitespace-only text
                            // becomes null, but non-blank text is stored untrimmed.
                            textValue = childNodes.item(0).getNodeValue();
                            if (textValue != null && textValue.trim().length() == 0) {
                                textValue = null;
                            }
                        }
                        // If a tag is repeated, the later element overwrites the earlier value.
                        params.put(tagName, textValue);
                    }
                }
            }
        }
        return ret;
    }

    // 返回相应did的配置URL
    public static String parseOlistUrl(Element element, String did) {
        // A blank did disables redirect lookup, and this is what ends the recursion in both parse
        // methods.
        if (StringUtil.isBlankSpace(did)) {
            return null;
        }
        // getElementsByTagName searches all descendants, so the first olist anywhere under the
        // root is used, not only a direct child.
        NodeList list = element.getElementsByTagName("olist");
        if (list == null || list.getLength() == 0) {
            return null;
        }
        Node node = list.item(0);
        if (!(node instanceof Element)) {
            return null;
        }
        Element olist = (Element) node;
        list = olist.getElementsByTagName("did");
        if (list == null) {
            return null;
        }
        for (int i = 0, ni = list.getLength(); i < ni; i++) {
            node = list.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            node = node.getFirstChild();
            if (node == null) {
                continue;
            }
            String str = node.getNodeValue();
            // An entry matches when its first child's text is exactly "*" or equals did. The first
            // match in document order wins, so a "*" entry placed before a specific did takes
            // precedence.
            if (!"*".equals(str) && !did.equals(str)) {
                continue;
            }
            // The entry's own url attribute comes first, then the olist's. If both are blank the
            // method returns null without looking at later entries.
            str = ((Element) list.item(i)).getAttribute("url");
            if (StringUtil.isBlankSpace(str)) {
                str = olist.getAttribute("url");
                if (StringUtil.isBlankSpace(str)) {
                    return null;
                }
            }
            return str;
        }
        return null;
    }

    /**
     * Base type for configs read by parse; subclasses override getSpecialElements and merge.
     */
    public static class AdvanceConfig implements CommonParser.IXMLObject {
        /**
         * Excluded from the reflective fill; parseParams populates this map instead.
         */
        @AutoFill(ignore = true)
        HashMap<String, String> params = new HashMap<String, String>();

        /**
         * Copies every special group into params. HashMap iteration order is unspecified, so when
         * two groups share a key, which value ends up in params is not fixed.
         */
        protected final static void mergeSpecial(HashMap<String, String> params,
                HashMap<String, HashMap<String, String>> specialParams) {
            if (specialParams != null) {
                for (HashMap<String, String> value : specialParams.values()) {
                    if (value != null) {
                        params.putAll(value);
                    }
                }
            }
        }

        /**
         * Copies only the groups named in ids, in array order, so later ids override earlier ones.
         * For example, with ids {"a","b"} and both groups defining x, params ends with b's x.
         */
        protected final static void mergeSpecial(HashMap<String, String> params,
                HashMap<String, HashMap<String, String>> specialParams, String[] ids) {
            if (specialParams != null && ids != null && ids.length != 0) {
                for (String key : ids) {
                    HashMap<String, String> value = specialParams.get(key);
                    if (value != null) {
                        params.putAll(value);
                    }
                }
            }
        }

        /**
         * Returning null means the subclass has no special elements.
         */
        protected String[] getSpecialElements() {
            return null;
        }

        protected void merge(HashMap<String, String> params, HashMap<String, HashMap<String, String>> specialParams) {
            // 默认不处理，由子类实现
        }

        /**
         * Returns the live map, which parse writes into directly.
         */
        public final HashMap<String, String> getParams() {
            return params;
        }
    }
}
