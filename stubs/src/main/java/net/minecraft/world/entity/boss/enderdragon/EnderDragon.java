// Stand-in for Minecraft 1.21.1's EnderDragon: its 200-tick death, only what the mod reads.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    public int dragonDeathTime;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 200.0);
    }

    /** The dragon's death lasts 200 ticks instead of 20. */
    @Override
    protected void tickDeath() {
        // Drops no experience and shows no particles, unlike the game.
        if (++dragonDeathTime >= 200) discard();
    }
}
