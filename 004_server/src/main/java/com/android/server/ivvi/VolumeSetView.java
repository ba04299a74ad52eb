/*
 * Volume panel for the music stream, capped at 70 percent of the stream's maximum. The seek bar
 * and the reduce, increase, mute and unmute controls each change mCurrentVolume, write it to
 * AudioManager, then call refreshUi, which syncs the seek bar position, the slider frame and which
 * of the two mute buttons shows. mSavedVolume holds the level to restore after muting, and tapping
 * the overlay hides the whole panel.
 */
package com.android.server.ivvi;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;


public class VolumeSetView extends FrameLayout {
    private View mRootView;
    private FrameLayout mMOverlayFrameLayout;
    private ImageView mMVolReduceImageView;
    private SeekBar mMVolSeekBar;
    private ImageView mMVolIncreaseImageView;
    private ImageView mMSeeBarBgImageView;
    private FrameLayout mMVolSlidingFrameLayout;
    private TextView mMVolSlidingTextView;
    private FrameLayout mMSilentModeFrameLayout;
    private FrameLayout mMResumeSilentModeFrameLayout;
    private AudioManager mAudioManager;
    private int mMaxVolume = 0;
    private int mCurrentVolume = 0;
    /**
     * Level restored by resumeSilence; 0 until a mute or a step down to zero sets it.
     */
    private int mSavedVolume = 0;

    public VolumeSetView(Context context){
        this(context, null);
    }

    public VolumeSetView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public VolumeSetView(Context context, AttributeSet attrs,
                          int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        mRootView= LayoutInflater.from(getContext()).inflate(R.layout.ivvi_volumeset, this,
                true);
        mMOverlayFrameLayout = (FrameLayout) mRootView.findViewById(R.id.flyt_overlay);
        mMSilentModeFrameLayout = (FrameLayout) mRootView.findViewById(R.id.flyt_silent_mode);
        mMResumeSilentModeFrameLayout = (FrameLayout) mRootView.findViewById(R.id.flyt_resume_silent);
        mMSeeBarBgImageView = (ImageView) mRootView.findViewById(R.id.iv_sk_bg);
        mMVolIncreaseImageView = (ImageView) mRootView.findViewById(R.id.iv_vol_increase);
        mMVolSeekBar = (SeekBar) mRootView.findViewById(R.id.sk_vol);
        mMVolReduceImageView = (ImageView) mRootView.findViewById(R.id.iv_vol_reduce);
        mMVolSlidingFrameLayout = (FrameLayout) mRootView.findViewById(R.id.flyt_slide);
        mMVolSlidingTextView = (TextView) mRootView.findViewById(R.id.tv_vol_slide);
        mMOverlayFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        mMVolReduceImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reduceVol();
            }
        });
        mMVolIncreaseImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseVol();
            }
        });
        mMSilentModeFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                makeSilence();
            }
        });
        mMResumeSilentModeFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeSilence();
            }
        });
        // The views must be found before init, since init configures the seek bar and refreshes
        // all of them.
        init();
    }

    private void init(){
        mAudioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        // Integer math rounds down: a stream maximum of 15 gives 15 * 70 / 100 = 10.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*70/100;
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(mCurrentVolume > mMaxVolume){
            mCurrentVolume = mMaxVolume;
        }
        mMVolSeekBar.setMax(mMaxVolume);
        mMVolSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write the volume; the setProgress call in moveSeekBar also lands
                // here with fromUser false and is ignored, so no feedback loop.
                if(fromUser){
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    // Reads back the level the system actually applied and clamps it to the cap
                    // before updating the UI.
                    mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if(mCurrentVolume > mMaxVolume){
                        mCurrentVolume = mMaxVolume;
                    }
                    refreshUi();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        refreshUi();
        mMVolSlidingFrameLayout.setVisibility(GONE);
    }

    private void refreshUi(){
        moveSeekBar();
        moveSlidingLayout();
        showButtons();
    }

    private void moveSeekBar(){
        if(mCurrentVolume > mMaxVolume){
            mCurrentVolume = mMaxVolume;
        }
        mMVolSeekBar.setProgress(mCurrentVolume);
    }

    private void showButtons(){
        // Exactly one of the mute and unmute buttons is visible: unmute at volume 0, mute
        // otherwise.
        if(mCurrentVolume <= 0){
            mMSilentModeFrameLayout.setVisibility(GONE);
            mMResumeSilentModeFrameLayout.setVisibility(VISIBLE);
        }else{
            mMSilentModeFrameLayout.setVisibility(VISIBLE);
            mMResumeSilentModeFrameLayout.setVisibility(GONE);
        }
    }

    private void moveSlidingLayout(){
        float width = mMSeeBarBgImageView.getWidth();
        // The bar's width is divided into max + 1 steps; a 440-pixel bar with max 10 gives 40
        // pixels each, so volume 5 sits 200 pixels from its left edge, shifted left by a fifth of
        // the slider's width. Widths read 0 before the first layout pass.
        float step = width/(mMVolSeekBar.getMax() + 1);
        float x = mMSeeBarBgImageView.getLeft() + step * mCurrentVolume - mMVolSlidingFrameLayout.getWidth() / 5.0f;
        mMVolSlidingFrameLayout.setX(x);
        if(mCurrentVolume <= 0){
            mMVolSlidingFrameLayout.setVisibility(GONE);
        }else{
            mMVolSlidingFrameLayout.setVisibility(GONE);
        }
        mMVolSlidingTextView.setVisibility(GONE);
    }

    private void resumeSilence(){
        // Resuming from a saved level of 0 gives 1, so unmuting always produces audible volume.
        if(mSavedVolume <= 0){
            mSavedVolume = 1;
        }
        mCurrentVolume = mSavedVolume;
        if(mCurrentVolume > mMaxVolume){
            mCurrentVolume = mMaxVolume;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
        refreshUi();
    }

    private void makeSilence(){
        // Stores the level before muting for resumeSilence to restore.
        mSavedVolume = mCurrentVolume;
        mCurrentVolume = 0;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
        refreshUi();
    }

    private void increaseVol(){
        // At or above the cap the volume is pinned to the cap rather than raised.
        if(mCurrentVolume >= mMaxVolume){
            mCurrentVolume = mMaxVolume;
        }else{
            mCurrentVolume++;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
        refreshUi();
    }

    private void reduceVol(){
        mCurrentVolume--;
        // Hitting zero by stepping down sets the restore level to 1, so a later unmute returns to
        // the lowest audible step.
        if(mCurrentVolume <= 0){
            mCurrentVolume = 0;
            mSavedVolume = 1;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
        refreshUi();
    }
}
