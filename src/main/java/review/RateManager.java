/*
 * Runs a staged rating prompt over a dimmed overlay and keeps its state in the RATE_MANAGER_DATA
 * shared preferences. On yes the main dialog leads to a second dialog, and on no to a feedback
 * dialog. The second dialog can start the Play in-app review, postpone, or also fall through to
 * feedback, and feedback goes out through a mail chooser. Whether to ask rests on the persisted
 * askForReview flag, a session counter the host bumps with setSessionCount, and the per-instance
 * showedInThisSession flag. A layout listener on the decor view moves the feedback block when the
 * visible height jumps.
 */
package review;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class RateManager {

    /**
     * Name of the shared preferences file that holds askForReview, sessionCount and flow.
     */
    public static final String STATE_DATA = "RATE_MANAGER_DATA";

    private ReviewManager reviewManager;
    /**
     * Set when the main dialog opens. Because it lives on this object, a session here means the
     * lifetime of this RateManager, and once set it makes both can-show checks return false.
     */
    private boolean showedInThisSession = false;
    private Dialog reviewMainDialog;
    private Dialog reviewSecondDialog;
    private Dialog feedbackDialog;
    private String currentLanguage = "en";
    private Activity mActivity;
    private ConstraintLayout darkBackground;
    LinearLayout feedbackLayout;
    /**
     * Visible decor height seen on the previous layout pass. 0 means there is no baseline yet, so
     * the next pass only records a height.
     */
    private int lastVisibleDecorViewHeight = 0;
    /**
     * True from one second after the feedback dialog opens until it is sent or closed. The
     * keyboard listener moves the block only while it is set.
     */
    private boolean feedbackShowed = false;
    /**
     * Tracks only the main dialog: true while it is open, and cleared by its buttons and its
     * dismiss listener.
     */
    private boolean dialogShow = false;

    public RateManager(Activity activity) {
        mActivity = activity;
        // -1 means no flow is stored yet. nextInt(100) % 2 gives 0 or 1; for example, 37 gives 1
        // and 42 gives 0. The result is persisted, so every later launch keeps the same value.
        if (getFlow() == -1) {
            setFlow(new Random().nextInt(100) % 2);
        }
        // Looks up the overlay in the activity's current content, so construct this after
        // setContentView. If the view is absent, the show and hide helpers swallow the resulting
        // failure.
        darkBackground = activity.findViewById(R.id.rate_background);
        initKeyBoardListener();
    }

    private void showBlackBackground() {
        // Posted to the UI thread, so this can be called from any thread. Any error, such as a
        // missing overlay view, is ignored.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    darkBackground.setVisibility(View.VISIBLE);
                } catch (Throwable e) {

                }
            }
        });
    }

    private void hideBlackBackground() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    darkBackground.setVisibility(View.GONE);
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * Opens the main dialog and dims behind it. It does not check canShowReview, so callers decide
     * that first.
     */
    public void showReviewDialog() {
        showReviewMainDialog();
        showBlackBackground();
    }

    /**
     * Dismisses only the main dialog, and the dim overlay with it while the main dialog shows; a
     * second or feedback dialog already open is left as is.
     */
    public void hideReviewDialog() {
        if (reviewMainDialog != null) {
            if (dialogShow) hideBlackBackground();
            reviewMainDialog.dismiss();
            dialogShow = false;
        }
    }

    public boolean isReviewDialogShowing() {
        return dialogShow;
    }

    /**
     * Ignores the session counter: only the askForReview flag and this instance's
     * showedInThisSession matter.
     */
    public boolean canShowReviewOnBack() {
        if (!showedInThisSession && getAskForReview()) {
            return true;
        }
        return false;
    }

    public boolean canShowReview() {
        int sessionCount = getSessionCount();

        // Asks only on the 2nd to 5th and the 7th counted session, so a count of 6 or 8 gives
        // false. The count comes only from setSessionCount calls; without them it stays 0 and this
        // is never true.
        if (!showedInThisSession && getAskForReview() && (sessionCount == 2 || sessionCount == 3 || sessionCount == 4 || sessionCount == 5 || sessionCount == 7)) {
            return true;
        }
        return false;
    }

    public void showInAppReview() {
        ReviewManager reviewManager = ReviewManagerFactory.create(mActivity);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        // Requests ReviewInfo first. When that request fails nothing further happens; when it
        // succeeds, the review flow is launched over mActivity.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = reviewManager.launchReviewFlow(mActivity, reviewInfo);
                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                        // matter the result, we continue our app flow.
                    }
                });
            }
        });
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline: 20 dp on a 480 dpi screen gives 20 * 3 =
        // 60 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public void showReviewMainDialog() {
        // Set before anything is shown, so both can-show checks return false for the rest of this
        // instance, even after the dialog is dismissed.
        showedInThisSession = true;
        dialogShow = true;
        reviewMainDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        reviewMainDialog.setContentView(R.layout.review_main_dialog);
        reviewMainDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither back nor an outside touch closes it, so only its two buttons or hideReviewDialog
        // can.
        reviewMainDialog.setCancelable(false);
        reviewMainDialog.setCanceledOnTouchOutside(false);
        Window window = reviewMainDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        View btnNo = reviewMainDialog.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay stays visible because the next dialog opens straight after.
                // Dismissing also runs the dismiss listener below, which clears dialogShow as
                // well.
                reviewMainDialog.dismiss();
                showFeedbackDialog();
                addFlurryEvent(getFlow() + "", "first_dialog_no");
                dialogShow = false;
            }
        });

        View btnYes = reviewMainDialog.findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewMainDialog.dismiss();
                showReviewSecondDialog();
                addFlurryEvent(getFlow() + "", "first_dialog_yes");
                dialogShow = false;
            }
        });
        reviewMainDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("dismissTest123", "onDismiss: ");
                dialogShow = false;
            }
        });
        reviewMainDialog.show();
    }

    /**
     * Builds a fresh dialog on each call, so feedbackLayout always points to the block in the
     * newest dialog; that is the block moveDialog and moveDownDialog resize.
     */
    private void createFeedbackDialog() {
        feedbackDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        feedbackDialog.setContentView(R.layout.feedback_dialog);
        feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        feedbackDialog.setCancelable(false);
        feedbackDialog.setCanceledOnTouchOutside(false);
        Window window = feedbackDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        EditText message = feedbackDialog.findViewById(R.id.feedback_text);
        message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.e("dialogKeyboardTest", "onFocusChange: true");
                } else {
                    Log.e("dialogKeyboardTest", "onFocusChange: false");
                }
            }
        });
        feedbackLayout = feedbackDialog.findViewById(R.id.block);


        View btnYes = feedbackDialog.findViewById(R.id.btn_send);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With empty text the button does nothing and the dialog stays open. Sending
                // clears askForReview so the prompt never returns, then opens the mail chooser and
                // lifts the overlay.
                if (!message.getText().toString().equals("")) {
                    feedbackDialog.dismiss();
                    feedbackShowed = false;
                    setAskForReview(false);
                    sendEmail(message.getText().toString());
                    addFlurryEvent(getFlow() + "", "feedback_send");
                    hideBlackBackground();
                }
            }
        });
        feedbackDialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click arrives on the UI thread, so this runs at once. Closing also clears
                // askForReview, so the prompt is never offered again.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setAskForReview(false);
                        feedbackDialog.dismiss();
                        feedbackShowed = false;
                        addFlurryEvent(getFlow() + "", "feedback_dialog_close");
                        hideBlackBackground();
                    }
                });
            }
        });

        feedbackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("dismissTest123", "onDismiss: ");
            }
        });
    }

    public void showFeedbackDialog() {
        createFeedbackDialog();
        // Clearing the baseline makes the first layout pass after show record a height rather than
        // compare against a stale one.
        lastVisibleDecorViewHeight = 0;
        feedbackDialog.show();
        // feedbackShowed turns true only after one second, so layout changes while the dialog
        // first appears do not move the block. Handler() binds to the calling thread's looper, so
        // call this on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                feedbackShowed = true;
            }
        }, 1000);
        lastVisibleDecorViewHeight = 0;
    }

    private void moveDialog() {
        // Pins the block to the top of block_wraper, 370 dp tall with 20 dp side margins. The 120
        // top margin is in raw pixels, not converted from dp.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) convertDpToPixel(370, mActivity));
        layoutParams.endToEnd = R.id.block_wraper;
        layoutParams.topToTop = R.id.block_wraper;
        layoutParams.startToStart = R.id.block_wraper;
        layoutParams.setMargins((int) convertDpToPixel(20, mActivity), 120, (int) convertDpToPixel(20, mActivity), 0);
        Log.e("LayoutTest123", "onGlobalLayout: 1");
        Log.e("LayoutTest123", "onGlobalLayout: 2");
        feedbackLayout.setLayoutParams(layoutParams);
        Log.e("LayoutTest123", "onGlobalLayout: 3");
    }

    private void moveDownDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) convertDpToPixel(370, mActivity));
                // With top and bottom both constrained to block_wraper and no bias set,
                // ConstraintLayout centres the block vertically again.
                layoutParams.setMargins((int) convertDpToPixel(20, mActivity), 0, (int) convertDpToPixel(20, mActivity), 0);
                layoutParams.bottomToBottom = R.id.block_wraper;
                layoutParams.endToEnd = R.id.block_wraper;
                layoutParams.topToTop = R.id.block_wraper;
                layoutParams.startToStart = R.id.block_wraper;
                feedbackLayout.setLayoutParams(layoutParams);
            }
        });
    }

    private void initKeyBoardListener() {
        try {
            View decorView = mActivity.getWindow().getDecorView();
            // Registered once per RateManager on the activity's decor view and kept for its
            // lifetime. Every failure inside is swallowed, so layout passes are never interrupted.
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private final Rect windowVisibleDisplayFrame = new Rect();

                @Override
                public void onGlobalLayout() {
                    try {
                        decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                        final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                        // A height change of more than 150px means the keyboard was shown or hidden
                        if (lastVisibleDecorViewHeight != 0 && feedbackShowed) {
                            // A shrink of more than 150 px moves the block to the top: from 2000
                            // to 1200, 2000 > 1350 holds. moveDialog is tried up to four times
                            // before giving up.
                            if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                                try {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                moveDialog();
                                            } catch (Exception e) {
                                                try {
                                                    moveDialog();
                                                } catch (Exception ex) {
                                                    try {
                                                        moveDialog();
                                                    } catch (Exception ex1) {
                                                        try {
                                                            moveDialog();
                                                        } catch (Exception ex2) {

                                                        }

                                                    }

                                                }
                                            }
                                        }
                                    });
                                } catch (Exception | Error e) {
                                }
                            } else if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
                                // A growth of more than 150 px re-centres the block, with up to
                                // three attempts: from 1200 to 2000, 1350 < 2000 holds. A change
                                // of 150 px or less does neither.
                                try {
                                    moveDownDialog();
                                } catch (Exception e) {
                                    try {
                                        moveDownDialog();
                                    } catch (Exception exception) {
                                        try {
                                            moveDownDialog();
                                        } catch (Exception error) {

                                        }
                                    }
                                } catch (Error e) {
                                }
                            }
                        }

                        // The baseline is updated on every pass, even while feedbackShowed is
                        // false, so each comparison uses the previous pass's height.
                        lastVisibleDecorViewHeight = visibleDecorViewHeight;
                    } catch (Exception | Error e) {
                    }
                }
            });
        } catch (Error | Exception e) {
        }
    }

    /**
     * Opened after yes on the main dialog, while the overlay is still up. Every button dismisses
     * it, but only yes and later lift the overlay, since no hands over to the feedback dialog.
     */
    public void showReviewSecondDialog() {
        reviewSecondDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        reviewSecondDialog.setContentView(R.layout.review_second_dialog);
        reviewSecondDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reviewSecondDialog.setCancelable(false);
        reviewSecondDialog.setCanceledOnTouchOutside(false);
        Window window = reviewSecondDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);

        //мы точно так же, как и в методе выше, пытаемся найти нашу кнопку
        View btnNo = reviewSecondDialog.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewSecondDialog.dismiss();
                showFeedbackDialog();
                addFlurryEvent(getFlow() + "", "second_dialog_no");
            }
        });
        View btnYes = reviewSecondDialog.findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the review is launched, so the user is not asked again whatever
                // the Play review flow then does.
                setAskForReview(false);
                reviewSecondDialog.dismiss();
                showInAppReview();
                addFlurryEvent(getFlow() + "", "second_dialog_yes");
                hideBlackBackground();
            }
        });
        View btnLater = reviewSecondDialog.findViewById(R.id.btn_later);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later leaves askForReview set, so a later RateManager may ask again on a
                // qualifying session count.
                reviewSecondDialog.dismiss();
                addFlurryEvent(getFlow() + "", "second_dialog_later");
                hideBlackBackground();
            }
        });
        reviewSecondDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        reviewSecondDialog.show();
    }

    public void setAskForReview(boolean askForReview) {
        SharedPreferences.Editor myPrefs = mActivity.getSharedPreferences(RateManager.STATE_DATA, Context.MODE_PRIVATE).edit();
        myPrefs.putBoolean("askForReview", askForReview);
        myPrefs.apply();
    }

    /**
     * An unset flag reads as true, so a fresh install can be asked.
     */
    public boolean getAskForReview() {
        SharedPreferences myPrefs = mActivity.getSharedPreferences(RateManager.STATE_DATA, Context.MODE_PRIVATE);
        if (myPrefs != null) {
            return myPrefs.getBoolean("askForReview", true);
        }
        return true;
    }

    public void setSessionCount() {
        SharedPreferences.Editor myPrefs = mActivity.getSharedPreferences(RateManager.STATE_DATA, Context.MODE_PRIVATE).edit();
        // A read-then-write increment starting from 0. apply writes asynchronously, but the
        // in-memory value changes at once, so an immediate getSessionCount sees the new count.
        myPrefs.putInt("sessionCount", getSessionCount() + 1);
        myPrefs.apply();
    }

    public int getSessionCount() {
        SharedPreferences myPrefs = mActivity.getSharedPreferences(RateManager.STATE_DATA, Context.MODE_PRIVATE);
        if (myPrefs != null) {
            return myPrefs.getInt("sessionCount", 0);
        }
        return 0;
    }

    public int getFlow() {
        SharedPreferences myPrefs = mActivity.getSharedPreferences(RateManager.STATE_DATA, Context.MODE_PRIVATE);
        // Returns -1 when never set; the constructor uses that value to decide to pick a flow.
        return myPrefs.getInt("flow", -1);
    }

    public void setFlow(int flow) {
        SharedPreferences.Editor myPrefs = mActivity.getSharedPreferences(RateManager.STATE_DATA, Context.MODE_PRIVATE).edit();
        myPrefs.putInt("flow", flow);
        myPrefs.apply();
    }

    protected void sendEmail(String message) {
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        // The subject is Feedback and the body is the user's text, encoded with Uri.encode,
        // followed by the package name.
        Uri data = Uri.parse("mailto:?subject=" + "Feedback" + "&body=" + Uri.encode(message) + "\n\n" + mActivity.getPackageName() + "&to=" + "feedback@studio.example");
        emailIntent.setData(data);
        mActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    private void addFlurryEvent(String key, String value) {
        // Runs on AsyncTask's shared background executor, off the UI thread. Callers pass the flow
        // value as key and the step name as value.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put(key, value);

                String source = mActivity.getPackageManager().getInstallerPackageName(mActivity.getPackageName());
                if (source != null) {
                    source.equals("com.android.vending");
                }

            }
        });
    }


    public static String getLocaleStringResource(Locale requestedLocale, int resourceId,
                                                 Context context) {
        // Copies the current configuration and swaps only its locale, so the string is resolved
        // for requestedLocale without changing the context's own locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(requestedLocale);
        return context.createConfigurationContext(config).getText(resourceId).toString();
    }
}
