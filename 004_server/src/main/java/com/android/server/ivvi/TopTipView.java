/*
 * Inflates a one-line tip banner whose message text is shown in red, with a close image that
 * starts hidden. setText replaces the message and logs it. The single touch listener on both the
 * text and the close image consumes every touch, and none of its branches does anything.
 */
package com.android.server.ivvi;

import android.content.Context;
import android.graphics.Color;
import android.os.IIvviCoreManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


public class TopTipView extends FrameLayout {
    private static boolean DEBUG=true;
	/**
	 * Public sizes kept alongside the layout; the message width is set separately to the same 1366
	 * pixels in initView.
	 */
	public int width = 1366;
	public int height = 50;
    private View mRootView;
    private TextView tip_message_tv;
	private ImageView close_tip_mesg;
	private IIvviCoreManager mIIvviCoreManager;


	
    public TopTipView(Context context){
        this(context, null);
    }

    public TopTipView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public TopTipView(Context context, AttributeSet attrs,
                        int defStyleAttr){
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    private void initViews(){
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.ivvi_tipmessage_toppage, this,
                true);
        initView(mRootView);
    }

    private void initView(View rootView){
       tip_message_tv = (TextView) rootView.findViewById(R.id.tip_message_tv);
	   close_tip_mesg = (ImageView) rootView.findViewById(R.id.close_tip_mesg);
	   tip_message_tv.setWidth(1366);
       tip_message_tv.setOnTouchListener(mOnTouchListener);
	   close_tip_mesg.setOnTouchListener(mOnTouchListener);
	   close_tip_mesg.setVisibility(View.GONE);
    }

	public void setText(String tipmeseg) {
        tip_message_tv.setText(tipmeseg);
		tip_message_tv.setTextColor(Color.RED);
		Log.e("toptip","tipmeseg = " + tipmeseg);
    }

	
    /**
     * Returning true claims each gesture on the text and close image, so those touches do not
     * reach views underneath the banner.
     */
    private View.OnTouchListener mOnTouchListener = new OnTouchListener(){
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent){
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                switch (view.getId()) {
                    case R.id.tip_message_tv:
                        break;
                    case R.id.close_tip_mesg:
                        break;
                }
            }else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
			   
            }
            return true;
        }
    };
}
