package com.example.client.particle;

import net.minecraft.client.particle.SpriteSet;

/** A short-lived flame that fades and burns down to nothing. */
public class DragonFireParticle {
    public static class Factory extends AttackParticle.GenericFactory {
        public Factory(SpriteSet sprites) {
            // This gives a 0.18-block quad for 20 ticks that fades and shrinks to nothing.
            super(sprites, 1.8F, 20, 0.02F, true, true, 0xF000F0);
        }
    }
}
