// Stand-in for Minecraft 1.20.1's Util: the millisecond clock, from a replaceable nanosecond source.
package net.minecraft;

import java.util.function.LongSupplier;

public class Util {
    public static LongSupplier timeSource = System::nanoTime;

    public static long getMillis() { return timeSource.getAsLong() / 1_000_000L; }
}
