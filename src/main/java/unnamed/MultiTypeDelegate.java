package unnamed;

import android.util.SparseIntArray;

import java.util.List;

public abstract class MultiTypeDelegate<T> {

    private SparseIntArray typeMap = new SparseIntArray();

    /**
     * get type for each item
     * @param t item data
     * @return item type
     */
    protected abstract int getItemType(T t);

    /**
     * Null entries return -255 without calling getItemType, so subclasses never receive null.
     */
    public final int getItemTypeAt(List<T> data, int position) {
        T t = data.get(position);
        if (t != null) {
            return getItemType(t);
        }
        return -255;
    }

    /**
     * Keys missing from typeMap return -404.
     */
    public final int getTypeForKey(int key) {
        return typeMap.get(key, -404);
    }
}
