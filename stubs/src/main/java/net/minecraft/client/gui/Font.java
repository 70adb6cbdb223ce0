// Stand-in for Minecraft 1.21.1's Font: a fixed-width font that skips section-sign formatting codes.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public int width(FormattedText text) {
        String s = text.getString();
        int visible = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\u00a7') i++;
            else visible++;
        }
        return visible * CHAR_WIDTH;
    }
}
