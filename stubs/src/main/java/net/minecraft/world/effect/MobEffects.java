// Stand-in for Minecraft 1.21.1's MobEffects: the effects the mod applies.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = new Holder.Reference<>(null, new MobEffect());
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = new Holder.Reference<>(null, new MobEffect());
}
