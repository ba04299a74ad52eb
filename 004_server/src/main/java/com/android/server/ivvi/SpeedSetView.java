/*
 * A horizontal speed picker: relayout fills a row with one equal-width number label per whole
 * speed from the rounded-up minimum to the maximum, and refreshUi moves a slider frame and a
 * readout to the stored speed. Touches on the label row map the finger's x to a label's value;
 * down and move events only preview it and report onSpeedChanging, while up stores it and reports
 * onSpeedChanged. Slider placement and hit testing both read widthPerSpeed and the label lists
 * that relayout fills, so any change to the bounds rebuilds the labels before refreshing.
 * Construction inflates the layout, finds the three views, then runs relayout and refreshUi in
 * that order.
 */
package com.android.server.ivvi;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

public class SpeedSetView extends FrameLayout{

    protected LinearLayout mMSpeedLinearLayout;
    protected TextView mMSpeedTextView;
    protected FrameLayout mMSlideFrameLayout;
    private View mRootView;
    private List<TextView> mLabelList = new ArrayList<TextView>();
    private List<Integer> mValueList = new ArrayList<Integer>();

    private float mMaxSpeed = 20.0f;
    private float mMinSpeed = 1.0f;
    private float mSpeed = 0;

    /**
     * Both bounds are taken as given; the row is rebuilt only when at least one of them differs
     * from the stored value.
     */
    public void resetMaxMin(float maxSpeed, float minSpeed){
        if (mMaxSpeed != maxSpeed || mMinSpeed != minSpeed){
            mMaxSpeed = maxSpeed;
            mMinSpeed = minSpeed;
            relayout();
            refreshUi();
        }
    }

    public float getMaxSpeed() {
        return mMaxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        if (mMaxSpeed != maxSpeed) {
            mMaxSpeed = maxSpeed;
            relayout();
            refreshUi();
        }
    }

    public float getMinSpeed() {
        return mMinSpeed;
    }

    public void setMinSpeed(float minSpeed) {
        if (mMinSpeed != minSpeed) {
            mMinSpeed = minSpeed;
            relayout();
            refreshUi();
        }
    }

    public float getSpeed() {
        return mSpeed;
    }

    /**
     * Clamps to the current bounds, so with 1 and 20 a call with 25 stores 20. The check compares
     * the raw argument, so a value that clamps to the stored speed still refreshes. No listener is
     * notified here.
     */
    public void setSpeed(float speed) {
        if(mSpeed != speed){
            if(speed > mMaxSpeed){
                mSpeed = mMaxSpeed;
            }else if( speed < mMinSpeed){
                mSpeed = mMinSpeed;
            }else{
                mSpeed = speed;
            }
            refreshUi();
        }
    }

    /**
     * Moves the slider without storing the speed or updating the readout.
     */
    public void setSpeedShowFirst(float mspeed){
        showBySpeed(mspeed);
    }
	 
    /**
     * Pixels per whole speed; stays 0 until relayout runs.
     */
    float widthPerSpeed = 0;
	
	/**
	 * Pixel sizes assigned in relayout: slider width, left inset, the extra offset used only by
	 * showBySpeed, and total row width.
	 */
	float slideWidth ;
	float inleft ;   
	float outleft;
	float width;
	int labelWidth;
	int flag = 0;
	
