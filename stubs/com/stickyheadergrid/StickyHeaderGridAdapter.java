/*
 * Stand-in for the StickyHeaderGrid library (com.stickyheadergrid.StickyHeaderGridAdapter),
 * written from the app's callers (adapters/AdapterCardapio, adapters/AdapterCombo, the plain
 * adapters that reuse ItemViewHolder, telas/FrmPrincipal and telas/FrmMaterialCardapio).
 *
 * A sectioned RecyclerView adapter: the flat list is, for every section in order, one header row
 * followed by that section's item rows. Headers are not pinned; the app lays the list out with
 * plain LinearLayoutManager / GridLayoutManager instances.
 */
package com.stickyheadergrid;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StickyHeaderGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Lowest bit of a RecyclerView view type: 0 = header row, 1 = item row. */
    private static final int KIND_HEADER = 0;
    private static final int KIND_ITEM = 1;

    /** Item counts per section as last seen by RecyclerView (through getItemCount). */
    private int[] countsSeen;

    // ------------------------------------------------------------------ section model (subclass)

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    /** View type of a section's header; passed to onCreateHeaderViewHolder. */
    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    /** View type of an item; passed to onCreateItemViewHolder. */
    public int getSectionItemViewType(int section, int offset) {
        return 0;
    }

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset);

    // ------------------------------------------------------------------ positions

    /** Adapter position of item {@code offset} of {@code section} (its header is one row above). */
    public int getSectionItemPosition(int section, int offset) {
        return headerPosition(section) + 1 + offset;
    }

    private int headerPosition(int section) {
        int position = 0;
        for (int s = 0; s < section; s++) {
            position += 1 + getSectionItemCount(s);
        }
        return position;
    }

    /** Returns {section, offset} for an adapter position; offset is -1 for the header row. */
    private int[] locate(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            int rows = 1 + getSectionItemCount(s);
            if (position < start + rows) {
                return new int[]{s, position - start - 1};
            }
            start += rows;
        }
        throw new IndexOutOfBoundsException("position " + position + " outside " + start + " rows");
    }

    // ------------------------------------------------------------------ notifications

    /** Everything may have changed: sections, their counts and their contents. */
    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    /**
     * The rows of one section (header and items) changed. When the section still has the item
     * count RecyclerView last saw, only its rows are rebound; otherwise the whole list is reloaded.
     */
    public void notifySectionDataSetChanged(int section) {
        int sections = getSectionCount();
        if (section < 0 || section >= sections) {
            return;
        }
        int count = getSectionItemCount(section);
        if (countsSeen != null && countsSeen.length == sections && countsSeen[section] == count) {
            notifyItemRangeChanged(headerPosition(section), 1 + count);
        } else {
            notifyDataSetChanged();
        }
    }

    // ------------------------------------------------------------------ RecyclerView.Adapter

    @Override
    public int getItemCount() {
        int sections = getSectionCount();
        int[] counts = new int[sections];
        int total = 0;
        for (int s = 0; s < sections; s++) {
            counts[s] = getSectionItemCount(s);
            total += 1 + counts[s];
        }
        countsSeen = counts;
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            return (getSectionHeaderViewType(at[0]) << 1) | KIND_HEADER;
        }
        return (getSectionItemViewType(at[0], at[1]) << 1) | KIND_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int type = viewType >> 1;
        if ((viewType & 1) == KIND_HEADER) {
            HeaderViewHolder holder = onCreateHeaderViewHolder(parent, type);
            if (holder != null) {
                holder.sectionItemViewType = type;
            }
            return holder;
        }
        ItemViewHolder holder = onCreateItemViewHolder(parent, type);
        if (holder != null) {
            holder.sectionItemViewType = type;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, at[0]);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, at[0], at[1]);
        }
    }

    // ------------------------------------------------------------------ holders

    /** Holder of a section header row. */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private int sectionItemViewType;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        /** The header type this holder was created for (getSectionHeaderViewType). */
        public int getSectionItemViewType() {
            return sectionItemViewType;
        }
    }

    /** Holder of an item row; also usable as a plain holder by ordinary adapters. */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private int sectionItemViewType;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /** The item type this holder was created for (getSectionItemViewType); 0 outside this adapter. */
        public int getSectionItemViewType() {
            return sectionItemViewType;
        }
    }
}
