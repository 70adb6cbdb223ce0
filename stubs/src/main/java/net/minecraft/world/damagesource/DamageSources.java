// Stand-in for Minecraft 1.21.1's DamageSources: the damage sources the mod deals.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    public DamageSource magic() {
        return new DamageSource("magic");
    }

    /**
     * Both entities are ignored, unlike the game.
     */
    public DamageSource indirectMagic(Entity source, Entity indirect) {
        return new DamageSource("indirectMagic");
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob");
    }
}
