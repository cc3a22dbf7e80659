/*
 * Holds one emoji string, passed from the panel to its select listener.
 */
package emojimodel;

/**
 * One emoji of the panel.
 */
public class EmojiItem {
    private final String emoji;

    public EmojiItem(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
