// Stand-in for Minecraft 1.21.1's Camera: a position and a rotation, at the origin facing the default way.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private final Quaternionf rotation = new Quaternionf();

    /**
     * Always the origin here, unlike Minecraft's Camera, which follows its entity.
     */
    public Vec3 getPosition() {
        return Vec3.ZERO;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
