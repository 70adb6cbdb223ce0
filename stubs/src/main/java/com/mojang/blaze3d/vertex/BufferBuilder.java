// Stand-in for Minecraft 1.21.1's BufferBuilder: keeps every vertex it is given so a run can read what was drawn.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    @Override
    public void addVertex(float x, float y, float z, int color, float u, float v, int packedOverlay, int packedLight,
                          float normalX, float normalY, float normalZ) {
        vertices.add(new Vertex(x, y, z, color, u, v, packedOverlay, packedLight, normalX, normalY, normalZ));
    }

    public List<Vertex> vertices() {
        return Collections.unmodifiableList(vertices);
    }

    public int vertexCount() {
        return vertices.size();
    }

    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                         float normalX, float normalY, float normalZ) {
    }
}
