// Stand-in for Minecraft 1.21.1's RelativeMovement: teleport arguments read as offsets; the mod passes none.
package net.minecraft.world.entity;

/**
 * Has no constants, unlike the game's enum.
 */
public enum RelativeMovement {
}
