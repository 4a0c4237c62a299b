/*
 * An immutable holder for one emoji's text, read by the adapter and the input box.
 */
package emojicon.emoji;

/**
 * One emoji as the text it is typed as: a plain Unicode string, drawn by the system font.
 */
public class Emojicon {
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
