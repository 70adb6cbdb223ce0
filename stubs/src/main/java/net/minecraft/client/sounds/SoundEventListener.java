// Stand-in for Minecraft 1.21.1's SoundEventListener: told of every sound that starts.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public interface SoundEventListener {
    void onPlaySound(SoundInstance sound, WeighedSoundEvents soundSet, float range);
}
