// Stand-in for Minecraft 1.21.1's Attributes: the attributes the mod and its entities read.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> ARMOR = register("armor", 0.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2.0);
    public static final Holder<Attribute> FOLLOW_RANGE = register("follow_range", 32.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", 0.0);
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7);

    /**
     * Unlike the game's ranged attributes, these keep no bounds, so values are never clamped.
     */
    private static Holder<Attribute> register(String name, double defaultValue) {
        return new Holder.Reference<>(null, new Attribute("attribute.name.generic." + name, defaultValue));
    }
}
