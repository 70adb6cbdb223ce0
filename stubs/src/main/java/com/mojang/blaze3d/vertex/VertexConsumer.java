// Stand-in for Minecraft 1.21.1's VertexConsumer: the one vertex call the stand-in's models and particles make.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    void addVertex(float x, float y, float z, int color, float u, float v, int packedOverlay, int packedLight,
                   float normalX, float normalY, float normalZ);
}
