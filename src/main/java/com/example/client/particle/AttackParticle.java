package com.example.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A glowing sprite that keeps the motion it was spawned with, turns as it flies and can fade out
 * or shrink away over its life. Every mod particle is one of these with its own settings.
 */
public class AttackParticle extends TextureSheetParticle {
    private final GenericFactory settings;

    protected AttackParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, GenericFactory settings) {
        super(level, x, y, z);
        this.settings = settings;
        // The spawn motion is kept as given, so spells can aim their particles.
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        // The lifetime is set exactly, replacing the random one the superclass picks. Setting roll
        // and oRoll to the same value keeps the first frame from turning in from 0.
        this.lifetime = settings.lifetime;
        // Size scales the usual 0.1-block quad.
        this.quadSize = 0.1F * settings.size;
        // A random start angle keeps a burst of them from looking stamped.
        this.roll = this.oRoll = this.random.nextFloat() * (float) (Math.PI * 2);
        this.setSpriteFromAge(settings.sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // The previous roll is saved before turning, so rendering interpolates between the two
        // values.
        this.oRoll = this.roll;
        this.roll += settings.spin;
        // The share of the life still ahead: 1 when spawned, 0 at the end.
        float left = Math.max(0.0F, 1.0F - (float) this.age / this.lifetime);
        // The share of life left is used here. For example, with a lifetime of 20 at age 5, left
        // is 0.75. The max keeps it at 0 once age passes the lifetime.
        if (settings.fade) {
            this.alpha = left;
        }
        if (settings.shrink) {
            // For example, a size of 1.8 at age 10 of 20 gives a 0.09-block quad.
            this.quadSize = 0.1F * settings.size * left;
        }
        this.setSpriteFromAge(settings.sprites);
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Every frame uses the factory's light, whatever the light is where the particle is.
        return settings.light;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // A translucent sheet is needed for the faded alpha to show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Makes AttackParticles with one set of values: quad scale, lifetime in ticks, turn per tick in
     * radians, whether they fade and shrink, and the packed light they are drawn with.
     */
    public static class GenericFactory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final float size;
        private final int lifetime;
        private final float spin;
        private final boolean fade;
        private final boolean shrink;
        private final int light;

        public GenericFactory(SpriteSet sprites, float size, int lifetime, float spin, boolean fade, boolean shrink, int light) {
            this.sprites = sprites;
            this.size = size;
            this.lifetime = lifetime;
            this.spin = spin;
            this.fade = fade;
            this.shrink = shrink;
            this.light = light;
        }

        /**
         * All particles from one factory share its settings object.
         */
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new AttackParticle(level, x, y, z, xd, yd, zd, this);
        }
    }
}
