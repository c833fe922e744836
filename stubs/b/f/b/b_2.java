package b.f.b;

import android.view.ViewGroup;

/**
 * Stand-in for a layout library's LayoutParams(width, height).
 */
public class b_2 extends ViewGroup.MarginLayoutParams {
    public b_2(int width, int height) {
        super(width, height);
    }
}
