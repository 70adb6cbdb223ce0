// Stand-in for Minecraft 1.21.1's GuiGraphics: records the fills and strings drawn, so a run can read the HUD.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final int width;
    private final int height;
    private final List<GuiGraphics.Fill> fills = new ArrayList<>();
    private final List<GuiGraphics.Text> texts = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    /**
     * Records the corners as given and draws nothing, whereas Minecraft's fill swaps reversed
     * corners before drawing.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x1, y1, x2, y2, color));
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        texts.add(new Text(text.getString(), x, y, color));
        return x + font.width(text);
    }

    public List<GuiGraphics.Fill> fills() {
        return fills;
    }

    public List<GuiGraphics.Text> texts() {
        return texts;
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record Text(String text, int x, int y, int color) {
    }
}
