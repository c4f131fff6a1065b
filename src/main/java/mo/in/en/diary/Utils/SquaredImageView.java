package mo.in.en.diary.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Custom {@link android.widget.ImageView} class that enables us to easily create its square version.
 */
final class SquaredImageView extends ImageView {

    /** Constructors */
    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Here is where we set our image view as a square.
     * The important lies on using its measured width to call {@code setMeasuredDimension } method.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the normal measure pass and is reused as height, so the view stays
        // square whatever height the layout asks for.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
