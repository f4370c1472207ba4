// Stand-in for Minecraft 1.20.1's Player: a LivingEntity with the player's short dimension-change delay.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public Player(Level level) { super(level); }

    @Override
    public int getDimensionChangingDelay() { return 10; }
}
