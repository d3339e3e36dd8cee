/*
 * Holds a map overlay's icon and its display parameters: anchor, scale, offset, alpha, rotation,
 * an index, and an id drawn from IdGenerator at construction. The setters only store values. A
 * one-way flag and a lock counter are kept for callers to read.
 */
package unnamed;

import com.amap.api.maps.model.BitmapDescriptor;

/**
 * 覆盖物的图标及显示参数
 *
 */

public final class OverlayMarker {
    private float anchorX = 0;
    private float anchorY = 0;

    private float scaleX = 1;
    private float scaleY = 1;

    private boolean flagged = false;
    private BitmapDescriptor icon;
    private float offsetX = 0;
    private float offsetY = 0;

    /**
     * Starts at 0, while both scale fields start at 1; only setAlpha changes it.
     */
    private float alpha = 0;

    private float rotation = 0;

    private int index;
    private String id;

    /**
     * Raised by lock and lowered by unlock with no bounds, so more unlock than lock calls make it
     * negative.
     */
    private int lockCount = 0;

    public OverlayMarker(BitmapDescriptor icon, int index) {
        this.icon = icon;
        this.index = index;
        // The id is fixed here and has no setter, while the index can later be replaced through
        // setIndex.
        this.id = IdGenerator.newId();
    }

    public final boolean isFlagged() {
        return flagged;
    }

    /**
     * Flagging is one-way, because no method clears the flag once it is set.
     */
    public final void markFlagged() {
        this.flagged = true;
    }

    public final float getAlpha() {
        return alpha;
    }

    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public final float getRotation() {
        return rotation;
    }

    public final void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public final float getOffsetX() {
        return offsetX;
    }

    public final void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public final float getOffsetY() {
        return offsetY;
    }

    public final void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public final float getAnchorY() {
        return anchorY;
    }

    public final void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }

    public final float getAnchorX() {
        return anchorX;
    }

    public final void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
    }

    public final float getScaleX() {
        return scaleX;
    }

    public final void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public final float getScaleY() {
        return scaleY;
    }

    public final void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public final BitmapDescriptor getIcon() {
        return icon;
    }

    public final int getIndex() {
        return index;
    }

    public final void lock() {
        lockCount++;
    }

    /**
     * release the lock
     */
    public final void unlock() {
        lockCount--;
    }

    public final int getLockCount() {
        return lockCount;
    }

    public final String getId() {
        return id;
    }

    public final void setIndex(int index) {
        this.index = index;
    }
}
