/*
 * Shows a full-screen guide for hiding apps, in which a marker image slides sideways in a loop
 * until the user presses back. setUp stores the all-apps container and starts the loop. Each pass
 * of the animation ends by hiding the image and posting a restart two seconds later, which only
 * goes ahead while mAnimRunning is still true. The back button clears that flag and the animation,
 * then tells the container and HideAppsLockUtils that the guide was dismissed.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.util.AnimationListenerAdapter;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class HideAppsGuideView extends FrameLayout {
    private TranslateAnimation guideAnim;
    private AllAppsContainerView mAllAppsContainerView;
    private Button mBackBtn;
    private ImageView mGuideImg;
    /**
     * Checked by the delayed restart. Clearing it is what ends the loop, since clearing the
     * animation alone would not cancel a restart that is already posted.
     */
    private boolean mAnimRunning;

    public HideAppsGuideView(@NonNull Context context) {
        this(context, null);
    }

    public HideAppsGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsGuideView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Moves the image along x only, from its own place to dp154 to the right.
        guideAnim = new TranslateAnimation(0, context.getResources().getDimension(R.dimen.dp154), 0, 0);
        guideAnim.setInterpolator(new AccelerateInterpolator());
        guideAnim.setDuration(500);
        // A repeat count of 1 plays the slide twice before onAnimationEnd fires, so each cycle is
        // two slides, then a 2000 ms pause with the image hidden.
        guideAnim.setRepeatCount(1);
        guideAnim.setAnimationListener(
                new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        mGuideImg.setVisibility(INVISIBLE);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mAnimRunning) {
                                    // Restarts the same animation object. onAnimationStart then
                                    // makes the image visible again.
                                    mGuideImg.startAnimation(animation);
                                }
                            }
                        }, 2000);
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        mGuideImg.setVisibility(VISIBLE);
                    }
                }
        );
    }

    private void startAnim() {
        mAnimRunning = true;
        mGuideImg.startAnimation(guideAnim);
    }

    private void stopAnim() {
        mAnimRunning = false;
        mGuideImg.clearAnimation();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBackBtn = findViewById(R.id.hide_apps_guide_back);
        mGuideImg = findViewById(R.id.hide_apps_guide_img);

        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The animation is stopped before the container is told to hide the guide, so no
                // restart is posted from a guide that is going away.
                stopAnim();
                mAllAppsContainerView.hideAppsGuideViewOnBackPressed();
                HideAppsLockUtils.handleGuideViewBackPressed();
            }
        });

        mGuideImg.setImageDrawable(new HideAppsGuideDrawable());
    }

    /**
     * Needs onFinishInflate to have run first, because startAnim uses mGuideImg. Calling it again
     * restarts the loop.
     */
    public void setUp(AllAppsContainerView allAppsContainerView) {
        mAllAppsContainerView = allAppsContainerView;
        startAnim();
    }

}
