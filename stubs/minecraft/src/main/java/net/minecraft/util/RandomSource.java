// Stand-in for Minecraft 1.20.1's RandomSource: a random source on java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return new Plain(); }

    final class Plain extends Random implements RandomSource {}
}
