/*
 * A slider for picking an integer incline between a minimum and maximum. The range is drawn as a
 * row of equal-width labels, and a sliding frame sits over the current value. reLayout rebuilds
 * the labels and the per-step width whenever the range changes, and refreshUi then repositions the
 * slider from mIncline. Touches on the label row preview a value while the finger moves and commit
 * it on release, notifying the listener both times. The value read from the system property
 * "persist.sys.sub" is used as an offset in the label text, clamping, conversion and positioning,
 * so these paths must agree on it.
 */
package com.android.server.ivvi;

import android.content.Context;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

public class InclineSetView extends FrameLayout {
    private View mRootView;
    protected TextView mInclineTextView ;
    protected FrameLayout mSlideFrameLayout;
    protected LinearLayout mInclineLinearLayout;
    /**
     * Both lists hold one entry per step, in the same order, so index i pairs a label with its
     * incline value; reLayout clears and refills both together.
     */
    private List<TextView> mLabelList = new ArrayList<>();
    private List<Integer> mValueList = new ArrayList<>();
    private int mMaxIncline = 18;
    private int mMinIncline = 0;
    private int mIncline = 0;

    /**
     * Updates both bounds with a single relayout, and returns without work when neither bound
     * changes.
     */
    public void resetMaxMin(int maxIncline,int minIncline){
        if(mMaxIncline == maxIncline && mMinIncline == minIncline)
            return;

        mMaxIncline = maxIncline;
        mMinIncline = minIncline;
        reLayout();
        refreshUi();
    }

    public int getMaxIncline() {
        return mMaxIncline;
    }

    public void setMaxIncline(int mMaxIncline) {
        if(this.mMaxIncline != mMaxIncline) {
            this.mMaxIncline = mMaxIncline;
            reLayout();
            refreshUi();
        }
    }

    public int getMinIncline() {
        return mMinIncline;
    }

    public void setMinIncline(int mMinIncline) {
        if(this.mMinIncline != mMinIncline) {
            this.mMinIncline = mMinIncline;
            reLayout();
            refreshUi();
        }
    }

    public int getIncline() {
        return mIncline;
    }

    /**
     * Clamps the input before storing it: with a maximum of 18, passing 25 stores 18. The lower
     * check allows values down to mMinIncline minus the property offset.
     */
    public void setIncline(int mIncline) {
            if(this.mIncline == mIncline)
                return;

            if(mIncline > mMaxIncline){
                this.mIncline = mMaxIncline;
            }else if(mIncline<mMinIncline-SystemProperties.getInt("persist.sys.sub", 0)){
                this.mIncline = mMinIncline;
            }else{
                this.mIncline = mIncline;
            }
            Log.e("wwzz","mIncline is "+mIncline+",mMinIncline is "+mMinIncline);
            refreshUi();
    }

    /**
     * Moves only the slider and leaves mIncline and the value text unchanged.
     */
    public void setInclineShowFirst(int mIncline) {
        moveByIncline(mIncline);
    }
    public InclineSetView(Context context) {
        this(context, null);
    }

    public InclineSetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InclineSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * initView must run before reLayout, because reLayout fills mInclineLinearLayout and refreshUi
     * moves mSlideFrameLayout.
     */
    private void initViews() {
        mRootView = LayoutInflater.from(getContext()).inflate(17367066, this, true);
        initView(mRootView);

        reLayout();
        refreshUi();
    }

