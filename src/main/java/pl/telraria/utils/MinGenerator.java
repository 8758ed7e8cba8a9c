/*
 * Returns random ints from 1 to 14 using one shared Random seeded with the start time.
 */
package pl.telraria.utils;

import java.util.Random;

public class MinGenerator {

    static final Random random = new Random(System.currentTimeMillis());


    private MinGenerator() {
    }


    synchronized public static int gen() {
        // nextInt(14) gives 0 to 13, and adding 1 shifts the range to 1 to 14.
        return random.nextInt(14) + 1;

    }
}
