// Stand-in for Minecraft 1.21.1's Biomes: the plains the ambush looks for, and the void of an empty world.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Biomes {
    public static final ResourceKey<Biome> THE_VOID = create("the_void");
    public static final ResourceKey<Biome> PLAINS = create("plains");
    public static final ResourceKey<Biome> SUNFLOWER_PLAINS = create("sunflower_plains");

    private static ResourceKey<Biome> create(String name) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
    }
}
