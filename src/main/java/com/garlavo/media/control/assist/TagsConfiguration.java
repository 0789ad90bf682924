/*
 * Parses a tags XML resource into a label and a map from view id to tag text, with an optional
 * static cache keyed by resource id. getTags hands out a copy, so the stored map is never changed
 * through it.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import org.xmlpull.v1.XmlPullParser;

/**
 * Built-in tags of a controller, read from an XML resource:
 * {@code <tags label="..."><tag id="@id/..." value="..."/>...</tags>}. The label selects the part
 * of a view's own tag that holds its tags (TagsParser.getViewTag).
 */
public class TagsConfiguration
{
    public static final int CACHE_MODE_NONE = 1;

    public static final int CACHE_MODE_CACHED = 2;

    /**
     * Every read and write of this map is done while holding its lock.
     */
    private static final SparseArray<TagsConfiguration> sCache = new SparseArray<TagsConfiguration>();

    private String mViewTagsLabel;

    private final SparseArray<String> mTags = new SparseArray<String>();

    /**
     * Null when the resource can't be read. Cache mode 2 keeps the configuration for later loads.
     */
    public static TagsConfiguration load(Context context, int xmlResId, int cacheMode)
    {
        TagsConfiguration config;
        // The lock covers only the lookup, so two threads may both parse the same resource; the
        // later put replaces the earlier entry.
        synchronized (sCache)
        {
            config = sCache.get(xmlResId);
        }
        // A cached entry is returned whatever cacheMode is passed now.
        if (config != null)
        {
            return config;
        }
        config = new TagsConfiguration();
        XmlResourceParser parser = null;
        try
        {
            parser = context.getResources().getXml(xmlResId);
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT)
            {
                if (event != XmlPullParser.START_TAG)
                {
                    continue;
                }
                if ("tags".equals(parser.getName()))
                {
                    // A later tags element replaces the label. A missing label leaves null, which
                    // getViewTag treats as no prefix.
                    config.mViewTagsLabel = parser.getAttributeValue(null, "label");
                }
                else if ("tag".equals(parser.getName()))
                {
                    // A tag without a resource id is skipped; a repeated id keeps the last value.
                    final int id = parser.getAttributeResourceValue(null, "id", 0);
                    if (id != 0)
                    {
                        config.mTags.put(id, parser.getAttributeValue(null, "value"));
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any read or parse error discards the partial configuration, and finally still closes
            // the parser.
            return null;
        }
        finally
        {
            if (parser != null)
            {
                parser.close();
            }
        }
        // Only mode 2 caches; mode 1 or any other value builds a fresh configuration on each call.
        if (cacheMode == CACHE_MODE_CACHED)
        {
            synchronized (sCache)
            {
                sCache.put(xmlResId, config);
            }
        }
        return config;
    }

    public String getViewTagsLabel()
    {
        return mViewTagsLabel;
    }

    /**
     * The built-in tags by view id. The caller may add to them.
     */
    public SparseArray<String> getTags()
    {
        // A fresh copy is returned so that callers' additions never reach the stored or cached
        // map.
        final SparseArray<String> tags = new SparseArray<String>();
        for (int i = 0; i < mTags.size(); i++)
        {
            tags.put(mTags.keyAt(i), mTags.valueAt(i));
        }
        return tags;
    }
}
