/*
 * Static helpers that animate Android views: expand and collapse built from custom Animation
 * subclasses, slide, fade and scale effects that show or hide a view, and a top-margin slide
 * driven by ObjectAnimator through a small wrapper. The show methods act only on a view that is
 * not already VISIBLE and make it visible before their animation starts. The hide methods set the
 * requested visibility when their animation begins. Each call builds and starts its own animation,
 * and calls share no state.
 */
package AnimationUtils;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class Animatronic {
    // ANIMATIONAL TOOLS
    public static void expandView(final View v, int _startOffset) {
        // The parent's width, exactly, and any height: the measured height is the content's.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Set to 1 px before the view becomes visible, so the first frame does not show it at full
        // height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Until the last frame the height is the elapsed fraction of the target: 300 px at
                // 0.5 gives 150 px. The final frame switches to WRAP_CONTENT, so later content
                // changes still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration: 2 ms per dp of height
        animation.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density) * 2);
        animation.setStartOffset(_startOffset);

        v.startAnimation(animation);
    }

    /**
     * Shrinks v from its last measured height, then leaves it GONE with a layout height of 0 until
     * it is measured again. The 2 ms per dp rule applies here too, so a view never measured gets a
     * 0 ms animation.
     */
    public static void collapseView(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view instead of applying a height. Earlier frames
                // subtract the elapsed share, so 200 px at 0.25 leaves 150 px.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration: 2 ms per dp of height
        animation.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density) * 2);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs after the final frame has set GONE, so the params hold 0 rather than the
                // last interpolated height.
                v.getLayoutParams().height = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(animation);
    }

    /**
     * The from and to values are fractions of the view's own size: _fromY 1 and _toY 0 start one
     * full view height below its place and end in it. The decelerate interpolator slows the motion
     * near the end.
     */
    public static void showView_Translate(View _v, int _duration, int _startOffset, float _fromX, float _toX, float _fromY, float _toY) {
        if (_v != null && _v.getVisibility() != View.VISIBLE) {
            _v.setVisibility(View.VISIBLE);
            Animation animationShow = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, _fromX,                 // oldVal
                    Animation.RELATIVE_TO_SELF, _toX,                  // newVal
                    Animation.RELATIVE_TO_SELF, _fromY,                // oldVal
                    Animation.RELATIVE_TO_SELF, _toY);                // newVal
            animationShow.setInterpolator(new DecelerateInterpolator());
            animationShow.setDuration(_duration);
            animationShow.setStartOffset(_startOffset);
            animationShow.willChangeBounds();
            _v.startAnimation(animationShow);
        }
    }

    /**
     * Animates the top margin from _from to _to pixels. ObjectAnimator maps the name "marginTop"
     * to ViewAnimatorHelper.setMarginTop and calls it on each frame. Runs whatever the view's
     * visibility. With setAutoCancel(false), starting another animator on the same target and
     * property does not cancel this one.
     */
    public static void translateView(View _v, int _duration, int _startOffset, int _from, int _to) {
        if (_v != null) {
            ObjectAnimator animationShow = ObjectAnimator.ofInt(new ViewAnimatorHelper(_v), "marginTop", _from, _to);
            animationShow.setDuration(_duration);
            animationShow.setStartDelay(_startOffset);
            animationShow.setAutoCancel(false);
            animationShow.setInterpolator(new AccelerateDecelerateInterpolator());
            animationShow.start();
        }
    }

    public static void showView_Alpha(View _v, int _duration, int _startOffset) {
        if (_v != null && _v.getVisibility() != View.VISIBLE) {
            _v.setVisibility(View.VISIBLE);
            Animation animationShow = new AlphaAnimation(0f, 1f);
            animationShow.setInterpolator(new AccelerateDecelerateInterpolator());
            animationShow.setDuration(_duration);
            animationShow.setStartOffset(_startOffset);
            _v.startAnimation(animationShow);
        }
    }

    /**
     * After _startOffset ms via postDelayed, starts a fade from opaque to transparent and sets
     * _visibility in the same step. The visibility therefore changes as the fade begins, not when
     * it ends.
     */
    public static void hideView_Alpha(final View _v, int _duration, int _startOffset, final int _visibility) {
        if (_v != null) {
            final Animation animationShow = new AlphaAnimation(1f, 0f);
            animationShow.setInterpolator(new AccelerateDecelerateInterpolator());
            animationShow.setDuration(_duration);
            _v.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   if (_v != null) {
                                       _v.startAnimation(animationShow);
                                       _v.setVisibility(_visibility);
                                   }
                               }
                           }, _startOffset
            );
        }
    }

    /**
     * Squashes _v toward its horizontal centre line while its width stays the same. It waits a
     * fixed 500 ms, runs for 500 ms and applies _visibility as the animation starts.
     */
    public static void hideView_Scale(final View _v, final int _visibility) {
        if (_v != null) {
            final ScaleAnimation animationShow =
                    new ScaleAnimation(
                            1f, 1f, // Start and end values for the X axis scaling
                            1f, 0f, // Start and end values for the Y axis scaling
                            Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                            Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
            animationShow.setInterpolator(new DecelerateInterpolator());
            animationShow.setDuration(500);
            _v.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   if (_v != null) {
                                       _v.startAnimation(animationShow);
                                       _v.setVisibility(_visibility);
                                   }
                               }
                           }, 500
            );
        }
    }

    /**
     * _pivotX is the horizontal pivot as a fraction of the view's width, with 0 at the left edge
     * and 1 at the right. The vertical pivot is fixed at the centre, and the bounce interpolator
     * overshoots at the end.
     */
    public static void showView_Scale(View _v, int _duration, int _startOffset, float _fromX, float _toX, float _fromY, float _toY, float _pivotX) {
        if (_v != null && _v.getVisibility() != View.VISIBLE) {
            _v.setVisibility(View.VISIBLE);

            final ScaleAnimation animationShow = new ScaleAnimation(
                    _fromX, _toX, // Start and end values for the X axis scaling
                    _fromY, _toY, // Start and end values for the Y axis scaling
                    Animation.RELATIVE_TO_SELF, _pivotX, // Pivot point of X scaling
                    Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
            animationShow.setInterpolator(new BounceInterpolator());
            animationShow.setDuration(_duration);
            animationShow.setStartOffset(_startOffset);

            _v.startAnimation(animationShow);
        }
    }


    /**
     * Property target for ObjectAnimator. Each setter writes one margin and reassigns the params,
     * which requests a new layout. It then calls measure(0, 0), meaning UNSPECIFIED in both
     * dimensions. Params that are not MarginLayoutParams throw ClassCastException.
     */
    private static class ViewAnimatorHelper {
        final View mView;

        public ViewAnimatorHelper(View _v) {
            mView = _v;
        }

        public void setMarginLeft(int margin) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            params.leftMargin = margin;
            mView.setLayoutParams(params);
            mView.measure(0, 0);
        }

        public void setMarginRight(int margin) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            params.rightMargin = margin;
            mView.setLayoutParams(params);
            mView.measure(0, 0);
        }

        public void setMarginTop(int margin) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            params.topMargin = margin;
            mView.setLayoutParams(params);
            mView.measure(0, 0);
        }

        public void setMarginBottom(int margin) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            params.bottomMargin = margin;
            mView.setLayoutParams(params);
            mView.measure(0, 0);
        }
    }

}
