/*
 * Shows a dialog in which the user picks a colour from a hue ring or from white and black buttons,
 * and reports the choice to the caller's listener. onCreate builds the layout and embeds a
 * ColorPickerView. That view turns the angle of a touch on the ring into a colour by interpolating
 * a seven-entry list. The chosen colour is kept in the view's centre paint, which the ring
 * touches, the two colour buttons and the accept button all write or read. Tapping and releasing
 * inside the centre disc, or pressing accept, passes that colour to the listener and dismisses the
 * dialog.
 */
package es.mitera.fveviews;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Class that allows choose color.
 * 
 */
public class ColorPicker extends AlertDialog {

    /**
     * a color picker view.
     */
    private ColorPickerView colorPickerView;
    /**
     * a context.
     */
    private Context cntx;
    /**
     * Initial color.
     */
    private int mInitialColor;
    /**
     * OnColorChangedListener.
     */
    private OnColorChangedListener mListener;
    /**
     * Interface to color change.
     */
    OnColorChangedListener colorListener;

    /**
     * Construct.
     * 
     * @param context
     *            a context
     * @param listener
     *            OnColorChangedListener
     * @param color
     *            initial color
     */
    public ColorPicker(final Context context, final OnColorChangedListener listener, final int color) {
        // The listener is called without a null check once a colour is confirmed, so it must not
        // be null. The colour becomes the centre disc's first fill.
        super(context);
        cntx = context;
        mListener = listener;
        mInitialColor = color;
    }

    /**
     * Interface which listens color changed and gives a color.
     */
    public interface OnColorChangedListener {

        /**
         * For thay listens color changed.
         * 
         * @param color
         *            the color
         */
        void colorChanged(final int color);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** Contain a OnColorChangedListener. */
        colorListener = new OnColorChangedListener() {
            @Override
            public void colorChanged(final int color) {
                // Both confirming paths end here. The caller's listener gets the colour first and
                // the dialog closes after it returns.
                mListener.colorChanged(color);
                dismiss();
            }
        };
        // Set the color picker view
        colorPickerView = new ColorPickerView(getContext(), colorListener, mInitialColor);

