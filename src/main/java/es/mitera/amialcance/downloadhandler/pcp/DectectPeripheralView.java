/*
 * Shows a full-size prompt view that sorts its touches and key presses by input source and reports
 * them to the owning EditPeripheralActivity through notifyPeripheral, as a category id plus a
 * code. Touches go from onTouchEvent to notifyMotionEvents, which reports only the press together
 * with its button state. Keys go through onKeyDown and onKeyUp to processKeyEvent, which reports
 * only the first press from joystick or keyboard sources. The activity reference given to the
 * constructor is the only state the two paths share.
 */
package es.mitera.amialcance.downloadhandler.pcp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import es.mitera.amialcance.downloadhandler.R;

import java.util.TimerTask;

public class DectectPeripheralView extends TextView{

    private static String TAG = "per";
    private EditPeripheralActivity activity;
    private DisplayMetrics display_metrics;
    public TimerTask timertask;

    /**
     * The caller's textSize is doubled for the prompt, so passing 12 gives 24 sp text.
     */
    public DectectPeripheralView(EditPeripheralActivity ctx, float textSize) {
        super(ctx);

        activity = ctx;

        /*
         *	get screen metrics
         */

        WindowManager wm;
        wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        display_metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(display_metrics);

        /*
         *	build view
         */

        setBackgroundColor(Color.argb(200, 120, 0, 0));
        setText(R.string.pleasetouch);
        setTextColor(Color.argb(255, 0, 150, 200));
        setTextSize(2*textSize);


        // Centering is applied only above Jelly Bean; on older releases the text keeps the default
        // gravity.
        if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            this.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);

    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * After the normal text drawing, a Paint with alpha 0 is spread over the whole canvas; under
     * the default blending this leaves the drawn content as it was.
     */
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAlpha(0);
        canvas.drawPaint(paint);
    }

    /**
     * Returning true keeps the whole gesture for this view, so later move and up events also
     * arrive here, though only the down is reported.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motion_event) {
        notifyMotionEvents(motion_event);
        return true;
    }

    void notifyMotionEvents(MotionEvent event) {

        /*
         *	Basic info
         */
        boolean is_joystick = false;
        // Sources are compared for exact equality here, unlike the bit tests in processKeyEvent,
        // so any source that matches none of the three constants, a touchscreen included, is
        // reported as ID_EVENT_TOUCHSCREEN.
        final boolean is_mouse = (event.getSource() == android.view.InputDevice.SOURCE_MOUSE);
        final boolean is_keyboard = (event.getSource() == android.view.InputDevice.SOURCE_KEYBOARD);
        // SOURCE_JOYSTICK is compared only from Honeycomb MR1 onward; on earlier releases
        // is_joystick stays false.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            is_joystick = (event.getSource() == android.view.InputDevice.SOURCE_JOYSTICK);
        }
        final int action = event.getAction();

        int source = event.getSource();
        Log.i(TAG,"source"+source);

        int id_event;
        if (is_joystick) {
            id_event = ID_EVENT_JOYSTICK;
        } else if (is_mouse) {
            id_event = ID_EVENT_MOUSE;
        } else if (is_keyboard) {
            id_event = ID_EVENT_KEYBOARD;
        } else {
            id_event = ID_EVENT_TOUCHSCREEN;
        }


        // Only ACTION_DOWN is reported, and its second argument is the pressed-button bit mask
        // from getButtonState rather than a key code.
        if(action == MotionEvent.ACTION_DOWN)
        {
            int button = event.getButtonState();
            Log.i(TAG,"button"+button);
            activity.notifyPeripheral(id_event, button);
        }
  }


    /**
     * Category ids that both the touch path and the key path pass as the first argument of
     * notifyPeripheral.
     */
    private final static int ID_EVENT_JOYSTICK = 1;
    private final static int ID_EVENT_MOUSE = 2;
    private final static int ID_EVENT_KEYBOARD = 3;
    private final static int ID_EVENT_TOUCHSCREEN = 4;

    private final static boolean IGNORE_REPEAT = true;


    @Override
    public boolean onKeyDown(int key_code, KeyEvent key_event) {
        return processKeyEvent(key_code, key_event, true);
    }

    @Override
    public boolean onKeyUp(int key_code, KeyEvent key_event) {
        return processKeyEvent(key_code, key_event, false);
    }

    /**
     * Both key directions end here and every call returns true, so key events are consumed; only a
     * down event does any work.
     */
    boolean processKeyEvent(int key_code, KeyEvent key_event, boolean is_down) {
        if(is_down) {

            int source = key_event.getSource();
            int repeat = key_event.getRepeatCount();

            int id_event;

            // The tests run in this order, so a source that carries both the joystick and the
            // keyboard bits is reported as a joystick.
            if((source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                id_event = ID_EVENT_JOYSTICK;
            }
            else
            if((source & InputDevice.SOURCE_MOUSE)    == InputDevice.SOURCE_MOUSE) {
                id_event = ID_EVENT_MOUSE;
            }
            else
            if((source & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) {
                id_event = ID_EVENT_KEYBOARD;
            }
            else {
                id_event = ID_EVENT_TOUCHSCREEN;
            }

            Log.i(TAG,"event_id"+id_event);
            final int id_action = key_event.getKeyCode();

            /*
             * joystick event: only the first press is reported
             */
            if(id_event == ID_EVENT_JOYSTICK) {
                if(repeat == 0) {

                    activity.notifyPeripheral(id_event, id_action);
                }

            }

            else
                if(id_event == ID_EVENT_KEYBOARD) {
                    if(repeat == 0) {
                        Log.i(TAG, "keycode "+id_action);
                        activity.notifyPeripheral(id_event, id_action);
                    }
                }

        }

        return true;
    }

    /**
     * Maps a MotionEvent action to a short label, with all hover actions mapped to move; any other
     * action, such as cancel, gives an empty string.
     */
    String motionActionToString(int action) {
        String s = "";
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                s = "down";
                break;
            case MotionEvent.ACTION_MOVE:
                s = "move";
                break;
            case MotionEvent.ACTION_UP:
                s = "up";
                break;
             case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_HOVER_ENTER:
                s = "move";
                break;
            case MotionEvent.ACTION_SCROLL:
                s = "scroll";
                break;
        }
        return s;
    }

}
