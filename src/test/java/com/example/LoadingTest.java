/*
 * Boots the mod through ExampleStart and checks, in one test, what loading left behind: the mod's
 * items and boss entity type in the built-in registries, the boss's default attributes, the
 * creative tab contents in order, the boss renderer, a working provider for each mod particle
 * type, and the book drawn by each player skin renderer. The server and joined player are there so
 * Minecraft.getInstance() has a level and a local player to render with.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import com.example.entity.OmegaBossEntity;
import com.example.item.GrimoireItem;
import com.example.item.OmegaCoreItem;
import com.mojang.blaze3d.vertex.PoseStack;
import example.ExampleStart;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import org.junit.jupiter.api.Test;

class LoadingTest {
    /**
     * Every mod id here is in the modid namespace, the same one the particle filter below counts.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("modid", path);
    }

    @Test
    void bootLoadsTheModOnceWithItsContentTabsRenderersProvidersAndLayers() {
        // A second call returning the same bus shows boot() did not load the mod again.
        assertSame(ExampleStart.boot(), ExampleStart.boot());

        assertInstanceOf(OmegaCoreItem.class, BuiltInRegistries.ITEM.get(id("omega_core")));
        assertInstanceOf(GrimoireItem.class, BuiltInRegistries.ITEM.get(id("grimoire_of_the_void")));
        assertInstanceOf(DeferredSpawnEggItem.class, BuiltInRegistries.ITEM.get(id("omega_boss_spawn_egg")));
        assertSame(ExampleMod.OMEGA_BOSS.get(), BuiltInRegistries.ENTITY_TYPE.get(id("omega_boss")));
        AttributeSupplier registered = DefaultAttributes.getSupplier(ExampleMod.OMEGA_BOSS.get());
        // The expected values come from a freshly built supplier rather than fixed numbers, so
        // changing the values in OmegaBossEntity keeps this passing; only these six attributes are
        // compared.
        AttributeSupplier expected = OmegaBossEntity.createOmegaBossAttributes().build();
        for (Holder<Attribute> attribute : List.of(Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE, Attributes.ARMOR,
                Attributes.MOVEMENT_SPEED, Attributes.FOLLOW_RANGE, Attributes.KNOCKBACK_RESISTANCE)) {
            assertEquals(expected.getValue(attribute), registered.getValue(attribute));
        }

        // List equality is ordered, so the spawn egg tab must hold only the egg, and the Combat
        // tab the core before the grimoire.
        assertEquals(List.of(ExampleMod.OMEGA_BOSS_SPAWN_EGG.get()),
                ExampleStart.tabContents(CreativeModeTabs.SPAWN_EGGS).stream().map(ItemStack::getItem).toList());
        assertEquals(List.of(ExampleMod.OMEGA_CORE.get(), ExampleMod.GRIMOIRE.get()),
                ExampleStart.tabContents(CreativeModeTabs.COMBAT).stream().map(ItemStack::getItem).toList());

        MinecraftServer server = ExampleStart.newServer();
        // join() makes the client follow the new player, which sets minecraft.player and the
        // client level used below.
        ExampleStart.join(server);
        Minecraft minecraft = Minecraft.getInstance();
        var boss = new OmegaBossEntity(ExampleMod.OMEGA_BOSS.get(), server.overworld());
        assertEquals("OmegaBossRenderer", minecraft.getEntityRenderDispatcher().getRenderer(boss).getClass().getSimpleName());

        List<ResourceLocation> particles = BuiltInRegistries.PARTICLE_TYPE.keySet().stream()
                .filter(p -> p.getNamespace().equals("modid")).toList();
        // Twenty particle types are expected; each must get a particle from its provider, and a
        // failure names the particle id.
        assertEquals(20, particles.size());
        for (ResourceLocation particle : particles) {
            var type = (SimpleParticleType) BuiltInRegistries.PARTICLE_TYPE.get(particle);
            assertNotNull(minecraft.particleEngine.createParticle(type, 0, 64, 0, 0, 0, 0), particle.toString());
        }

        // Each skin's renderer draws the book (6 cubes of 24 vertices) in the glow pass.
        AbstractClientPlayer player = minecraft.player;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ExampleMod.GRIMOIRE.get()));
        // Only vertices in the buffer for this eyes render type are counted, so layers drawn with
        // other render types do not change the count.
        RenderType glow = RenderType.eyes(id("textures/entity/omega_boss_spirit_glow.png"));
        // Two skin renderers are expected, and every one must draw the book.
        assertEquals(2, minecraft.getEntityRenderDispatcher().getSkinMap().size());
        for (EntityRenderer<?> renderer : minecraft.getEntityRenderDispatcher().getSkinMap().values()) {
            var buffers = new MultiBufferSource.BufferSource();
            @SuppressWarnings("unchecked")
            EntityRenderer<AbstractClientPlayer> playerRenderer = (EntityRenderer<AbstractClientPlayer>) renderer;
            playerRenderer.render(player, 0, 0, new PoseStack(), buffers, 0xF000F0);
            assertEquals(144, buffers.buffers().get(glow).vertexCount());
        }
    }
}
