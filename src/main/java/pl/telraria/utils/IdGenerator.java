/*
 * Hands out random positive long ids from one Random seeded with the start time.
 */
package pl.telraria.utils;

import java.util.Random;

/**
 * Internal helper generating random ids
 */
public class IdGenerator {

    static final Random random = new Random(System.currentTimeMillis());


    private IdGenerator() {
    }


    /**
     * Retries until nextLong() yields at least 1, so zero and negative ids never come out;
     * synchronized guards the shared Random.
     */
    synchronized public static long gen() {
        long id;
        do {
            id = random.nextLong();
        } while (id < 1);
        return id;
    }
}
