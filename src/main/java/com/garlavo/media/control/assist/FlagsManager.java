/*
 * Allocates bit flags one at a time, optionally under a name, and compiles parsed tag expressions
 * into mask and expected pairs that FlagsPair tests against a current flags word. FlagsPair reads
 * names through get, so names must be registered with next(name) before a pair is built. Names
 * that are not registered resolve to 0 and drop out of the mask.
 */
package com.garlavo.media.control.assist;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one-bit flags in turn and maps names to them, so that the tag expressions of views
 * compile to bit masks.
 */
public class FlagsManager
{
    private final Map<String, Integer> mNames = new HashMap<String, Integer>();

    private int mCount;

    public int next()
    {
        if (mCount >= Integer.SIZE)
        {
            throw new IllegalStateException("No flag left.");
        }
        // Flags run 1, 2, 4 and so on; the 32nd call returns 1 << 31, the sign bit, and the 33rd
        // throws.
        return 1 << mCount++;
    }

    public int next(String name)
    {
        final int flag = next();
        mNames.put(name, flag);
        return flag;
    }

    /**
     * 0 for an unknown name.
     */
    public int get(String name)
    {
        final Integer flag = mNames.get(name);
        return flag != null ? flag : 0;
    }

    /**
     * A tag expression compiled to (mask, expected) pairs, one for each alternative: the flags
     * match when, for any pair, the masked flags equal the expected bits.
     */
    public static class FlagsPair
    {
        private final int[] mMasks;

        private final int[] mExpected;

        private int mAllMasks;

        public FlagsPair(FlagsManager manager, TagsParser.TagsValue value)
        {
            final int count = value.terms.size();
            mMasks = new int[count];
            mExpected = new int[count];
            for (int i = 0; i < count; i++)
            {
                for (String name : value.terms.get(i))
                {
                    final boolean negated = name.startsWith("!");
                    // Example: for "a&!b" with a=1 and b=2 the mask is 3 and expected is 1, so
                    // flags 1 or 5 match but 3 does not.
                    final int flag = manager.get(negated ? name.substring(1) : name);
                    mMasks[i] |= flag;
                    if (!negated)
                    {
                        mExpected[i] |= flag;
                    }
                }
                mAllMasks |= mMasks[i];
            }
        }

        /**
         * Whether any flag this expression reads is among the changed ones.
         */
        public boolean changed(int changedMask)
        {
            return (changedMask & mAllMasks) != 0;
        }

        public boolean matches(int flags)
        {
            for (int i = 0; i < mMasks.length; i++)
            {
                // An alternative whose names are all unknown has mask 0 and expected 0, and so
                // matches any flags.
                if ((flags & mMasks[i]) == mExpected[i])
                {
                    return true;
                }
            }
            return false;
        }
    }
}
