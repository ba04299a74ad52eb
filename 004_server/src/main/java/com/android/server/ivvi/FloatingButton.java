/*
 * A FrameLayout that inflates a layout and turns taps on one child frame into broadcasts that ask
 * for a floating view to be shown or hidden. The class never changes its own visibility state.
 * isFloatingViewShow is only written through setIsFloatingViewShow, and each click reads it to
 * pick the showFlag extra. All constructors chain to the three-argument one, which inflates the
 * layout and wires the click listener.
 */
package com.android.server.ivvi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IIvviCoreManager;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;


import java.util.Timer;

public class FloatingButton extends FrameLayout {

    public int width=80;
    public int height=80;
    private View mRootView;
    private Timer showOpTimer = null;
    private MyHandler handler = null;
    private Context mContext;
    private FrameLayout showLayout;
    private ImageView back;
    private int isFloatingViewShow = -1; // -1 start , 0 hide, 1 show;
    private IIvviCoreManager mIIvviCoreManager ;


    /**
     * Created in initViews with the no-argument constructor, so it binds to the Looper of the
     * thread that constructs the view; handleMessage gives no message code its own case.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    }

	public int getIsFloatingViewShow() {
		return isFloatingViewShow;
	}

	public void setIsFloatingViewShow(int isFloatingViewShow) {
		this.isFloatingViewShow = isFloatingViewShow;
	}

    public FloatingButton(Context context) {
        this(context, null);
    }

    public FloatingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();

    }

    private void initViews() {
        // attachToRoot is true, so the layout's children are added to this FrameLayout and the
        // returned root is this view itself.
        mRootView = LayoutInflater.from(getContext()).inflate(17367065, this, true);
        handler = new MyHandler();
        initView(mRootView);
    }
    private void initView(View rootView) {
        showLayout = (FrameLayout) rootView.findViewById(R.id.floatview_show_bt);
        // One Intent is reused for every click; putExtra overwrites showFlag, so each broadcast
        // carries only the value chosen for that tap.
        final Intent intent = new Intent("com.android.yuedong.FLOAT_VIEW_SHOW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        
        Log.e("wangzhendhz", "init isFloatingViewShow is "+isFloatingViewShow);
        showLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	Log.e("wangzhendhz", "click isFloatingViewShow is "+isFloatingViewShow);
                // For example, after setIsFloatingViewShow(0) a tap sends showFlag "1"; at the
                // starting -1 or at 1 it sends "0"; any other stored value sends nothing.
                if (isFloatingViewShow == 0) {
                	intent.putExtra("showFlag", "1");
                	mContext.sendBroadcast(intent);
                } else if (isFloatingViewShow == -1 || isFloatingViewShow == 1) {
                    intent.putExtra("showFlag", "0");
                    mContext.sendBroadcast(intent);
                }
            }
        });
    }
}
