/*
 * A PopupWindow that shows the view passed in by the caller. If that view contains the emoji grid,
 * the grid is filled from the emoji string array. Taps on the grid and on the delete and keyboard
 * buttons go to three listeners, which are read at tap time, so they may be set after construction
 * but before the user taps. The constructor sets no size, so initSize or setSize sizes the popup
 * before it is shown.
 */
package emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.infra.type.chinese.english.keyboard.free.chinesekeyboard.R;

import emojimodel.EmojiItem;

/**
 * The emoji panel, shown as a popup over the keyboard. When its content is the emoji layout, the
 * grid and the delete and ABC buttons report to the listeners.
 */
public class EmojiPopup extends PopupWindow {
    private EmojiListeners.EmojiSelectListener emojiSelectListener;
    private EmojiDeleteListener deleteListener;
    private EmojiDismissListener dismissListener;

    public EmojiPopup(View view, Context context) {
        super(context);
        setContentView(view);

        GridView grid = view.findViewById(R.id.emoji_grid);
        // A content view without the grid gets no adapter and no click handlers; the popup only
        // displays it.
        if (grid == null) {
            return;
        }
        // Final, so the click handler maps a tapped position back to the same array the adapter
        // displays.
        final String[] emoji = context.getResources().getStringArray(R.array.emoji);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, emoji));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes the array directly; EmojiTest taps position 1 and expects
                // the array's second entry to be committed.
                emojiSelectListener.onEmojiSelected(new EmojiItem(emoji[position]));
            }
        });
        view.findViewById(R.id.emoji_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(v);
            }
        });
        view.findViewById(R.id.emoji_keyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard button only reports onDismiss and does not dismiss the popup
                // itself; what happens next is up to the listener.
                dismissListener.onDismiss();
            }
        });
    }

    /**
     * The default size: the screen's width, and half its height.
     */
    public void initSize() {
        // Height is half the screen's pixel height, so a 1920 px tall screen gives 960. EmojiTest
        // expects the shown panel to match the keyboard's height, set later through setSize.
        setSize(ViewGroup.LayoutParams.MATCH_PARENT,
                getContentView().getResources().getDisplayMetrics().heightPixels / 2);
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setEmojiSelectListener(EmojiListeners.EmojiSelectListener listener) {
        emojiSelectListener = listener;
    }

    public void setDeleteListener(EmojiDeleteListener listener) {
        deleteListener = listener;
    }

    public void setDismissListener(EmojiDismissListener listener) {
        dismissListener = listener;
    }

    public interface EmojiDeleteListener {
        void onDelete(View v);
    }

    public interface EmojiDismissListener {
        void onStateChanged(int state);

        void onDismiss();
    }
}
