/*
 * Hooks for item touch handling: custom drawing of a moved child with its x and y offsets, plus
 * selected, cleared and released events.
 */
package unnamed;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

public interface ItemTouchCallback {

    void onChildDraw(Canvas c, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive);

    void onItemSelected(RecyclerView.ViewHolder source, int dataIndex);

    void onItemCleared(RecyclerView.ViewHolder source, int dataIndex);

    void onItemReleased(RecyclerView.ViewHolder source, int dataIndex);

}
