package base;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter whose rows report their taps to one listener, handed to each view holder it creates.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter {
    /**
     * One listener serves every row this adapter creates; setting it again replaces it.
     */
    protected ViewHolderListener listener;

    public void setListener(ViewHolderListener listener) {
        this.listener = listener;
    }

    public void setViewHolderListener(ViewHolderListener listener) {
        setListener(listener);
    }
}
