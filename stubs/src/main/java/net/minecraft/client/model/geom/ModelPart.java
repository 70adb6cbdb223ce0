// Stand-in for Minecraft 1.21.1's ModelPart: cube trees that emit their vertices, only what the mod calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Unlike the game's ModelPart, this stub has no scale fields and no skipDraw flag, and its cubes
 * take no mirror or inflate, so every box is drawn at exactly its built size. Render also pushes
 * and pops a pose for parts with no cubes and no children, which the game skips, though nothing is
 * drawn either way.
 */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        render(poseStack, buffer, packedLight, packedOverlay, -1);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!visible) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        for (Cube cube : cubes) {
            cube.compile(poseStack.last(), buffer, packedLight, packedOverlay, color);
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, buffer, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }

    public static final class Cube {
        // Per face: outward normal; where its rectangle sits in the box texture layout (u offset in
        // depths and widths, v offset in depths; rect width 1 = width / 0 = depth, rect height
        // 1 = height / 0 = depth); four corners as x/y/z picks (0 = min, 1 = max) taking the uv
        // corners (u0,v0), (u1,v0), (u1,v1), (u0,v1). Model Y points down, the front is at min Z.
        private static final int[][] FACES = {
            {0, -1, 0, 1, 0, 0, 1, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0},
            {0, 1, 0, 1, 1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 1, 0, 1, 1},
            {0, 0, -1, 1, 0, 1, 1, 1, 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0},
            {0, 0, 1, 2, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 0, 1, 1, 1, 1, 1},
            {-1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 1},
            {1, 0, 0, 1, 1, 1, 0, 1, 1, 0, 0, 1, 0, 1, 1, 1, 1, 1, 1, 0},
        };
        // Positions in blocks and uv for the 24 vertices: x, y, z, u, v each.
        private final float[] vertices = new float[24 * 5];

        public Cube(int texU, int texV, float minX, float minY, float minZ, float width, float height, float depth,
                    float texWidth, float texHeight) {
            float[] min = {minX, minY, minZ};
            float[] size = {width, height, depth};
            for (int f = 0; f < 6; f++) {
                int[] face = FACES[f];
                float u0 = texU + face[3] * depth + face[4] * width;
                float v0 = texV + face[5] * depth;
                float u1 = u0 + (face[6] == 1 ? width : depth);
                float v1 = v0 + (face[7] == 1 ? height : depth);
                float[][] uv = {{u0, v0}, {u1, v0}, {u1, v1}, {u0, v1}};
                for (int c = 0; c < 4; c++) {
                    int k = (f * 4 + c) * 5;
                    for (int axis = 0; axis < 3; axis++) {
                        vertices[k + axis] = (min[axis] + face[8 + c * 3 + axis] * size[axis]) / 16.0F;
                    }
                    vertices[k + 3] = uv[c][0] / texWidth;
                    vertices[k + 4] = uv[c][1] / texHeight;
                }
            }
        }

        /**
         * Takes the face normal from the pose's normal matrix and renormalizes it here, while the
         * game's cube carries precomputed polygons; what reaches the buffer per vertex is the same
         * set of values.
         */
        void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            Matrix4f matrix = pose.pose();
            Matrix3f normalMatrix = pose.normal();
            Vector3f position = new Vector3f();
            Vector3f normal = new Vector3f();
            for (int f = 0; f < 6; f++) {
                normalMatrix.transform(FACES[f][0], FACES[f][1], FACES[f][2], normal).normalize();
                for (int c = 0; c < 4; c++) {
                    int k = (f * 4 + c) * 5;
                    matrix.transformPosition(vertices[k], vertices[k + 1], vertices[k + 2], position);
                    buffer.addVertex(position.x, position.y, position.z, color, vertices[k + 3], vertices[k + 4],
                            packedOverlay, packedLight, normal.x, normal.y, normal.z);
                }
            }
        }
    }
}
