package android.support.v7.widget.touch;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Moves a dragged or swiped item view.
 */
interface ItemTouchUIUtil {

    void clearView(View view);

    void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive);
}
