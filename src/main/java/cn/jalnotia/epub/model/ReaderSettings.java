/*
 * Holds five integer reader preferences immutably; Gson saves and restores them by field name.
 */
package cn.jalnotia.epub.model;

public class ReaderSettings {
    /**
     * Gson uses these field names as JSON keys, so renaming one changes the stored format.
     */
    private final int background, fontsize, fontfamily, brightness, flipmode;

    public ReaderSettings(int background, int fontsize, int fontfamily, int brightness,
                          int flipmode) {
        this.background = background;
        this.fontsize = fontsize;
        this.fontfamily = fontfamily;
        this.brightness = brightness;
        this.flipmode = flipmode;
    }

    public int getBackground() {
        return background;
    }

    public int getFontsize() {
        return fontsize;
    }

    public int getFontfamily() {
        return fontfamily;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getFlipmode() {
        return flipmode;
    }
}
