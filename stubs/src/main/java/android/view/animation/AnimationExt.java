/*
 * Stand-in for the OEM member Animation.initialize(width, height, parentWidth, parentHeight,
 * offsetX, offsetY): initializes the animation and moves it by the offset for its whole run (a set
 * gets a fixed translation added; an animation alone is only initialized).
 */
package android.view.animation;

public final class AnimationExt {
    private AnimationExt() {
    }

    public static void initialize(Animation animation, int width, int height, int parentWidth,
            int parentHeight, int offsetX, int offsetY) {
        if (animation instanceof AnimationSet && (offsetX != 0 || offsetY != 0)) {
            TranslateAnimation offset = new TranslateAnimation(offsetX, offsetX, offsetY, offsetY);
            offset.setDuration(animation.getDuration());
            ((AnimationSet) animation).addAnimation(offset);
        }
        animation.initialize(width, height, parentWidth, parentHeight);
    }
}
