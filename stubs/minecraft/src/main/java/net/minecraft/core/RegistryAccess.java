// Stand-in for Minecraft 1.20.1's RegistryAccess: an opaque handle a level hands out, with an EMPTY instance.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {
        @Override
        public String toString() { return "RegistryAccess.EMPTY"; }
    };
}
