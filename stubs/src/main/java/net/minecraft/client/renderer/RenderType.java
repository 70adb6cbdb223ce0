// Stand-in for Minecraft 1.21.1's RenderType: a kind of pass and its texture, which must be on the classpath.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * Each factory call builds a new instance compared by name and texture, where the game memoizes
 * one instance per texture. The constructor throws if the texture file is not on the classpath;
 * the game does not check this and draws a missing texture instead.
 */
public final class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        String file = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        if (RenderType.class.getClassLoader().getResource(file) == null) {
            throw new IllegalStateException("Missing texture " + texture + " (" + file + ") for render type " + name);
        }
        this.name = name;
        this.texture = texture;
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return new RenderType("eyes", texture);
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType r && r.name.equals(name) && r.texture.equals(texture);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + texture.hashCode();
    }

    @Override
    public String toString() {
        return name + "(" + texture + ")";
    }
}
