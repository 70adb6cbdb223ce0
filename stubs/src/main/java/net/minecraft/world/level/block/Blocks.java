// Stand-in for Minecraft 1.21.1's Blocks: the blocks the mod places or looks for, with their solidity.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block(false, false);
    public static final Block GRASS_BLOCK = new Block(true, false);
    public static final Block DIRT = new Block(true, false);
    public static final Block STONE_BRICKS = new Block(true, false);
    public static final Block INFESTED_STONE_BRICKS = new Block(true, false);
    public static final Block CRACKED_STONE_BRICKS = new Block(true, false);
    public static final Block MOSSY_STONE_BRICKS = new Block(true, false);
    /**
     * Stairs here and the portal frame below count as whole solid cubes for collision and rays,
     * though in the game neither fills its block.
     */
    public static final Block STONE_BRICK_STAIRS = new Block(true, false);
    public static final Block SPAWNER = new Block(true, false);
    public static final Block END_PORTAL_FRAME = new Block(true, false);
    public static final Block END_PORTAL = new Block(false, false);
    public static final Block LAVA = new Block(false, true);
    public static final Block WATER = new Block(false, true);
    public static final Block FIRE = new Block(false, false);
    public static final Block SOUL_FIRE = new Block(false, false);
    public static final Block TRIPWIRE = new Block(false, false);
    public static final Block TORCH = new Block(false, false);
    public static final Block WALL_TORCH = new Block(false, false);
    public static final Block REDSTONE_WIRE = new Block(false, false);
    public static final Block REDSTONE_TORCH = new Block(false, false);
}