    private void relayout(){
	    slideWidth  = 84;
     	inleft  = 18;		 
    	outleft = 158;
    	width = 1124;
        // With the default bounds of 20 and 1 this is 1124 / 20 = 56.2 px per speed; the +1 counts
        // both ends as columns.
        widthPerSpeed = width / (mMaxSpeed-mMinSpeed+1); // begin, end are included
		Log.e("speedset","widthPerSpeed is " + widthPerSpeed);
        int val = 0;

        mValueList.clear();
        mLabelList.clear();
        mMSpeedLinearLayout.removeAllViews();

        // Starts one below the rounded-up minimum because the loop increments first, so a minimum
        // of 1.5 gives a first label of 2.
        val = (int) Math.ceil(mMinSpeed);
        val --;

        // Zero width with weight 1 shares the row equally among labels; the same params object is
        // reused for every label.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.bottomMargin = 15;

        // For bounds 1 and 20 this adds 20 labels, 1 through 20; a maximum of 20.5 still stops at
        // 20.
        while(val + 1 <= mMaxSpeed){
  			val += 1;
            TextView textView = new TextView(getContext());
 			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(17170460));
			textView.setWidth((int)widthPerSpeed);
			
			if(flag == 1){
				textView.setBackgroundColor(0xff00ff00);
            }
			else if(flag == 2){
				textView.setBackgroundColor(0xffff0000);
            }
			else if(flag == 3){
				textView.setBackgroundColor(0xff0000ff);				
				flag = 0;
			}
			
            mMSpeedLinearLayout.addView(textView, layoutParams);
            // Values and labels are added at the same index, which calSpeedByX relies on.
            mValueList.add(val);
            mLabelList.add(textView);
            textView.setText(val+"");
        }
    }

    private void refreshUi(){
		
		// width is 0 before the first relayout, so calling refreshUi first still builds the row.
		if(width <= 0){	
		  relayout();
		 }
		
		Log.e("speedset","mSpeed is " + mSpeed);
        mMSpeedTextView.setText((int)mSpeed+"");
        float startX = mMSlideFrameLayout.getX();
        // With minimum 1 and speed 5 this gives 4 * 56.2 - 18 = 206.8.
        float endX = (mSpeed-mMinSpeed) * widthPerSpeed -(inleft);
        Log.e("wwwwspeed", "startX is " + startX + ",endX is "+ endX + ",mSpeed is "+mSpeed);
        if(startX != endX){
            mMSlideFrameLayout.setX(endX);
        }
    }	

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch reaching this view so it does not pass to views behind it.
        return true;
    }
	private SpeedChangedListener mListener;

    private View.OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch(motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
			        moveSlideLayoutToFinger(motionEvent.getX());
                    break;
                case MotionEvent.ACTION_UP:
                    getOperateIncline(motionEvent.getX());
                    break;
            }
            return true;
        }
    };

    /**
     * Uses the first label's measured width as the column width, so the list must hold at least
     * one label. The first column whose right edge plus inleft plus 30 px lies beyond x gives the
     * value; with labelWidth 56 and x 100, column 0 wins since 100 < 104. An x beyond every column
     * yields the maximum.
     */
    private float calSpeedByX(float x) {
        float speed;
        labelWidth = mLabelList.get(0).getWidth();
        speed = mMinSpeed;
        for(int i = 0; i < mLabelList.size(); i++){
            if(x < ( (i+1) * labelWidth + inleft  +30) ){
                speed = mValueList.get(i);
			    break;
            }				
            if(i == mLabelList.size() - 1){
                speed = mMaxSpeed;
			    break;
            }				
        }
        if(speed > mMaxSpeed){
            speed = mMaxSpeed;
        }else if( speed < mMinSpeed){
            speed = mMinSpeed;
        }
        return speed;
    }

    /**
     * The listener receives the old stored speed before it is overwritten.
     */
    private void getOperateIncline(float x) {
        float speed = calSpeedByX(x);
        if (mListener != null) {
            mListener.onSpeedChanged(mSpeed, speed);
        }
        mSpeed = speed;
        refreshUi();
    }

    /**
     * Keeps the slider between -inleft and inleft plus the full span; with defaults the right
     * limit is 18 + 19 * 56.2 = 1085.8.
     */
    private void moveSlideLayoutToFinger(float x) {
        float speed = calSpeedByX(x);
        Log.e("slide", "speed is " + speed);
        if (mListener != null) {
            mListener.onSpeedChanging(mSpeed, speed);
        }
        mMSpeedTextView.setText((int)speed+"");
        float endX = ( -(inleft) + ((speed-mMinSpeed)*widthPerSpeed));

        float right = ( inleft + ((mMaxSpeed-mMinSpeed)*widthPerSpeed));
        if(endX < -(inleft)){
            endX = -(inleft);
        }else if( endX > right){
            endX = (right);
        }
        Log.e("slide", "endX is " + endX);
        mMSlideFrameLayout.setX(endX);
    }

    private void showBySpeed(float mspeed){
        // Subtracts outleft as well as inleft, so this places the slider further left than
        // refreshUi does for the same speed.
        float endX = (mspeed-mMinSpeed) * widthPerSpeed -(outleft+inleft);
        mMSlideFrameLayout.setX(endX);
    }

    public SpeedSetView(Context context){
        this(context, null);
    }

    public SpeedSetView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public SpeedSetView(Context context, AttributeSet attrs,
                        int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        // Inflates the layout directly into this view, so the three child views below are found
        // inside it.
        mRootView= LayoutInflater.from(getContext()).inflate(R.layout.ivvi_speedset, this,
                true);
        initView(mRootView);
        relayout();
        refreshUi();
    }

    private void initView(View rootView){
        mMSpeedLinearLayout= (LinearLayout) rootView.findViewById(R.id.ll_speed);
        mMSpeedTextView= (TextView) rootView.findViewById(R.id.tv_show_speed);
        mMSlideFrameLayout = (FrameLayout) rootView.findViewById(R.id.flyt_slide);
        // The listener sits on the label row, so touch x values are relative to that row.
        mMSpeedLinearLayout.setOnTouchListener(mTouchListener);
    }

    public void setSpeedChangeListener(SpeedChangedListener listener) {
        mListener = listener;
    }
	
    /**
     * fromSpeed is the stored speed; toSpeed is the value under the finger.
     */
    public interface SpeedChangedListener {
        void onSpeedChanging(float fromSpeed, float toSpeed);
        void onSpeedChanged(float fromSpeed, float toSpeed);
    }
}
