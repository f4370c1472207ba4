/*
 * Holds the player event hooks. TRAVEL_TO_DIMENSION's invoker asks its listeners in registration
 * order through EventResult.first, so the first interrupt wins and the listeners after it are not
 * called.
 */
package net.lannetra.coolcatcore.api.event.v2.common;

import net.lannetra.coolcatcore.api.event.v2.Event;
import net.lannetra.coolcatcore.api.event.v2.EventResult;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Events about players. */
public final class PlayerEvents {
    /** Before a player moves to another level; an interrupt cancels the trip. */
    public static final Event<TravelToDimension> TRAVEL_TO_DIMENSION = new Event<>(listeners -> (player, from, to) ->
            EventResult.first(listeners, listener -> listener.onTravelToDimension(player, from, to)));

    /**
     * Only static members, so it is never instantiated.
     */
    private PlayerEvents() {
    }

    @FunctionalInterface
    public interface TravelToDimension {
        /**
         * from and to are the level keys before and after the trip.
         */
        EventResult onTravelToDimension(ServerPlayer player, ResourceKey<Level> from, ResourceKey<Level> to);
    }
}
