/*
 * Reserves space above the first row of each header group in getItemOffsets and paints the headers
 * over the rows in onDrawOver. It takes them from a cache of view holders that getHeader creates,
 * binds, measures and lays out once per header id. The top visible row always gets its group's
 * header, held at the top edge and pushed up by the next group's header. After the groups change,
 * clearHeaderCache must be called, or headers bound to old data keep being drawn.
 */
package com.ixdelin.mobile.module.common.widget.stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the headers of a StickyHeaderAdapter: each group's first row gets room for its header
 * above it, and the header of the top row sticks to the top, pushed up by the next group's header.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    /**
     * Holds one holder per header id, bound at the first position that asked for that id; every
     * row of the group shares it.
     */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();
    /**
     * The list width the cached headers were measured at; when the width changes, the cache is
     * emptied.
     */
    private int width;

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    /** Forgets the made headers, e.g. after the rows changed. */
    public void clearHeaderCache() {
        headers.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only a group's first row is offset, by its header's measured height, which makes room
        // for the header drawn above it.
        if (position != RecyclerView.NO_POSITION && isFirstOfGroup(position)) {
            outRect.top = getHeader(parent, position).itemView.getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        long previous = -1;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long headerId = adapter.getHeaderId(position);
            // The first visible row always draws its header, even in the middle of a group; any
            // later row draws one only when it starts a new group.
            if (i != 0 && (headerId == previous || !isFirstOfGroup(position))) {
                continue;
            }
            previous = headerId;
            View header = getHeader(parent, position).itemView;
            // The header goes just above its row, but never above the list's top edge.
            int top = Math.max(0, child.getTop() - header.getHeight());
            if (i == 0) {
                // the sticking header is pushed up by the next group's header
                for (int j = 1; j < count; j++) {
                    int next = parent.getChildAdapterPosition(parent.getChildAt(j));
                    if (next != RecyclerView.NO_POSITION && adapter.getHeaderId(next) != headerId) {
                        int nextTop = parent.getChildAt(j).getTop() - getHeader(parent, next).itemView.getHeight();
                        // Example: the header height is 30 and the next group's first row is at
                        // top 40, so its header spans 10 to 40. top becomes min(0, 10-30) = -20,
                        // and the sticking header ends where the next one begins.
                        top = Math.min(top, nextTop - header.getHeight());
                        break;
                    }
                }
            }
            canvas.save();
            canvas.translate(child.getLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private boolean isFirstOfGroup(int position) {
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        if (parent.getWidth() != width) {
            // headers made before the list had this width are made again at it
            headers.clear();
            width = parent.getWidth();
        }
        long key = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(key);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            // Binding happens only here, when the holder is created, so later positions of the
            // same group reuse the first binding.
            adapter.onBindViewHolder(holder, position);
            View header = holder.itemView;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            // The height is unspecified so a wrap_content header takes its natural height; a
            // match_parent header gets the list's width minus its padding.
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                    header.getLayoutParams() == null ? ViewGroup.LayoutParams.MATCH_PARENT : header.getLayoutParams().width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                    header.getLayoutParams() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : header.getLayoutParams().height);
            header.measure(childWidthSpec, childHeightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(key, holder);
        }
        return holder;
    }
}
