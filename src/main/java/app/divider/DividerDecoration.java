/*
 * A RecyclerView item decoration for a LinearLayoutManager that leaves a gap before each item,
 * sized to a drawable loaded from a resource, and paints that drawable into the gaps.
 * getItemOffsets runs during layout, stores the layout manager's orientation and sets the insets.
 * onDraw reads that stored orientation to pick a drawing routine, so it depends on offsets having
 * been computed first.
 */
package app.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    /**
     * Not final because each getItemOffsets call rewrites it and onDraw reads it; before the first
     * call it keeps the int default of 0.
     */
    private int orientation;
    private final boolean includeEdges;

    public DividerDecoration(Context context, int resId, boolean includeEdges) {
        divider = ContextCompat.getDrawable(context, resId);
        this.includeEdges = includeEdges;
    }

    @Override
    public void onDraw(@NonNull Canvas c, RecyclerView parent, @NonNull RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawVerticalDivider(c, parent);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalDivider(c, parent);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Without edges, adapter position 0 gets no inset, so no gap appears before the first
        // item, and the orientation is not refreshed for it.
        if (includeEdges || parent.getChildAdapterPosition(view) != 0) {
            var isLastItem = parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
            // The cast fails with ClassCastException if the list uses any other layout manager.
            orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();

            if (orientation == LinearLayoutManager.HORIZONTAL) {
                outRect.left = divider.getIntrinsicWidth();
                if (isLastItem && !includeEdges) {
                    outRect.right = divider.getIntrinsicWidth();
                }
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.top = divider.getIntrinsicHeight();
                if (isLastItem && !includeEdges) {
                    outRect.bottom = divider.getIntrinsicHeight();
                }
            }
        }
    }

    private void drawVerticalDivider(Canvas c, RecyclerView parent) {
        var paddingTop = parent.getPaddingTop();
        var paddingBottom = parent.getHeight() - parent.getPaddingBottom();

        var childCount = parent.getChildCount();

        // Stops one short of the attached children, so no divider is drawn after the last visible
        // child.
        for (var i = 0; i < childCount - 1; i++) {
            var view = parent.getChildAt(i);
            var params = (RecyclerView.LayoutParams) view.getLayoutParams();

            // The divider begins just past the child's right margin; for example, right 300,
            // margin 8 and width 2 give horizontal bounds of 308 to 310.
            var paddingLeft = view.getRight() + params.rightMargin;
            var paddingRight = paddingLeft + divider.getIntrinsicWidth();

            divider.setBounds(paddingLeft, paddingTop, paddingRight, paddingBottom);
            divider.draw(c);
        }
    }

    private void drawHorizontalDivider(Canvas c, RecyclerView parent) {
        var paddingLeft = parent.getPaddingLeft();
        var paddingRight = parent.getWidth() - parent.getPaddingRight();

        var childCount = parent.getChildCount();

        for (var i = 0; i < childCount - 1; i++) {
            var view = parent.getChildAt(i);
            var params = (RecyclerView.LayoutParams) view.getLayoutParams();

            // This mirrors the vertical case: the divider spans the parent's padded width and
            // starts just below the child's bottom margin.
            var paddingTop = view.getBottom() + params.bottomMargin;
            var paddingBottom = paddingTop + divider.getIntrinsicHeight();

            divider.setBounds(paddingLeft, paddingTop, paddingRight, paddingBottom);
            divider.draw(c);
        }
    }

}
