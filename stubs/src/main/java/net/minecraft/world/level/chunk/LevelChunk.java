// Stand-in for Minecraft 1.21.1's LevelChunk: chunks are not modelled, every block is always loaded.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
