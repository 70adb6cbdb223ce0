// Stand-in for Minecraft 1.21.1's EntityType: a factory with the entity's size.
package net.minecraft.world.entity;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> ARMOR_STAND =
            EntityType.Builder.<ArmorStand>createNothing(MobCategory.MISC).sized(0.5F, 1.975F).build("armor_stand");
    public static final EntityType<EnderDragon> ENDER_DRAGON =
            EntityType.Builder.of(EnderDragon::new, MobCategory.MONSTER).sized(16.0F, 8.0F).build("ender_dragon");
    public static final EntityType<Player> PLAYER =
            EntityType.Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).build("player");

    private final EntityType.EntityFactory<T> factory;
    private final String id;
    final float width;
    final float height;
    final float eyeHeight;

    private EntityType(EntityType.EntityFactory<T> factory, String id, float width, float height, float eyeHeight) {
        this.factory = factory;
        this.id = id;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    @Override
    public String toString() {
        return id;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityType.EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;
        private float eyeHeight = -1;

        private Builder(EntityType.EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * This stub drops the category, whereas the game keeps it on the type.
         */
        public static <T extends Entity> EntityType.Builder<T> of(EntityType.EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public static <T extends Entity> EntityType.Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null);
        }

        public EntityType.Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public EntityType.Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public EntityType<T> build(String id) {
            // As in the game, the eyes sit at 85% of the height unless set.
            return new EntityType<>(factory, id, width, height, eyeHeight < 0 ? height * 0.85F : eyeHeight);
        }
    }
}
