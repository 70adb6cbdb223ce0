// Stand-in for Minecraft 1.21.1's ParticleRenderType: the sheet a particle is drawn with, the one the mod uses.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType() {};
}
