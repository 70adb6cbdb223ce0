// Stand-in for Minecraft 1.21.1's WeighedSoundEvents: the sound set a played sound came from.
package net.minecraft.client.sounds;

public class WeighedSoundEvents {
}
