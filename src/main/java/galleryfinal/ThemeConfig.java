/*
 * Holds the two title bar colours the picker applies in onCreate; the private constructor leaves
 * DARK as the only theme.
 */
package galleryfinal;

import android.graphics.Color;

/**
 * Colours of the picker's title bar.
 */
public class ThemeConfig {
    public static final ThemeConfig DARK = new ThemeConfig(Color.rgb(0x3F, 0x3F, 0x3F), Color.WHITE);

    private final int titleBarBgColor;
    private final int titleBarTextColor;

    private ThemeConfig(int titleBarBgColor, int titleBarTextColor) {
        this.titleBarBgColor = titleBarBgColor;
        this.titleBarTextColor = titleBarTextColor;
    }

    /**
     * Package-private, read only by the picker.
     */
    int getTitleBarBgColor() {
        return titleBarBgColor;
    }

    int getTitleBarTextColor() {
        return titleBarTextColor;
    }
}
