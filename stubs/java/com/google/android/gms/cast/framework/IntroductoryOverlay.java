// Stand-in for Google Cast's IntroductoryOverlay: a full-window hint over the activity pointing
// users at the cast button. It goes away when tapped (telling the dismissed listener) or on
// remove(); with setSingleTime() it is shown at most once per install.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public interface IntroductoryOverlay {

    void show();

    void remove();

    interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    class Builder {
        private final Activity activity;
        private final MenuItem menuItem;
        private boolean singleTime;
        private String titleText = "Touch to cast media to your TV and speakers";
        private OnOverlayDismissedListener listener;

        public Builder(Activity activity, MenuItem menuItem) {
            if (activity == null || menuItem == null) {
                throw new IllegalArgumentException("activity and menuItem cannot be null");
            }
            this.activity = activity;
            this.menuItem = menuItem;
        }

        public Builder setSingleTime() {
            singleTime = true;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            this.listener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            return new OverlayImpl(this);
        }
    }

    final class OverlayImpl implements IntroductoryOverlay {
        private static final String PREFS = "googlecast";
        private static final String KEY_SHOWN = "googlecast-introOverlayShown";

        private final Builder builder;
        private FrameLayout view;

        OverlayImpl(Builder builder) {
            this.builder = builder;
        }

        @Override
        public void show() {
            Activity activity = builder.activity;
            if (view != null || activity.isFinishing() || !builder.menuItem.isVisible()) {
                return;
            }
            SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (builder.singleTime) {
                if (prefs.getBoolean(KEY_SHOWN, false)) {
                    return;
                }
                prefs.edit().putBoolean(KEY_SHOWN, true).apply();
            }
            TextView text = new TextView(activity);
            text.setText(builder.titleText);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            // Unlike the Cast SDK overlay, which spotlights the cast button, this stub only dims
            // the whole window behind centred title text, and reads the menu item only to check
            // that it is visible.
            view = new FrameLayout(activity);
            view.setBackgroundColor(0xCC000000);
            view.addView(text, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            view.setOnClickListener(v -> {
                remove();
                if (builder.listener != null) {
                    builder.listener.onOverlayDismissed();
                }
            });
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void remove() {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = null;
        }
    }
}
