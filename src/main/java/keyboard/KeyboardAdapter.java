/*
 * Binds a list of keypad keys to RecyclerView rows, with one row layout and view holder per
 * KeyKind. The kind's ordinal is the view type, so creation and binding agree on the holder for
 * each position. The enabled flag greys out and disables ordinary keys, and the highlight flag
 * plus an optional symbol list decides which repeatable keys are visible. Every setter calls
 * notifyDataSetChanged, so changes appear when all rows rebind. Backgrounds depend on key category
 * and AppConfig.getLicenseStatus().
 */
package keyboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import main.common.mathlab.R;

import app.keypad.ImageKey;
import app.keypad.Key;
import app.keypad.KeyCategory;
import app.keypad.KeyKind;
import app.keypad.TextKey;

import app.promo.AppConfig;

import base.BaseAdapter;

public class KeyboardAdapter extends BaseAdapter
{
    /**
     * The list is stored as given, not copied; elements are cast to Key and then to ImageKey or
     * TextKey according to their kind.
     */
    private final List items;
    private boolean enabled = true;
    /**
     * Null means no per-symbol filter; otherwise only repeatable keys whose symbol is in this list
     * can be shown.
     */
    private ArrayList highlightedKeys;
    private boolean highlighted = false;
	
	public KeyboardAdapter(List list)
	{
        this.items = list;
    }

    /**
     * Passes a null list, so every repeatable key follows the flag alone.
     */
    public void setHighlighted(boolean value)
    {
        setHighlightedKeys(value, null);
    }

