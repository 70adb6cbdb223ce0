// Stand-in for Minecraft 1.21.1's ParticleType.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    /** Every particle is shown here, so whether a type overrides the particle limit is not kept. */
    protected ParticleType(boolean overrideLimiter) {
    }
}
