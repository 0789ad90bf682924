/*
 * Returns 1, 2, 3 and so on from an atomic counter, so concurrent calls get distinct ids.
 */
package com.garlavo.media.control.assist;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids, unique within the generator, from 1 up; safe across threads.
 */
public class IDGenerator
{
    private final AtomicInteger mLast = new AtomicInteger();

    public int next()
    {
        return mLast.incrementAndGet();
    }
}