    /**
     * A refresh happens only if the flag flips or the key list differs from the current one.
     */
    public void setHighlightedKeys(boolean value, ArrayList keys)
    {
        // Skip the refresh when neither the state nor the key list changed
        if (this.highlighted != value || (highlightedKeys == null ? keys != null : !highlightedKeys.equals(keys)))
        {
            // ArrayList.equals compares elements in order, so a new list with the same symbols in
            // the same order counts as unchanged, while the same symbols reordered triggers a
            // refresh.
            highlightedKeys = keys;
            this.highlighted = value;
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes every row even when the value is unchanged.
     */
    public void setKeysEnabled(boolean value)
    {
        this.enabled = value;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * onCreateViewHolder maps this back with KeyKind.values()[viewType], so both sides always
     * agree on the kind.
     */
    @Override
    public int getItemViewType(int position) {
        return ((Key) items.get(position)).getKind().ordinal();
    }

    /**
     * Each key's kind must match its class: Image and ImageSpecial keys must be ImageKey, and
     * Button and ButtonSpecial keys must be TextKey. Otherwise the casts below throw
     * ClassCastException.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextKey button;

        KeyKind kind = ((Key) items.get(position)).getKind();

        switch (kind) {
            case Image:
                final ImageKey key = (ImageKey) items.get(position);
                ImageViewHolder imageHolder = (ImageViewHolder) holder;

                // An image id of -1 means no icon; the drawable is cleared so a reused row does
                // not keep the previous key's image.
                if (key.getImageId() != -1) {
                    imageHolder.getImageView().setImageResource(key.getImageId());
                }
                else {
                    imageHolder.getImageView().setImageDrawable(null);
                }

                // Number keys get the number colour and all other categories get the standard
                // colour, each in its dark variant when the license status is true.
                if (key.getCategory() == KeyCategory.Number) {
                    if (AppConfig.getLicenseStatus()) {
                        imageHolder.getMainLayout().setBackgroundResource(R.color.colorKeyboardNumberDark);
                    }
                    else {
                        imageHolder.getMainLayout().setBackgroundResource(R.color.colorKeyboardNumber);
                    }

                }
                else {
                    if (AppConfig.getLicenseStatus()) {
                        imageHolder.getMainLayout().setBackgroundResource(R.color.colorKeyboardStandardDark);
                    }
                    else {
                        imageHolder.getMainLayout().setBackgroundResource(R.color.colorKeyboardStandard);
                    }
                }

                imageHolder.getImageView().setEnabled(enabled);
                imageHolder.getMainLayout().setEnabled(enabled);

                // Rows are reused, so full alpha is set back explicitly whenever the keys are
                // enabled.
                if (!enabled) {
                    imageHolder.getImageView().setAlpha(0.2f);
                }
                else {
                    imageHolder.getImageView().setAlpha(1.0f);
                }
                break;

            case Button:
                Key key2 = (Key) items.get(position);
                final ButtonViewHolder buttonHolder = (ButtonViewHolder) holder;
                button = (TextKey) items.get(position);
                buttonHolder.getTextView().setText(button.getText());
                if (key2.getCategory() == KeyCategory.Number) {
                    if (AppConfig.getLicenseStatus()) {
                        buttonHolder.getMainLayout().setBackgroundResource(R.color.colorKeyboardNumberDark);
                    }
                    else {
                        buttonHolder.getMainLayout().setBackgroundResource(R.color.colorKeyboardNumber);
                    }
                }
                else {
                    if (AppConfig.getLicenseStatus()) {
                        buttonHolder.getMainLayout().setBackgroundResource(R.color.colorKeyboardStandardDark);
                    }
                    else {
                        buttonHolder.getMainLayout().setBackgroundResource(R.color.colorKeyboardStandard);
                    }
                }

                // These are overridden below for repeatable keys, whose state ignores the
                // adapter's enabled flag.
                buttonHolder.getMainLayout().setEnabled(enabled);
                buttonHolder.getTextView().setEnabled(enabled);

                // A repeatable key is shown only when highlighted is true and the filter is null
                // or holds its symbol. Example: highlighted with ["x"] shows the key with symbol
                // "x" and hides "y"; highlighted false hides every repeatable key.
                if (key2.isRepeatable()) {
                    boolean enable = this.highlighted;

                    if (highlightedKeys != null) {
                        if (!highlightedKeys.contains(key2.getSymbol())) {
                            enable = false;
                        }
                    }

                    buttonHolder.getTextView().setVisibility(enable ? View.VISIBLE : View.GONE);
                    buttonHolder.getTextView().setEnabled(enable);
                    buttonHolder.getMainLayout().setEnabled(enable);
                }
                else {
                    // Visibility is reset because a reused row may have been set to GONE by a
                    // repeatable key.
                    buttonHolder.getTextView().setVisibility(View.VISIBLE);

                    buttonHolder.getMainLayout().setEnabled(enabled);
                    buttonHolder.getTextView().setEnabled(enabled);
                }
                break;

            case ButtonSpecial:
                // Special text keys get no category background and do not use the adapter's
                // enabled flag.
                final ButtonSpecialViewHolder buttonSHolder = (ButtonSpecialViewHolder) holder;
                button = (TextKey) items.get(position);
                buttonSHolder.getTextView().setText(button.getText());

                // Repeatable special keys follow the highlight; other special keys are shown and
                // enabled again so a reused row does not keep a repeatable key's state.
                if (button.isRepeatable()) {
                    boolean enable = this.highlighted;

                    if (highlightedKeys != null) {
                        if (!highlightedKeys.contains(button.getSymbol())) {
                            enable = false;
                        }
                    }

                    buttonSHolder.getTextView().setVisibility(enable ? View.VISIBLE : View.GONE);
                    buttonSHolder.getTextView().setEnabled(enable);
                    buttonSHolder.getMainLayout().setEnabled(enable);
                }
                else {
                    buttonSHolder.getTextView().setVisibility(View.VISIBLE);
                    buttonSHolder.getTextView().setEnabled(true);
                    buttonSHolder.getMainLayout().setEnabled(true);
                }
                break;

            case ImageSpecial:
                // Special image keys only get their icon; background, alpha and enabled state are
                // left unchanged.
                final SpecialImageViewHolder specialHolder = (SpecialImageViewHolder) holder;
                ImageKey specialKey = (ImageKey) items.get(position);

                if (specialKey.getImageId() != -1) {
                    specialHolder.getImageView().setImageResource(specialKey.getImageId());
                }
                else {
                    specialHolder.getImageView().setImageDrawable(null);
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Inverts getItemViewType, turning the ordinal back into the key kind.
        KeyKind kind = KeyKind.values()[viewType];
        switch (kind) {
            case Image:
                // Rows are inflated with attachToRoot false because RecyclerView attaches them
                // itself.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.keyboard_image_list_row, parent, false);
                return new ImageViewHolder(view, listener);

            case Button:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.keyboard_text_list_row, parent, false);
                return new ButtonViewHolder(view, listener);

            case ImageSpecial:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.keyboard_special_list_row, parent, false);
                return new SpecialImageViewHolder(view, listener);

            case ButtonSpecial:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.keyboard_special_text_list_row, parent, false);
                return new ButtonSpecialViewHolder(view, listener);

            default:
                return new ButtonViewHolder(null, listener);
        }
    }
}
