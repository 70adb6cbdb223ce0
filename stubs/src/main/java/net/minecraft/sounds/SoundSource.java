// Stand-in for Minecraft 1.21.1's SoundSource: the volume channels the mod plays on.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    HOSTILE,
    PLAYERS
}
