/*
 * Receives drag events for RecyclerView items: selection, each move between two holders with their
 * positions, and release.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

public interface ItemDragListener {

    void onItemSelected(RecyclerView.ViewHolder source, int dataIndex);

    void onItemMoved(RecyclerView.ViewHolder srcHolder, int srcPos, RecyclerView.ViewHolder targetHolder, int targetPos);

    void onItemReleased(RecyclerView.ViewHolder source, int dataIndex);

}
