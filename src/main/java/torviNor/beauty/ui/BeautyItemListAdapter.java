/*
 * Shows beauty items as centred text labels, kept in two parallel lists: the items with their
 * presets, and the values the labels display. setItems fills both lists, with the shown values
 * starting as the presets, and clears the selection. setItemValue changes only the shown value at
 * the selection. A tap goes through the same selectItem path and then hands the position and item
 * to the listener.
 */
package torviNor.beauty.ui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sdk.beauty.config.BeautyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of labels, one per item, with its name and the value shown for it; the selected one is
 * highlighted. A tap selects the item and tells the listener.
 */
public class BeautyItemListAdapter extends BeautyItemAdapter {

    private final ItemListener listener;
    private final List<BeautyItem> items = new ArrayList<>();
    /**
     * Same length and order as items, so index i is the number that item i's label displays.
     */
    private final List<Integer> shown = new ArrayList<>();
    /**
     * NO_POSITION (-1) until a tap or a selectItem call; setItems puts it back.
     */
    private int selected = RecyclerView.NO_POSITION;

    public BeautyItemListAdapter(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public BeautyItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void setItems(List<BeautyItem> items) {
        this.items.clear();
        this.items.addAll(items);
        shown.clear();
        for (BeautyItem item : items) {
            shown.add(item.value);
        }
        selected = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    @Override
    public void selectItem(int position) {
        selected = position;
        // Rebinds every row, because both the previously selected label and the new one change
        // colour.
        notifyDataSetChanged();
    }

    /** Shows the value on the selected item; its preset stays as it is. */
    @Override
    public void setItemValue(int value) {
        // With no selection the value is dropped, which also keeps shown.set from being called
        // with -1.
        if (selected != RecyclerView.NO_POSITION) {
            shown.set(selected, value);
            notifyItemChanged(selected);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        label.setGravity(Gravity.CENTER);
        label.setPadding(24, 12, 24, 12);
        return new RecyclerView.ViewHolder(label) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView label = (TextView) holder.itemView;
        label.setText(items.get(position).name + "\n" + shown.get(position));
        label.setTextColor(position == selected ? 0xFFFFD54F : 0xFFFFFFFF);
        label.setOnClickListener(view -> {
            // Reads the position at tap time, because the bound position can be stale once rows
            // move. NO_POSITION means the row is being removed, so the tap is ignored.
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION) {
                selectItem(at);
                listener.onItemSelected(at, items.get(at));
            }
        });
    }
}
