/*
 * Base for list item animations. Subclasses supply an item layout, alpha and scale view ids, and
 * an optional slide view id. applyAnimation passes each of these ids, with a boolean, to the
 * holder's a method according to the stored mode.
 */
package unnamed;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class BaseItemAnimation {

    /**
     * Selects the branch in applyAnimation: only 1 to 4 do anything, and any other value,
     * including the default 0, leaves the holder untouched.
     */
    private int animationMode;
    private boolean firstOnly;

    public void setAnimationMode(int animationMode) {
        this.animationMode = animationMode;
    }

    public int getAnimationMode() {
        return animationMode;
    }

    public void applyAnimation(BaseViewHolder holder)
    {
        // Mode 1 passes false for all three views; modes 2, 3 and 4 pass true for just the alpha,
        // scale or slide view respectively.
        switch (animationMode)
        {
            case 1:
                applyAlpha(holder, false);
                applyScale(holder, false);
                applySlide(holder, false);
                break;
            case 2:
                applyAlpha(holder, true);
                applyScale(holder, false);
                applySlide(holder, false);
                break;
            case 3:
                applyAlpha(holder, false);
                applyScale(holder, true);
                applySlide(holder, false);
                break;
            case 4:
                applyAlpha(holder, false);
                applyScale(holder, false);
                applySlide(holder, true);
                break;
            default:
                break;
        }
    }

    private void applyAlpha(BaseViewHolder holder, boolean first)
    {
        holder.a(getAlphaViewId(), first);
    }

    private void applyScale(BaseViewHolder holder, boolean first)
    {
        holder.a(getScaleViewId(), first);
    }

    private void applySlide(BaseViewHolder holder, boolean first)
    {
        // An id of 0 means there is no slide view, so no call is made and, in mode 4, the true
        // flag reaches no view.
        int viewId = getSlideViewId();
        // the slide view is optional
        if (viewId != 0)
        {
            holder.a(viewId, first);
        }

    }

    @LayoutRes
    public abstract int getItemLayoutId();

    @IdRes
    protected abstract int getAlphaViewId();

    @IdRes
    protected abstract int getScaleViewId();

    @IdRes
    protected abstract int getSlideViewId();

    /**
     * With no slide view (id 0) this returns true whatever firstOnly holds; otherwise it returns
     * firstOnly, which is false unless set.
     */
    public final boolean isFirstOnly(){
        if (getSlideViewId() == 0){
            return true;
        }
        return firstOnly;
    }
}
