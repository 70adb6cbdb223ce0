package com.example.client.particle;

import net.minecraft.client.particle.SpriteSet;

/** Drifting frost that fades and melts away. */
public class SoulFrostParticle {
    public static class Factory extends AttackParticle.GenericFactory {
        public Factory(SpriteSet sprites) {
            // This gives a 0.15-block quad for 35 ticks that fades and shrinks together.
            super(sprites, 1.5F, 35, 0.02F, true, true, 0xF000F0);
        }
    }
}
