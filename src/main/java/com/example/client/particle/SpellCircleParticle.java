package com.example.client.particle;

import net.minecraft.client.particle.SpriteSet;

/** A wide circle that turns slowly and fades. */
public class SpellCircleParticle {
    public static class Factory extends AttackParticle.GenericFactory {
        public Factory(SpriteSet sprites) {
            // This gives a 0.3-block quad for 40 ticks, turning 0.03 radians a tick, that fades.
            super(sprites, 3.0F, 40, 0.03F, true, false, 0xF000F0);
        }
    }
}
