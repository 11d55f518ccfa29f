/*
 * Declares the contract for the beauty item list adapter: an ItemListener reports taps with
 * position and item, and subclasses supply items, selection and the selected item's value.
 */
package torviNor.beauty.ui;

import androidx.recyclerview.widget.RecyclerView;

import sdk.beauty.config.BeautyItem;

import java.util.HashMap;
import java.util.List;

public abstract class BeautyItemAdapter extends RecyclerView.Adapter {

    public interface ItemListener {
        void onItemSelected(int position, BeautyItem item);
    }

    static {
        new HashMap<>();
    }


    public abstract BeautyItem getItem(int position);

    public abstract void setItems(List<BeautyItem> items);

    public abstract void selectItem(int position);

    public abstract void setItemValue(int value);
}
