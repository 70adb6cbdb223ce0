/*
 * Checks each of ten particle kinds made through the client particle engine. Each must draw one
 * quad at full alpha and full light, and still be alive after exactly its lifetime in ticks. At
 * that age it must be faded to alpha 0 or shrunk to size 0 as its Kind says, and one more tick
 * must kill it. The Kind list drives the loop, and drawn reads one vertex of the rendered quad.
 */
package com.example.client.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.example.ExampleMod;
import example.ExampleStart;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.core.particles.SimpleParticleType;
import org.junit.jupiter.api.Test;

class ParticlesTest {
    /**
     * One expected behaviour: the type to spawn, the number of ticks it survives, and whether
     * alpha and whether quad size have reached 0 at that age.
     */
    record Kind(Supplier<SimpleParticleType> type, int lifetime, boolean fades, boolean shrinks) {}

    /** Alpha (0-255) and light of the quad the particle draws. */
    private static int[] drawn(Particle particle) {
        List<int[]> vertices = new ArrayList<>();
        // Keeps, per vertex, the top byte of the packed ARGB color (alpha, unsigned through >>>)
        // and the packed light; the camera sits at the origin and partial tick is 0.
        particle.render((x, y, z, color, u, v, overlay, light, nx, ny, nz) -> vertices.add(new int[] {color >>> 24, light}),
                new Camera(), 0);
        // A single quad must give exactly four vertices; the first stands for all four.
        assertEquals(4, vertices.size());
        return vertices.get(0);
    }

    @Test
    void eachKindOfProviderLivesItsLifetimeFadingOrShrinkingWhereAsked() {
        // A server is made and a player joined before any particle is created; neither result is
        // kept.
        ExampleStart.join(ExampleStart.newServer());
        List<Kind> kinds = List.of(
                // The generic factory with each fade and shrink setting ExampleModClient gives it.
                new Kind(ExampleMod.SPAWN_AURA, 40, true, true),
                new Kind(ExampleMod.METEOR_SIGIL, 45, true, false),
                new Kind(ExampleMod.VORTEX_SWIRL, 30, false, true),
                new Kind(ExampleMod.CHAOS_BEAM, 15, false, false),
                // The six named factories.
                new Kind(ExampleMod.VOID_RUNE, 30, true, false),
                new Kind(ExampleMod.DRAGON_FIRE, 20, true, true),
                new Kind(ExampleMod.MANA_SPARK, 15, false, true),
                new Kind(ExampleMod.COSMIC_SHARD, 30, true, false),
                new Kind(ExampleMod.SPELL_CIRCLE, 40, true, false),
                new Kind(ExampleMod.SOUL_FROST, 35, true, true));
        for (Kind kind : kinds) {
            var particle = (SingleQuadParticle) Minecraft.getInstance().particleEngine
                    .createParticle(kind.type().get(), 0, 64, 0, 0, 0, 0);
            // Size at age 0; a kind that doesn't shrink must still have it at the end.
            float size = particle.getQuadSize(0);
            assertEquals(255, drawn(particle)[0]);
            // Ticks exactly lifetime times, for example 40 for SPAWN_AURA, so the age equals the
            // lifetime when it is checked.
            for (int age = 1; age <= kind.lifetime(); age++) particle.tick();
            assertTrue(particle.isAlive());
            int[] last = drawn(particle);
            // 0xF000F0 is packed light with block and sky light both at 15.
            assertEquals(0xF000F0, last[1]);
            assertEquals(kind.fades() ? 0 : 255, last[0], kind.type().get() + " alpha");
            assertEquals(kind.shrinks() ? 0 : size, particle.getQuadSize(0), 1e-6);
            // One tick past the lifetime must end the particle.
            particle.tick();
            assertFalse(particle.isAlive());
        }
    }
}
