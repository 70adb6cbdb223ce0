// Stand-in for Minecraft 1.21.1's OverlayTexture: the packed "no overlay" value.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    // u 0 (no red flash), v 10 (no white flash), packed as u | v << 16.
    public static final int NO_OVERLAY = 0 | 10 << 16;
}
