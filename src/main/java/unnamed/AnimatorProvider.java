/*
 * Contract for building the animators to run on a view.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

public interface AnimatorProvider {

    Animator[] createAnimators(View view);

}
