/*
 * Lets listeners of the travel-to-dimension event veto a server player's move into another level;
 * moves within one level, by a removed player, or with no listeners are allowed without asking
 * them.
 */
package net.lannetra.coolcatcore.internal.event;

import net.lannetra.coolcatcore.api.event.v2.common.PlayerEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class DimensionTravelHooks {
    private DimensionTravelHooks() {
    }

    public static boolean mayTravel(ServerPlayer player, ServerLevel destination) {
        if (player.isRemoved() || destination == player.level() || !PlayerEvents.TRAVEL_TO_DIMENSION.hasListeners()) {
            return true;
        }
        if (!PlayerEvents.TRAVEL_TO_DIMENSION.invoker()
                .onTravelToDimension(player, player.level().dimension(), destination.dimension())
                .isInterrupt()) {
            return true;
        }
        // A veto also starts the player's portal cooldown.
        player.setPortalCooldown();
        return false;
    }
}
