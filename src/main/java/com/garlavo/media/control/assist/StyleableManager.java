/*
 * Looks up a styleable and its attribute indices by reflection on the generated
 * com.garlavo.media.R.styleable class. It follows Android's naming, where an attribute's index
 * field is the styleable name, an underscore and the attribute name. StyleableCreator builds the
 * manager once and then returns the same one.
 */
package com.garlavo.media.control.assist;

import java.lang.reflect.Field;

/**
 * A styleable of the library found by name in com.garlavo.media.R: its attribute array and the
 * index of each attribute.
 */
public class StyleableManager
{
    public final int[] array;

    private final String mName;

    private StyleableManager(String name, int[] array)
    {
        mName = name;
        this.array = array;
    }

    /**
     * -1 when the styleable has no such attribute.
     */
    public int getAttributeIndex(String attr)
    {
        try
        {
            // Example: styleable Foo with attribute bar reads the field Foo_bar; any reflection
            // failure gives -1.
            return com.garlavo.media.R.styleable.class.getField(mName + "_" + attr).getInt(null);
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    public static abstract class StyleableCreator
    {
        private StyleableManager mManager;

        protected abstract String styleable();

        /**
         * Null when the styleable does not exist.
         */
        public StyleableManager create(android.content.Context context)
        {
            if (mManager == null)
            {
                final String name = styleable();
                try
                {
                    final Field field = com.garlavo.media.R.styleable.class.getField(name);
                    mManager = new StyleableManager(name, (int[]) field.get(null));
                }
                catch (Exception e)
                {
                    // A failure is not stored, so each later create tries the lookup again.
                    return null;
                }
            }
            return mManager;
        }
    }
}
