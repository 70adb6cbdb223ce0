// Stand-in for Minecraft 1.21.1's SingleQuadParticle: one camera-facing quad of quadSize, turned by roll.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The quad layout follows the game's, but the light comes from Particle.getLightColor, which gives
 * 0 in this stub where the game samples the level's light at the particle.
 */
public abstract class SingleQuadParticle extends Particle {
    protected float quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        Quaternionf facing = new Quaternionf(camera.rotation()).rotateZ(Mth.lerp(partialTicks, oRoll, roll));
        Vec3 cam = camera.getPosition();
        float px = (float) (xo + (x - xo) * partialTicks - cam.x);
        float py = (float) (yo + (y - yo) * partialTicks - cam.y);
        float pz = (float) (zo + (z - zo) * partialTicks - cam.z);
        float size = getQuadSize(partialTicks);
        int color = (int) (alpha * 255) << 24 | (int) (rCol * 255) << 16 | (int) (gCol * 255) << 8 | (int) (bCol * 255);
        int light = getLightColor(partialTicks);
        float[][] corners = {{1, -1, getU1(), getV1()}, {1, 1, getU1(), getV0()}, {-1, 1, getU0(), getV0()}, {-1, -1, getU0(), getV1()}};
        for (float[] c : corners) {
            Vector3f v = facing.transform(new Vector3f(c[0], c[1], 0)).mul(size).add(px, py, pz);
            // Particles carry no overlay and no normal.
            buffer.addVertex(v.x, v.y, v.z, color, c[2], c[3], 0, light, 0, 0, 0);
        }
    }

    public float getQuadSize(float partialTicks) {
        return quadSize;
    }

    protected abstract float getU0();

    protected abstract float getU1();

    protected abstract float getV0();

    protected abstract float getV1();
}
