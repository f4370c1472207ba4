// Stand-in for Minecraft 1.20.1's ServerPlayer: cross-level teleport and restoreFrom copying equipment on restoreAll.
package net.minecraft.server.level;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level) { super(level); }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) setLevel(level);
        moveTo(x, y, z, yRot, xRot);
    }

    public void restoreFrom(ServerPlayer oldPlayer, boolean restoreAll) {
        // Vanilla copies far more; this stub copies equipment, only on restoreAll.
        if (restoreAll) {
            for (EquipmentSlot slot : EquipmentSlot.values()) setItemSlot(slot, oldPlayer.getItemBySlot(slot));
        }
    }
}