    /**
     * Pixel geometry shared by the layout, positioning and hit-testing methods; reLayout sets
     * these values.
     */
    float widthPerIncline = 0;
    float width ;
    float slideWidth;
    float inleft;
    float outleft;
    int labelWidth;
    int flag = 0;
    private void reLayout(){
        slideWidth = 84;
        inleft = 17;
        outleft = 34;
        width = 1118;
        // One step per integer in the inclusive range: with bounds 0 and 18 there are 19 steps of
        // 1118/19 ≈ 58.84 px each.
        widthPerIncline = width/(mMaxIncline-mMinIncline+1);

        Log.e("wangzhendhz", "widthPerIncline is "+widthPerIncline + ",slideWidth is "+ slideWidth + ",width is "+width+",inleft is "+inleft+",outleft is"+outleft);


        // The views are cleared before the loop so that calling this again rebuilds the row from
        // the start instead of adding labels.
        mValueList.clear();
        mLabelList.clear();
        mInclineLinearLayout.removeAllViews();

        int startVal = mMinIncline;
        int val=startVal;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.bottomMargin = 15;

        // Adds one label per value from mMinIncline to mMaxIncline inclusive.
        for(int i= 0; i+startVal<=mMaxIncline;i++){
            val = startVal+i;
            TextView textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,30);
            textView.setGravity(Gravity.CENTER);

            textView.setTextColor(getResources().getColor(17170460));
            textView.setWidth((int)widthPerIncline);
            // Flag values 1, 2 and 3 tint the label background; value 3 also resets flag to 0, so
            // only the current label gets the blue tint.
            if(flag == 1){
                textView.setBackgroundColor(0xFF00FF00);
            }else if(flag == 2){
                textView.setBackgroundColor(0xFFFF0000);
            }else if(flag == 3){
                textView.setBackgroundColor(0xFF0000FF);
                flag = 0;
            }

            mInclineLinearLayout.addView(textView,layoutParams);
            mValueList.add(val);
            mLabelList.add(textView);
            // The shown text is the stored value minus the property offset, while mValueList keeps
            // the value before that offset.
            textView.setText(""+(val-SystemProperties.getInt("persist.sys.sub", 0)));
        }
    }

    private void refreshUi(){
        mInclineTextView.setText(mIncline+"");
        // With a minimum of 0, an offset of 0 and mIncline 5, endX = -17 + 58.84 × 5 ≈ 277.2.
        float endX = -inleft+widthPerIncline*(mIncline-mMinIncline +SystemProperties.getInt("persist.sys.sub", 0));
        Log.e("wwzz","refreshUi endX is "+endX+",mIncline is "+mIncline);
        mSlideFrameLayout.setX(endX);
    }

    /**
     * Returning true consumes every touch that reaches this view itself; dragging is handled by
     * the listener on the label row.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * DOWN and MOVE only preview a value under the finger; UP commits the value through
     * getOperateIncline.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    moveSlideLayoutToFinger(event.getX());
                    break;
                case MotionEvent.ACTION_UP:
                    getOperateIncline(event.getX());
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private InclineChangeListener mListener;

    public interface InclineChangeListener {
        void onInclineChanging(int oldIncline, int newIncline);

        void onInclineChanged(int oldIncline, int newIncline);
    }

    /**
     * Returns the value of the first step whose right edge is past x. The edge for index i is
     * (i+1)·widthPerIncline + inleft + outleft; with a step of 58.84, the first edge is about 109,
     * so x = 100 picks index 0.
     */
    private int calInclineByX(float x){
        Log.e("iiiin","calInclineByX labelWidth is"+labelWidth+",x is "+x+",widthPerIncline is "+widthPerIncline);
        int incline = mMinIncline;
        // If the stored width is below 100, the measured width of the row is used instead, and the
        // step width is recomputed from it.
        if( width <100){
            width = mInclineLinearLayout.getWidth();
            widthPerIncline = width/(mMaxIncline-mMinIncline+1);
        }

        for( int i=0; i<mLabelList.size(); i++){
            int target = (int) ((i+1)*widthPerIncline+inleft+outleft);

            if(x < target){
                incline = mValueList.get(i);
                break;
            }else if( target < inleft){
                incline = mValueList.get(0);
                break;
            }else if( i== mLabelList.size()-1){
                incline = mMaxIncline;
                break;
            }
        }
        if(incline > mMaxIncline){
            incline = mMaxIncline;
        }else if ( incline < mMinIncline){
            incline = mMinIncline;
        }
        // The offset is taken off after clamping, so the result can fall below mMinIncline.
        return incline - SystemProperties.getInt("persist.sys.sub", 0);
    }

    /**
     * Shows the previewed value and reports it as changing, but does not store it in mIncline.
     */
    private void moveSlideLayoutToFinger(float x){
        int incline = calInclineByX(x);
        mInclineTextView.setText((incline)+"");

        if(mListener != null){
            mListener.onInclineChanging(mIncline,incline);
        }

        // The slider is kept between inleft and inleft plus the full row width (17 to 1135 with
        // the default geometry).
        float endX = widthPerIncline*(incline - mMinIncline +SystemProperties.getInt("persist.sys.sub", 0));
        float right = inleft+widthPerIncline*(mMaxIncline-mMinIncline +1);
        Log.e("move","endX is "+ endX+",right is "+right+",widthPerIncline is "+widthPerIncline+",incline is "+incline);
        if(endX < inleft){
            endX = inleft;
        }else if(endX > right){
            endX = right;
        }
        mSlideFrameLayout.setX(endX );
    }
    /**
     * Applies a further 15 px shift to the left compared with refreshUi.
     */
    private void moveByIncline(int incline) {
        float endX = -(inleft+15)+widthPerIncline*(incline - mMinIncline + SystemProperties.getInt("persist.sys.sub", 0));
        Log.e("wangzhendhz", "moveByIncline endX is "+endX);
        mSlideFrameLayout.setX(endX);
    }
    /**
     * The listener runs before mIncline is updated, so it receives the old committed value and the
     * new one.
     */
    private void getOperateIncline(float x){
        int incline = calInclineByX(x);
        if(mListener != null){
            mListener.onInclineChanged(mIncline,incline);
        }
        mIncline = incline;
        refreshUi();
    }

    /**
     * Only the label row gets the touch listener; the slider and the value text do not respond to
     * touches.
     */
    private void initView(View rootView) {
        mInclineLinearLayout =(LinearLayout) rootView.findViewById(R.id.incline_linearlayout);
        mInclineTextView = (TextView) rootView.findViewById(R.id.incline_textview);
        mSlideFrameLayout = (FrameLayout) rootView.findViewById(R.id.slide_frame_layout);

        mInclineLinearLayout.setOnTouchListener(mTouchListener);
    }

    /**
     * A single listener is held, and each call replaces the previous one.
     */
    public void setInclineChangeListener(InclineChangeListener mLinstener){
        this.mListener = mLinstener;
    }

}
