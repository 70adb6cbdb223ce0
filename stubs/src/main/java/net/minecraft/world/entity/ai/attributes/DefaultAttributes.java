// Stand-in for Minecraft 1.21.1's DefaultAttributes: each living entity type's attributes, vanilla and modded.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    /** Filled with the vanilla types here and by EntityAttributeCreationEvent for modded ones. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>(Map.of(
            EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build(),
            EntityType.ENDER_DRAGON, EnderDragon.createAttributes().build(),
            EntityType.PLAYER, Player.createAttributes().build()));

    /**
     * Only three vanilla types are listed, where the game lists every living type.
     */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) throw new IllegalStateException("Entity " + type + " has no attributes");
        return supplier;
    }
}
