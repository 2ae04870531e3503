/*
 * Builds the float ball once from its layout. It attaches the ball to the activity's content the
 * first time it is shown and toggles its visibility after that. Clicking it opens the user center
 * through the SDK singleton. destroy detaches it, and a later show attaches it again.
 */
package com.brilebex.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 悬浮球：盖在Activity内容之上，点击打开用户中心
 */
class CuteCat {
    private Activity activity;
    private View ballView;

    CuteCat(final Activity activity) {
        this.activity = activity;
        // Inflated with no parent, so the layout's own root layout params are not applied; show
        // supplies its own params instead.
        this.ballView = activity.getLayoutInflater().inflate(R.layout.lmsdk_floatball, null);
        ImageView ball = (ImageView) this.ballView.findViewById(R.id.imageView2);
        ball.setBackgroundResource(R.drawable.lmsdk_float_ball_bg);
        ball.setImageResource(R.drawable.lmsdk_float_ball);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDK.getInstance().openUserCenter(activity);
            }
        });
    }

    void show() {
        // The parent check keeps repeated show calls from adding the same view twice, which would
        // throw because a view can have only one parent.
        if (this.ballView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.START | Gravity.CENTER_VERTICAL);
            this.activity.addContentView(this.ballView, params);
        }
        this.ballView.setVisibility(View.VISIBLE);
    }

    void hide() {
        // GONE keeps the view attached but takes up no space, so show only has to flip it visible
        // again.
        this.ballView.setVisibility(View.GONE);
    }

    /**
     * After this the view has no parent, so the next show adds it to the content again.
     */
    void destroy() {
        ViewGroup parent = (ViewGroup) this.ballView.getParent();
        if (parent != null) {
            parent.removeView(this.ballView);
        }
    }
}
