/*
 * Static helpers for the media core: lenient parsing of numbers and booleans, string conversion,
 * monotonic clock readings, time formatting, key-value parsing, HLS URL detection, CPU feature
 * detection and hex encoding. getCPUType reads /proc/cpuinfo through getCPUInfo and scans its
 * Features line with findSubString. splitKeyValues produces the list that findKeyValue searches.
 */
package com.garlavo.media.core;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Util {
    static public long String2long(String str) {
        long l = 0;
        try {
            // Unparsable input, including null, is logged and yields 0, so a result of 0 cannot
            // tell "0" from bad input.
            l = Long.parseLong(str);
        } catch (NumberFormatException e) {
            NLog.exception(e);
            e.printStackTrace();
        }
        return l;
    }

    static public int String2int(String str) {
        int l = 0;
        try {
            l = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            NLog.exception(e);
            e.printStackTrace();
        }
        return l;
    }

    static public boolean String2bool(String str) {
        // True only for "1" or "true" in any case; anything else is false, and a null string
        // throws.
        return (str.compareToIgnoreCase("1") == 0) || (str.compareToIgnoreCase("true") == 0);
    }

    public static String byteArray2String(byte[] data, int length) {
        String string = "";
        try {
            // ISO-8859-1 maps each byte to exactly one char, so the result has length chars and
            // byte values 0 to 255 survive.
            string = new String(data, 0, length, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
        }
        return string;
    }

    public static String charArray2String(char[] data, int length) {
        return new String(data, 0, length);
    }

    static public long currentMicroseconds() {
        // nanoTime has no fixed origin, so these values are only meaningful as differences.
        long currenttime = System.nanoTime() / 1000;
        return currenttime;
    }

    static public long currentMilliseconds() {
        long currenttime = System.nanoTime() / 1000000;
        return currenttime;
    }

    static public String TicksToString(long microseconds) {
        String strTime;

        // values above 946080000 seconds are treated as an absolute UTC time
        if ((microseconds / 1000) > 946080000)
        {
            // Below the threshold, e.g. 3723000 becomes 3723000/1000 = 3723 and is shown as
            // 1:02:03; hours do not wrap at 24.
            Date dt = new Date(microseconds);
            SimpleDateFormat ft1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            strTime = ft1.format(dt);
        } else
            strTime = String.format(Locale.getDefault(), "%d:%02d:%02d",
                    (microseconds / 1000 / 3600),
                    (microseconds / 1000 / 60) % 60,
                    (microseconds / 1000) % 60);
        return strTime;
    }

    static ArrayList<DataType.KeyValue> splitKeyValues(final String s, final String separator, final String kvSeparator) {
        ArrayList<DataType.KeyValue> ret = new ArrayList<DataType.KeyValue>();
        if (s != null && s.length() > 0) {
            // separator is a regular expression for String.split, so characters such as "|" or "."
            // need escaping.
            final String[] kvs = s.split(separator);
            if (kvs != null && kvs.length > 0) {
                for (String kv : kvs) {
                    int pos = kv.indexOf(kvSeparator);
                    // Entries with no kvSeparator, or with an empty key (pos 0), are skipped. The
                    // value starts one character after the separator, e.g. "a=1&b=x=y" with "&"
                    // and "=" gives (a,1) and (b,x=y).
                    if (pos > 0) {
                        String k = kv.substring(0, pos);
                        String v = kv.substring(pos + 1);
                        ret.add(new DataType.KeyValue(k, v));
                    }
                }
            }
        }
        return ret;
    }

    static String findKeyValue(ArrayList<DataType.KeyValue> kvs, String key) {
        String value = "";
        for (DataType.KeyValue kv : kvs) {
            // Case-insensitive; the first match wins, and no match returns "", the same as an
            // empty value.
            if (key.compareToIgnoreCase(kv.key) == 0) {
                value = kv.value;
                break;
            }
        }
        return value;
    }

    static boolean isHLSDataSource(String url) {
        String tmpUrl = url.toLowerCase();
        return (tmpUrl.contains("http://") || tmpUrl.contains("https://")) && tmpUrl.contains(".m3u8");
    }

    static String getCPUInfo() {

        String result = "";
        try {
            String path = "/proc/cpuinfo";
            FileReader fr = new FileReader(path);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            while (true) {
                String line = localBufferedReader.readLine();
                if (line == null)
                    break;
                // On a read error, the text gathered so far, possibly empty, is returned.
                result = result + line + "\n";
            }
            localBufferedReader.close();
        } catch (Exception e) {
            NLog.exception(e);
            e.printStackTrace();
        }
        return result;
    }

    static DataType.CPUType getCPUType() {
        DataType.CPUType type = DataType.CPUType.Unknown;
        String cpuinfo = getCPUInfo();
        String features = findSubString(cpuinfo, "Features", "\n");
        // The most capable feature is checked first because "vfp" is also a substring of "vfpv3".
        // The extracted text begins with "Features", so a match can never be at index 0.
        if (features.indexOf("neon") > 0)
            type = DataType.CPUType.NEON;
        else if (features.indexOf("vfpv3") > 0)
            type = DataType.CPUType.VFPV3;
        else if (features.indexOf("vfp") > 0)
            type = DataType.CPUType.VFP;
        return type;
    }

    static String findSubString(final String text, final String startSubText, final String endSubText) {
        String result = "";
        int startPos = text.indexOf(startSubText);
        if (startPos >= 0) {
            // The result includes startSubText but not endSubText; if no end is found, it runs to
            // the end of the text.
            int endPos = text.indexOf(endSubText, startPos);
            if (endPos > 0)
                result = text.substring(startPos, endPos);
            else
                result = text.substring(startPos);
        }
        return result;
    }

    public static byte[] fromHexString(String s) {

        // Two characters per byte, so an odd trailing character is ignored; e.g. "0aFF" gives
        // {0x0A, (byte)0xFF}.
        int length = s.length() / 2;
        byte[] bytes = new byte[length];
        int i;
        for (i = 0; i < length; i++) {

            char chart = s.charAt(i * 2);
            int j = Character.digit(chart, 16);
            j = j << 4;
            chart = s.charAt(i * 2 + 1);
            j |= Character.digit(chart, 16);
            bytes[i] = (byte) j;
        }
        return bytes;
    }

    /**
     * Converts bytes to a HEX string.
     */
    public static String toHexString(byte[] fieldData) {

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < fieldData.length; i++) {

            // Masking turns a negative byte into 0..255, so Integer.toHexString gives no
            // sign-extended digits. Values up to 0x0F get a leading 0, e.g. 10 gives "0a" and -1
            // gives "ff", always lowercase.
            int val = fieldData[i] & 0xff;

            if (val <= 0x0F) {
                sb.append("0");
            }

            sb.append(Integer.toHexString(val));
        }

        return sb.toString();
    }
}
