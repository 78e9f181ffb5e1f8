/*
 * A row view holder that sends its item view's taps and long presses to a listener, along with the
 * row's current adapter position. The listener field is read at each tap, so changing it later
 * redirects later taps.
 */
package base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that reports its taps and long presses, with its position, to the listener.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    protected ViewHolderListener listener;

    public BaseViewHolder(View itemView, ViewHolderListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than at binding, so a row that has moved
                // reports where it is now. A row that was removed or not yet laid out gives
                // NO_POSITION, and its tap is dropped.
                int position = getAdapterPosition();
                if (BaseViewHolder.this.listener != null && position != RecyclerView.NO_POSITION) {
                    BaseViewHolder.this.listener.onItemClick(position, v);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = getAdapterPosition();
                if (BaseViewHolder.this.listener != null && position != RecyclerView.NO_POSITION) {
                    BaseViewHolder.this.listener.onItemLongClick(position, v);
                    // Returning true consumes the long press, so no plain tap follows it.
                    // Returning false leaves the press to the view's own handling.
                    return true;
                }
                return false;
            }
        });
    }
}
