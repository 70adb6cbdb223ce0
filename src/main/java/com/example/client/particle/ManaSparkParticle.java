package com.example.client.particle;

import net.minecraft.client.particle.SpriteSet;

/** A small quick spark that spins and shrinks away. */
public class ManaSparkParticle {
    public static class Factory extends AttackParticle.GenericFactory {
        public Factory(SpriteSet sprites) {
            // This gives a 0.08-block quad for 15 ticks that shrinks but stays opaque.
            super(sprites, 0.8F, 15, 0.1F, false, true, 0xF000F0);
        }
    }
}
