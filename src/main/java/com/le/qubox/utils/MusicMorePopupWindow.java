/*
 * Builds a popup from a layout resource through a fluent Builder and dims the host activity's
 * window to a chosen alpha until the popup is dismissed. Callers set the layout, size, dim level
 * and outside-touch behaviour, then call create. create inflates the layout, lets a listener wire
 * up its child views, and returns the popup without showing it.
 */
package com.le.qubox.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * @describe A PopupWindow over a layout, dimming the window behind it while it shows
 */
public class MusicMorePopupWindow extends PopupWindow {

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    /**
     * Private, so popups come only from Builder.create.
     */
    private MusicMorePopupWindow(View view, int width, int height) {
        super(view, width, height);
    }

    public static class Builder {
        private final Context context;
        private int layoutResId;
        private int width;
        private int height;
        private ViewInterface listener;
        /**
         * Window alpha while the popup exists; 1 leaves the window undimmed and 0.5 halves it.
         */
        private float level = 1f;
        private boolean outsideTouchable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            this.listener = listener;
            return this;
        }

        public Builder setBackGroundLevel(float level) {
            this.level = level;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public MusicMorePopupWindow create() {
            // Inflated with no parent, so the root's own layout_ attributes are ignored and the
            // size comes from width and height.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            MusicMorePopupWindow popupWindow = new MusicMorePopupWindow(view, width, height);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(outsideTouchable);
            // Focus follows the same flag, so an outside-touchable popup also takes key events
            // such as back.
            popupWindow.setFocusable(outsideTouchable);
            if (listener != null) {
                // Runs before the popup is returned, so the listener can find and wire views in
                // the freshly inflated layout.
                listener.getChildView(view, layoutResId);
            }
            // Dimming needs an activity window; with any other context the popup gets neither
            // dimming nor the dismiss hook.
            if (context instanceof Activity) {
                final Window window = ((Activity) context).getWindow();
                // The dim is applied when create runs, not when the popup is shown.
                setAlpha(window, level);
                popupWindow.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Restores full opacity on dismiss, whatever alpha the window had before.
                        setAlpha(window, 1f);
                    }
                });
            }
            return popupWindow;
        }

        private static void setAlpha(Window window, float alpha) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }
}
