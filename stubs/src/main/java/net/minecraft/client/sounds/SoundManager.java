// Stand-in for Minecraft 1.21.1's SoundManager: playing sounds and the listeners told of them; no audio.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private static final float RANGE = 16.0F;

    private final List<SoundEventListener> listeners = new ArrayList<>();
    private final Set<SoundInstance> playing = new HashSet<>();

    public void addListener(SoundEventListener listener) {
        listeners.add(listener);
    }

    /** Starts the sound, then tells the listeners, who may stop it at once. */
    public void play(SoundInstance sound) {
        playing.add(sound);
        WeighedSoundEvents soundSet = new WeighedSoundEvents();
        for (SoundEventListener listener : List.copyOf(listeners)) listener.onPlaySound(sound, soundSet, RANGE);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }
}