        // ------------------- begin color picker layout ------------------
        /**
         * Construct this layout and add all the views.
         */
        final LinearLayout ll = new LinearLayout(getContext());
        // The outer column holds, from top to bottom, the inflated title bar, the wheel, the white
        // and black row and the accept row.
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(0, 0, 0, 20);
        ll.setBackgroundColor(0xFFDDDDDD);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.9f));

        // Inflated with no parent, so its root's own layout params are dropped and replaced by the
        // ones given in addView below.
        final LinearLayout title = (LinearLayout) getLayoutInflater().inflate(R.layout.custombar, null);

        title.setPadding(0, 0, 0, 10);

        ll.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.1f));

        // The view's onMeasure ignores the measure specs and always reports 400 by 450 pixels.
        ll.addView(colorPickerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 0.3f));

        // --------------- my button set -----------------
        final LinearLayout lboton = new LinearLayout(getContext());
        lboton.setOrientation(LinearLayout.HORIZONTAL);
        lboton.setPadding(10, 10, 10, 10);
        lboton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.4f));

        final Button btnb = new Button(getContext());
        btnb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
        btnb.setBackgroundColor(0xFFFFFFFF);
        btnb.setText(" Blanco");

        final Button btnn = new Button(getContext());
        btnn.setBackgroundColor(0xFF000000);
        btnn.setTextColor(0xFFFFFFFF);
        btnn.setText("Negro");
        lboton.addView(btnb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.3f));
        lboton.addView(btnn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.3f));

        // The white and black buttons bypass the ring. They write straight into the view's centre
        // paint, where the accept button reads the colour, and redraw so the disc shows it.
        btnn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                colorPickerView.mCenterPaint.setColor(Color.BLACK);
                colorPickerView.invalidate();
            }
        });
        btnb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    Log.d("ColorPicker", "color q seteo a mcenterPaint " + Color.WHITE);
                    colorPickerView.mCenterPaint.setColor(Color.WHITE);
                    colorPickerView.invalidate();

                } catch (Exception e) {
                    // Any exception is printed and not passed on.
                    e.printStackTrace();
                }
            }
        });
        final LinearLayout lbtna = new LinearLayout(getContext());
        lbtna.setOrientation(LinearLayout.VERTICAL);
        lbtna.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.7f));
        lbtna.setPadding(10, 10, 10, 10);
        final Button btn = new Button(getContext());
        btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));
        btn.setText("Aceptar");
        btn.setBackgroundColor(Color.rgb(162, 63, 151));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Reads whatever the disc currently holds, so with no touch or button press the
                // initial colour is confirmed.
                final int c = colorPickerView.mCenterPaint.getColor();
                colorListener.colorChanged(c);
            }
        });
        lbtna.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        ll.setGravity(Gravity.CENTER);
        ll.addView(lboton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f));
        ll.addView(lbtna, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        setContentView(ll);

    }

    /**
     * This class create a Canvas for draw the colors.
     */
    private static class ColorPickerView extends View {
        /** int color. */
        private final int[] mColors;
        /** For color. */
        protected Paint mPaint;
        /** For center draw. */
        public Paint mCenterPaint;
        /** a listener. */
        private OnColorChangedListener mListener;

        /**
         * Construct.
         * 
         * @param c
         *            a context
         * @param l
         *            a OnColorChangedListener
         * @param color
         *            the initial color
         */
        ColorPickerView(final Context c, final OnColorChangedListener l, final int color) {
            super(c);
            mListener = l;
            // Seven stops with the first colour repeated at the end, so both the gradient and
            // interpColor close the loop without a seam where the angle wraps from 1 back to 0.
            mColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
            // Swept around the ring's centre, as interpColor reads the touch's angle.
            Shader s = new SweepGradient(0, 0, mColors, null);

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setShader(s);
            mPaint.setStyle(Paint.Style.STROKE);
            // An 80-pixel stroke. onDraw pulls the ring radius in by half of it so the ring's
            // outer edge meets the 400-pixel width.
            mPaint.setStrokeWidth(80);

            mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCenterPaint.setColor(color);
            // This width is used only for the halo drawn while the centre is tracked, which places
            // it 20 pixels outside the 100-pixel disc. The default FILL style paints the disc
            // solid.
            mCenterPaint.setStrokeWidth(5 * 4);

        }

        @Override
        protected void onDraw(final Canvas canvas) {
            // r = 200 - 80 * 0.5 = 160, so the ring's stroke covers radii 120 to 200 around the
            // centre.
            final float r = CENTER_X - mPaint.getStrokeWidth() * 0.5f;

            // Moves the origin to (200, 200), the same point onTouchEvent measures touches from.
            canvas.translate(CENTER_X, CENTER_X);

            canvas.drawOval(new RectF(-r, -r, r, r), mPaint);
            Log.d("ColorPicker ", "color " + mCenterPaint.getColor());
            canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);

            // While a press that began in the disc is held, a halo is drawn just outside it. The
            // halo is opaque while the finger is still inside and half transparent once it has
            // moved out.
            if (mTrackingCenter) {
                final int c = mCenterPaint.getColor();
                mCenterPaint.setStyle(Paint.Style.STROKE);

                if (mHighlightCenter) {
                    mCenterPaint.setAlpha(0xFF);
                } else {
                    mCenterPaint.setAlpha(0x80);
                }
                canvas.drawCircle(0, 0, CENTER_RADIUS + mCenterPaint.getStrokeWidth(), mCenterPaint);

                // Restoring FILL and the saved colour undoes the style and alpha changes, so later
                // draws and the colour read back from the paint are unaffected.
                mCenterPaint.setStyle(Paint.Style.FILL);
                mCenterPaint.setColor(c);
            }
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            // Width is 2 × 200 = 400 and height 3 × 150 = 450, whatever the parent asks. The wheel
            // itself fills only the top 400 pixels.
            setMeasuredDimension(CENTER_X * 2, CENTER_Y * 3);
        }

        /**
         * Average between two int color.
         * 
         * @param s
         *            color 1 (source)
         * @param d
         *            color 2 (destination)
         * @param p
         *            porcentage average
         * @return int color
         */
        private int ave(final int s, final int d, final float p) {
            // A rounded linear step from s toward d. For s = 0, d = 255, p = 0.5 it gives 0 +
            // round(127.5) = 128. p = 0 returns s and p = 1 returns d.
            return s + Math.round(p * (d - s));
        }

        /**
         * Interpolates a color along the given color list.
         * 
         * @param colors
         *            the colors to interpolate between
         * @param unit
         *            position in the list, from 0 to 1
         * @return the interpolated color
         */
        private int interpColor(final int colors[], final float unit) {
            // Out-of-range positions clamp to the list's ends. For unit 1 the code below would
            // otherwise read colors[i + 1] one past the end.
            if (unit <= 0) {
                return colors[0];
            }
            if (unit >= 1) {
                return colors[colors.length - 1];
            }

            // With seven colours, unit 0.75 gives p = 4.5, so i = 4 and the remaining fraction 0.5
            // mixes entries 4 and 5 halfway, channel by channel.
            float p = unit * (colors.length - 1);
            final int i = (int) p;
            p -= i;

            final int c0 = colors[i];
            final int c1 = colors[i + 1];
            final int a = ave(Color.alpha(c0), Color.alpha(c1), p);
            final int r = ave(Color.red(c0), Color.red(c1), p);
            final int g = ave(Color.green(c0), Color.green(c1), p);
            final int b = ave(Color.blue(c0), Color.blue(c1), p);
            return Color.argb(a, r, g, b);

        }

        /** PI. */
        private static final float PI = 3.1415925f;

        /** Constant. */
        private static final int CENTER_X = 200;
        /** Constant. */
        private static final int CENTER_Y = 150;
        /** Constant. */
        private static final int CENTER_RADIUS = 100;

        /**
         * Track if center has been touched.
         */
        private boolean mTrackingCenter;
        /**
         * Track if cursor is touching center (in Canvas).
         */
        private boolean mHighlightCenter;

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            final float x = event.getX() - CENTER_X;
            // The wheel is drawn around (CENTER_X, CENTER_X), so the touch is read around it too.
            final float y = event.getY() - CENTER_X;
            // A point on or inside the 100-pixel disc counts as the centre. The ring and
            // everything beyond it count as outside.
            final boolean inCenter = Math.sqrt(x * x + y * y) <= CENTER_RADIUS;

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press that starts in the disc only highlights it. A press that starts anywhere
                // else falls through into the move case and sets the colour at once.
                mTrackingCenter = inCenter;
                if (inCenter) {
                    mHighlightCenter = true;
                    invalidate();
                    break;
                }

            case MotionEvent.ACTION_MOVE:
                if (mTrackingCenter) {
                    // Once a press has begun in the disc, moves never change the colour. They only
                    // toggle the highlight, and the view redraws only when it actually flips.
                    if (mHighlightCenter != inCenter) {
                        mHighlightCenter = inCenter;
                        invalidate();
                    }
                } else {
                    // Outside the disc the colour depends on the angle alone, not the distance.
                    // atan2 gives -π to π, dividing by 2π gives -0.5 to 0.5, and negative values
                    // are shifted up by 1. A touch straight above the centre gives -π/2, so unit
                    // -0.25 becomes 0.75.
                    float angle = (float) Math.atan2(y, x);

                    float unit = angle / (2 * PI);
                    if (unit < 0) {
                        unit += 1;
                    }

                    mCenterPaint.setColor(interpColor(mColors, unit));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing confirms only if the press began in the disc and ends there. A release
                // elsewhere just clears the highlight.
                if (mTrackingCenter) {
                    if (inCenter) {
                        mListener.colorChanged(mCenterPaint.getColor());
                    }
                    mTrackingCenter = false;
                    invalidate();
                }
                break;
            default:
                break;
            }
            // Returning true for every action keeps later move and up events coming to this view.
            return true;
        }
    }
}
