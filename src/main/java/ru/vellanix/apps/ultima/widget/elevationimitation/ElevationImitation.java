/*
 * Paints a shadow drawable as its background only below Lollipop; on Lollipop and later it hides
 * itself and draws nothing. Every constructor passes its arguments to super first and then to
 * init, which sets the draw flag and, on older platforms, picks the drawable from the position
 * attribute; draw then checks that flag.
 */
package ru.vellanix.apps.ultima.widget.elevationimitation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import ru.vellanix.apps.ultima.R;

public final class ElevationImitation extends View {

    /**
     * Stored in mPosition and matched by the position attribute's values; the order TOP before
     * BOTTOM is what the IntRange on Position relies on.
     */
    public static final int POSITION_TOP    = 0;
    public static final int POSITION_BOTTOM = 1;

    @Position
    private int mPosition;
    /**
     * Written once in init and true only below Lollipop, so draw honours the platform check for
     * the view's whole life.
     */
    private boolean mWillDraw;

    public ElevationImitation(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ElevationImitation(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ElevationImitation(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ElevationImitation(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The constructors pass the attribute set and styles to super too, so id, visibility and
     * padding from a layout apply; here they are read for the position.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWillDraw = false;
            // Only VISIBLE is changed, so a view declared INVISIBLE stays INVISIBLE and still
            // takes space in the layout.
            if(getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
            }
        } else {
            mWillDraw = true;
            // Without attributes mPosition keeps its field default of 0, which is POSITION_TOP, so
            // a view built in code gets the top shadow while a layout without the attribute gets
            // the bottom one.
            if(attrs != null) {
                TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ElevationImitation, defStyleAttr, defStyleRes);
                mPosition = typedArray.getInt(R.styleable.ElevationImitation_position, POSITION_BOTTOM);
                typedArray.recycle();
            }
            setBackgroundResource(mPosition == POSITION_BOTTOM ? R.drawable.toolbar_bottom_shadow_compat : R.drawable.toolbar_top_shadow_compat);
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        // The background is painted inside super.draw, so skipping it leaves the view blank; the
        // lint check is suppressed because super is called only conditionally.
        if(mWillDraw) {
            super.draw(canvas);
        }
    }

    @IntDef(value = {POSITION_BOTTOM, POSITION_TOP})
    @IntRange(from = POSITION_TOP, to = POSITION_BOTTOM)
    @interface Position {
    }

}
