/*
 * Runs while it is started. onCreate adds a non-focusable overlay image at the top-left corner of
 * the screen and stores the instance in a static field. onDestroy clears that field and removes
 * the view. chImage, which can be called statically from anywhere in the process, changes the
 * picture on the running instance. Binding is refused, because onBind returns null.
 */
package com.dorleLia.tallking.game;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * The floating widget: while this service runs, a floating image over other apps shows the pet's
 * state, which chImage switches.
 */
public class srvFloatingWidget extends Service {

    /**
     * The running service, or null; chImage does nothing without one.
     */
    private static srvFloatingWidget running;

    private WindowManager windowManager;
    ImageView image;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        image = new ImageView(this);
        // Starts on the wakeup picture, the same one that state 5 selects.
        image.setImageResource(R.drawable.ic_notif_wakeup);
        // From Android O on, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY, so
        // TYPE_PHONE is used only on older versions.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(image, params);
        // Set only after the view is attached, so chImage never reaches an image that is not on
        // screen.
        running = this;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so chImage stops using this instance before its view is removed.
        running = null;
        windowManager.removeView(image);
        super.onDestroy();
    }

    /**
     * Shows the pet's state: 1 play, 2 eat, 3 wc, 4 sleep, 5 wakeup; other values change nothing.
     */
    public static void chImage(int state) {
        int[] images = {R.drawable.ic_notif_play, R.drawable.ic_notif_eat, R.drawable.ic_notif_wc,
                R.drawable.ic_notif_sleep, R.drawable.ic_notif_wakeup};
        // State 3 maps to images[2], the wc picture. A state of 0, 6 or any negative value fails
        // the range check and changes nothing.
        if (running != null && state >= 1 && state <= images.length) {
            running.image.setImageResource(images[state - 1]);
        }
    }
}
