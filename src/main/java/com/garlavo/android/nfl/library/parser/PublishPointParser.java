/*
 * Requests a publish point for a PublishPointQueryRequest and returns the text of the root's path
 * child, or null when that child is absent. It differs from PPTParser in three ways: there is no
 * stream context, a token is always generated and its parameter always sent, and the parameter set
 * includes st, dur, app and feeds. The class is marked deprecated.
 */
package com.garlavo.android.nfl.library.parser;

import com.garlavo.android.nfl.library.bean.PublishPointQueryRequest;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DOMUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Deprecated
public class PublishPointParser {

    private PublishPointParser() {
    }

    public static String getPublishPoint(String url, String num1, PublishPointQueryRequest pptQueryRequest) throws ConnectionException, ParserException, NotFoundException {
        String result = null;
        String xml = getPublishPointData(url, num1, pptQueryRequest);
        Document document = DOMParser.parseFromXml(xml);
        Element root = document.getDocumentElement();
        // A missing path child leaves the result null.
        Node pathNode = DOMUtil.getChildNode(root, null, "path");
        if (pathNode != null) {
            result = DOMUtil.getTextValue(pathNode);
        }
        return result;
    }

    private static String getPublishPointData(String url, String num1, PublishPointQueryRequest pptQueryRequest) throws ConnectionException, ParserException, NotFoundException {
        HttpDataTask task = HttpDataTask.obtain(url);
        // The cache is bypassed, so every call makes a fresh request with a freshly timed token.
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        task.parameters = getPublishPointParams(num1, pptQueryRequest);
        String content = HttpDataService.getRemoteData(task);
        return content;
    }

    private static ArrayList<NameValuePair> getPublishPointParams(String num1, PublishPointQueryRequest pptQueryRequest) {
        final String type = pptQueryRequest.getType();
        final String id = pptQueryRequest.getId();
        // The token is always generated here. Because its ignoreNull is false, the token key is
        // sent even when generation failed and produced null.
        String token = generateToken(num1, type, id);
        ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
        // type and id are always sent, even when null, and type comes before id. The remaining
        // optional values are skipped when null.
        appendParam(result, "type", type, false);
        appendParam(result, "id", id, false);
        appendParam(result, "st", pptQueryRequest.getSt(), true);
        appendParam(result, "dur", pptQueryRequest.getDur(), true);
        appendParam(result, "gt", pptQueryRequest.getGt(), true);
        appendParam(result, "event", pptQueryRequest.getEvent(), true);
        appendParam(result, "bitrate", pptQueryRequest.getBitrate(), true);
        appendParam(result, "token", token, false);
        appendParam(result, "app", pptQueryRequest.getApp(), true);
        appendParam(result, "gdate", pptQueryRequest.getGdate(), true);
        // The parameter here is named feeds, taken from getFeeds.
        appendParam(result, "feeds", pptQueryRequest.getFeeds(), true);
        return result;
    }

    private static void appendParam(ArrayList<NameValuePair> list, String key, String value, boolean ignoreNull) {
        // With ignoreNull false, the pair is added even when its value is null.
        if (!ignoreNull || value != null) {
            list.add(new BasicNameValuePair(key, value));
        }
    }

    // token = time + "." + md5(secret + num1 + "." + time + "." + type + "." + id)
    private static String generateToken(String num1, String type, String id) {
        // One timestamp is used both inside the hashed text and as the prefix. With num1 "7", time
        // 1000, type "g" and id "42", the constant prefix plus "7.1000.g.42" is hashed, giving
        // "1000." followed by 32 hex digits.
        long time = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append("YOUR_TOKEN_SECRET");
        sb.append(num1);
        sb.append('.');
        sb.append(time);
        sb.append('.');
        sb.append(type);
        sb.append('.');
        sb.append(id);
        String str = sb.toString();
        // The builder is cleared and reused so the output holds the time, a dot, and then the hex
        // digest.
        sb.setLength(0);
        sb.append(time);
        sb.append('.');
        try {
            appendHashString(sb, str);
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 or UTF-8 is unavailable.
        return null;
    }

    private static void appendHashString(StringBuilder sb, String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Hashes the UTF-8 bytes and appends the 16-byte digest as 32 lowercase hex characters.
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.reset();
        md.update(str.getBytes("UTF-8"));
        byte[] digest = md.digest();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xFF maps a negative byte to 0–255, and a single hex digit gets a
            // leading zero, so byte 5 becomes "05" and byte -16 becomes "f0".
            if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(0xFF & digest[i]));
        }
    }
}
