package com.example.client.particle;

import net.minecraft.client.particle.SpriteSet;

/** A rune that turns slowly and fades as it drifts. */
public class VoidRuneParticle {
    public static class Factory extends AttackParticle.GenericFactory {
        public Factory(SpriteSet sprites) {
            // This gives a 0.14-block quad for 30 ticks, turning 0.05 radians a tick, that fades.
            super(sprites, 1.4F, 30, 0.05F, true, false, 0xF000F0);
        }
    }
}
