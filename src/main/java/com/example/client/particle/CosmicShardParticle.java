package com.example.client.particle;

import net.minecraft.client.particle.SpriteSet;

/** A tumbling shard that fades as it flies. */
public class CosmicShardParticle {
    public static class Factory extends AttackParticle.GenericFactory {
        public Factory(SpriteSet sprites) {
            // This gives a 0.12-block quad for 30 ticks, turning 0.15 radians a tick, that fades
            // only.
            super(sprites, 1.2F, 30, 0.15F, true, false, 0xF000F0);
        }
    }
}
