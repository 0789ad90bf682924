/*
 * Splits a view's tag string into entries and hands each one to a Callback. Expression keys go
 * through TagsValue.parse and arrive as TagsValue, while all other keys arrive as trimmed text.
 * Malformed entries are reported through onParseFailed and skipped, so one bad entry does not stop
 * the rest. getViewTag picks the tag string out of a view and strips a label prefix, and
 * FlagsManager.FlagsPair later compiles each TagsValue into bit masks.
 */
package com.garlavo.media.control.assist;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the tags that bind a view to its controller: entries "key=value" separated by ';'. The
 * keys visible, checked and enabled take a flag expression (alternatives separated by '|', each
 * a list of flag names joined by '&', a name negated by a leading '!'), for example
 * "visible=playback&!live|completed". Any other key, such as onclick or text, takes its value as
 * it is.
 */
public class TagsParser
{
    private static final List<String> EXPRESSION_KEYS = Arrays.asList("visible", "checked", "enabled");

    /**
     * Null or empty tags do nothing.
     */
    public static void parse(View view, String tags, Callback callback)
    {
        if (tags == null)
        {
            return;
        }
        for (String entry : tags.split(";"))
        {
            // Blank entries, such as the one after a trailing ';', are skipped without a report.
            if (entry.trim().length() == 0)
            {
                continue;
            }
            final int index = entry.indexOf('=');
            // No '=', or a key that would be empty because '=' comes first, fails with type
            // "entry". Only the first '=' splits, so a value may hold more.
            if (index <= 0)
            {
                callback.onParseFailed("entry", entry, tags);
                continue;
            }
            final String key = entry.substring(0, index).trim();
            final String value = entry.substring(index + 1).trim();
            // Keys are matched after trimming and with case counting.
            if (EXPRESSION_KEYS.contains(key))
            {
                final TagsValue expression = TagsValue.parse(value);
                if (expression == null)
                {
                    callback.onParseFailed(key, value, tags);
                }
                else
                {
                    callback.onDetected(view, key, expression);
                }
            }
            else
            {
                callback.onDetected(view, key, value);
            }
        }
    }

    /**
     * The view's own tags: its tag text, after "label:" when a label is given (null when the tag
     * does not start with it).
     */
    public static String getViewTag(View view, String label)
    {
        final Object tag = view.getTag();
        if (!(tag instanceof String))
        {
            return null;
        }
        final String text = (String) tag;
        if (label == null || label.length() == 0)
        {
            return text;
        }
        // Example: label main with tag "main:visible=live" gives "visible=live", while a tag
        // "other:x=y" gives null.
        return text.startsWith(label + ":") ? text.substring(label.length() + 1) : null;
    }

    public interface Callback
    {
        void onDetected(View view, String key, String value);

        void onDetected(View view, String key, TagsValue value);

        void onParseFailed(String type, String value, String tag);
    }

    /**
     * A parsed flag expression: alternatives, each a list of names that may start with '!'.
     */
    public static class TagsValue
    {
        /**
         * The outer list holds the alternatives split on '|', each inner list the names split on
         * '&'.
         */
        public final List<List<String>> terms = new ArrayList<List<String>>();

        /**
         * Null when a name is empty or holds other than letters, digits and '_'.
         */
        static TagsValue parse(String text)
        {
            final TagsValue value = new TagsValue();
            // The -1 limit keeps empty pieces, so "a|" or "a&&b" yields an empty name and fails
            // instead of being dropped.
            for (String alternative : text.split("\\|", -1))
            {
                final List<String> names = new ArrayList<String>();
                for (String name : alternative.split("&", -1))
                {
                    name = name.trim();
                    // Example: " ! live " trims to "! live", whose bare name "live" is stored as
                    // "!live".
                    final String bare = name.startsWith("!") ? name.substring(1).trim() : name;
                    // \w+ allows letters, digits and '_'; "!!a" fails because its bare part still
                    // starts with '!'.
                    if (!bare.matches("\\w+"))
                    {
                        return null;
                    }
                    names.add(name.startsWith("!") ? "!" + bare : bare);
                }
                value.terms.add(names);
            }
            return value;
        }
    }
}
