/*
 * Holds the callback through which the emoji panel reports the emoji that was tapped.
 */
package emoji;

import emojimodel.EmojiItem;

public class EmojiListeners {

    public interface EmojiSelectListener {
        void onEmojiSelected(EmojiItem emojiItem);
    }
}
