// Stand-in for Minecraft 1.21.1's WalkAnimationState: a walk cycle driven by horizontal motion.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    public void update(float targetSpeed, float factor) {
        speed += (targetSpeed - speed) * factor;
        position += speed;
    }

    public boolean isMoving() {
        return speed > 1.0E-5F;
    }

    public float position() {
        return position;
    }

    public float speed() {
        return speed;
    }
}
