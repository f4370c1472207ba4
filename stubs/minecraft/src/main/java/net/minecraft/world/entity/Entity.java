// Stand-in for Minecraft 1.20.1's Entity: level, removal marker, position and rotation, and the portal cooldown.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Vanilla Entity is abstract and its constructor also takes an EntityType; this stub is concrete
 * and takes only the level.
 */
public class Entity {
    private Level level;
    @Nullable private RemovalReason removalReason;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private int portalCooldown;

    public Entity(Level level) { this.level = level; }

    public Level level() { return level; }

    protected void setLevel(Level level) { this.level = level; }

    public void tick() {
        if (portalCooldown > 0) portalCooldown--;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public boolean isRemoved() { return removalReason != null; }

    @Nullable

    public final Vec3 position() { return position; }

    public final double getX() { return position.x; }

    public final double getY() { return position.y; }

    public final double getZ() { return position.z; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        position = new Vec3(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public int getDimensionChangingDelay() { return 300; }

    public void setPortalCooldown() { portalCooldown = getDimensionChangingDelay(); }

    public void setPortalCooldown(int portalCooldown) { this.portalCooldown = portalCooldown; }

    public int getPortalCooldown() { return portalCooldown; }

    public boolean isOnPortalCooldown() { return portalCooldown > 0; }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
