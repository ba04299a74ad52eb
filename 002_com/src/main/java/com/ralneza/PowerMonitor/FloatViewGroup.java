/*
 * A draggable overlay panel holding a single white TextView, centred horizontally in a vertical
 * layout. The owning service passes its window layout params through setParams; touch events then
 * move the panel by rewriting those params and calling WindowManager.updateViewLayout. The last
 * position is kept in static fields, so a new instance in the same process can start where the
 * previous one was left.
 */
package com.ralneza.PowerMonitor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FloatViewGroup extends LinearLayout {
    private Context mContext;
    private TextView tv;
    private static float current_x;
    private static float current_y;
    private WindowManager.LayoutParams wmParams = null;
    private float mTouchStartX;
    private float mTouchStartY;
    private float x;
    private float y;
    private WindowManager wm = (WindowManager) getContext().getApplicationContext()
            .getSystemService("window");

    public FloatViewGroup(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

    }

    /**
     * Does nothing until setParams has supplied the params. Subtracting the touch offset inside
     * the view keeps the grabbed point under the finger: raw x 500 with a touch at view x 40 puts
     * the window's left edge at 460.
     */
    private void updateViewPosition() {
        if (wmParams == null) return;
        wmParams.x = (int) (x - mTouchStartX);
        wmParams.y = (int) (y - mTouchStartY);
        current_x = x - mTouchStartX;
        current_y = y - mTouchStartY;
        wm.updateViewLayout(this, wmParams);
    }

    public float getCurrentX() {
        return current_x;
    }

    public float getCurrentY() {
        return current_y;
    }

    /**
     * Returns true so the view keeps receiving MOVE and UP after DOWN. The raw y is lowered by 25
     * before use; on DOWN the static position holds the raw point until a move overwrites it with
     * the offset-adjusted one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x = event.getRawX();
        y = event.getRawY() - 25;
        current_x = x;
        current_y = y;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                updateViewPosition();
                mTouchStartX = mTouchStartY = 0;
                break;
        }
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        wmParams = params;
    }

    public void setTextViewText(String text) {
        tv.setText(text);
    }

}
