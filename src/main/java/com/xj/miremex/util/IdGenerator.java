package com.xj.miremex.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids of new model elements: increasing from the time the program started, so they do not meet
 * the ids of elements made in earlier runs.
 */
public final class IdGenerator {

    private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

    private IdGenerator() {
    }

    public static long getId() {
        return lastId.incrementAndGet();
    }
}
