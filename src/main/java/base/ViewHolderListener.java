package base;

import android.view.View;

/**
 * Receives the taps on a list row. A plain tap is onItemClick, a long press onItemLongClick; the
 * screens that name them otherwise (primary, secondary, action) get the same calls.
 */
public interface ViewHolderListener {
    /**
     * A screen that overrides onItemClick replaces this forwarding, so its onPrimaryAction is then
     * never called.
     */
    default void onItemClick(int position, View view) {
        onPrimaryAction(position, view);
    }

    default void onItemLongClick(int position, View view) {
        onSecondaryAction(position, view);
    }

    default void onItemAction(int position, View view) {
        onTertiaryAction(position, view);
    }

    /**
     * Unlike the others, this one forwards nowhere and does nothing by default.
     */
    default void onItemSecondaryClick(int position, View view) {
    }

    default void onPrimaryAction(int position, View view) {
    }

    default void onSecondaryAction(int position, View view) {
    }

    default void onTertiaryAction(int position, View view) {
    }
}
