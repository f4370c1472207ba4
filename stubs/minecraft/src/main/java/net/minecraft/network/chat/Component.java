// Stand-in for Minecraft 1.20.1's Component: a chat text, only the empty one.
package net.minecraft.network.chat;

public interface Component {
    static Component empty() { return new Component() {}; }
}
