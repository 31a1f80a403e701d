/*
 * Runs the exit prompt for an activity. Construction starts loading a full-screen native ad
 * through AdMobNativeExitDialogHelper and a medium-rectangle AdMob banner. showExitDialog works as
 * a toggle: it either closes the exit UI that is up or tries to open it. Opening prefers the
 * native ad, and when the helper cannot show one the flow falls back to a dialog, built on first
 * use, that holds the banner and three buttons. The flags showedExit, fbShowed and notShowed carry
 * over between calls and decide whether the next call opens, closes or skips.
 */
package ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.unity3d.player.App;
import com.unity3d.player.R;

public class ExitDialog {
    /**
     * Set when an open attempt starts. Cleared by dialog dismissal or by the close branch of
     * showExitDialog; together with fbShowed it decides whether the next call closes.
     */
    private boolean showedExit = false;
    int firstAd = -1;
    /**
     * Four load slots, all false at construction; the banner listener sets slot 1, and haveExitAd
     * reports true if any slot is true.
     */
    boolean[] loadedAds;
    Activity mActivity;
    Dialog admobBanerDialog;
    AdMobNativeExitDialogHelper adMobNativeExitDialogHelper;
    /**
     * Static, so every ExitDialog shares one banner, and each loadAdmobBanner call replaces it
     * with a fresh view.
     */
    public static AdView Adview2;

    private ConstraintLayout darkBackground;
    /**
     * Counts open attempts skipped while the banner is unloaded; showNativeExitDialog and
     * showAdmobExitBanner both raise it, and showing the dialog sets it back to 0.
     */
    int notShowed=0;
    public boolean fbShowed=false;


    public ExitDialog(Activity activity) {
        this.mActivity = activity;
        loadedAds = new boolean[4];
        for (int i = 0; i < loadedAds.length; i++) {
            loadedAds[i] = false;
        }
        // Looked up in the activity's current layout, so the content view must already be set; a
        // missing view gives null, which the show and hide helpers swallow.
        darkBackground = activity.findViewById(R.id.dark_background);

        loadNativeAdmob();
        loadAdmobBanner();

    }

    /**
     * Creates a new native helper and a new banner view; a dialog that was already built keeps the
     * banner view it received when it was first created.
     */
    public void reloadExitDialog() {
        loadNativeAdmob();
        loadAdmobBanner();
    }

    private void showBlackBackground() {
        // View visibility must change on the UI thread, so the change is posted; any failure, such
        // as a null view, is swallowed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    darkBackground.setVisibility(View.VISIBLE);
                } catch (Throwable ignored) {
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
                } catch (Throwable ignored) {
                }
            }
        });
    }

    public boolean haveExitAd() {
        if (loadedAds != null) {
            for (int i = 0; i < loadedAds.length; i++) {
                if (loadedAds[i]) {
                    return true;
                }
            }
        }

        return false;
    }

    public void showNativeExitDialog() {
        Log.e("showExitAd","NumberOfCalls : ");
        // CallInterstitial returns false when no native ad is ready. In that case the banner
        // dialog is tried instead, and notShowed is raised here as well as inside
        // showAdmobExitBanner.
        if (!adMobNativeExitDialogHelper.CallInterstitial(mActivity, "not used")) {
            notShowed++;
            showAdmobExitBanner();
        }
    }

    private void loadNativeAdmob() {
        // A new helper on every call, so load state and listeners from the earlier helper are
        // dropped.
        adMobNativeExitDialogHelper = new AdMobNativeExitDialogHelper(mActivity);
        adMobNativeExitDialogHelper.setInterstitialHelperInterface(new AdMobNativeExitDialogHelper.InterstitialHelperInterface() {
            @Override
            public void InterstitialClosed() {

            }

            @Override
            public void OnNativeOpened() {

            }

            @Override
            public void ImageUseInterstitialFinished() {

            }
        });
        adMobNativeExitDialogHelper.LoadAllInterstititalsOnStart();
    }

    private void loadAdmobBanner() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // AdView is created and loaded on the main thread, so loadedAds[1] is still false
                // when loadAdmobBanner returns and only turns true later, from the listener.
                Adview2 = new AdView(mActivity);
                Adview2.setAdUnitId("YOUR_EXIT_BANNER_AD_UNIT_ID");
                Adview2.setAdSize(AdSize.MEDIUM_RECTANGLE);
                Adview2.setOnPaidEventListener(adValue -> {
                    // Revenue is reported in micros; dividing by one million gives currency units,
                    // e.g. 2,500,000 micros becomes 2.5.
                    Singular.adRevenue(new SingularAdData("AdMob", adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000d));
                });
                Adview2.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        Log.e("bannerLoaded123","onAdLoaded: " );
                        loadedAds[1] = true;
                    }

                    // A failed load leaves loadedAds[1] false, so later calls keep taking the skip
                    // path in showAdmobExitBanner.
                    public void onAdFailedToLoad(LoadAdError adError) {  }

                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
                Adview2.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public void showAdmobExitBanner() {
        // While the banner is not loaded yet, skip up to a few calls before showing the dialog anyway
        if (!loadedAds[1]) {
            // Trace with the banner unloaded and notShowed at 0. Each call adds 1 in
            // showNativeExitDialog and 1 here, leaving 2, 4 and 6 after three skipped calls. The
            // fourth call reaches 7, fails this test and shows the dialog anyway.
            if(notShowed<=5) {
                notShowed++;
                return;
            }
        }

        notShowed =0;
        // The dialog and its listeners are built once and reused; the banner is attached only
        // during this first build.
        if (admobBanerDialog == null) {
            admobBanerDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            admobBanerDialog.setContentView(R.layout.custom_exit_dialog);
            admobBanerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // A back press cancels and so dismisses the dialog, which runs the dismiss listener
            // and resets showedExit; outside taps do nothing.
            admobBanerDialog.setCancelable(true);
            admobBanerDialog.setCanceledOnTouchOutside(false);
            LinearLayout linear = admobBanerDialog.findViewById(R.id.top_lin);
            Window window = admobBanerDialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            // The leave button closes the dialog and background, detaches the banner, raises
            // App.onResumeFlag and finishes the activity.
            admobBanerDialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    admobBanerDialog.dismiss();
                    hideBlackBackground();
                    linear.removeAllViews();
                    App.onResumeFlag = true;
                    mActivity.finish();
                }
            });
            admobBanerDialog.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no app can handle the view intent, ActivityNotFoundException is ignored
                    // and the dialog still closes.
                    try {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
                    } catch (ActivityNotFoundException ignored) {

                    }
                    admobBanerDialog.dismiss();
                    hideBlackBackground();
                }
            });

            // Only closes the dialog and background; the activity keeps running.
            admobBanerDialog.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    admobBanerDialog.dismiss();
                    hideBlackBackground();
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 20);
            try {
                // The container is cleared first. If the banner still has another parent, addView
                // throws, and that error is only printed.
                linear.removeAllViews();
                linear.addView(Adview2, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            admobBanerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.e("dismissTest123","onDismiss: " );
                    // Resetting here makes the next showExitDialog call open rather than close.
                    showedExit = false;
                }
            });
        }

        admobBanerDialog.show();
    }

    public void showExitDialog() {
        Log.e("CloseTest1234","closeExitDialog: 2" + showedExit);

            try {
                // Java precedence reads this as (showedExit && isShowed()) || fbShowed, so
                // fbShowed alone forces the close branch.
                if (showedExit && adMobNativeExitDialogHelper.isShowed()|| fbShowed) {
                    closeExitDialog();
                    showedExit = false;
                    fbShowed = false;
                    hideBlackBackground();
                    return;
                }
            } catch (NullPointerException e) {
                hideBlackBackground();
                Log.e("CloseExitError", "showExitDialog:" + e);
            } catch (Exception e) {
                hideBlackBackground();
                Log.e("CloseExitError", "showExitDialog2:" + e);
            }


        // Set before the show attempt, so the next call sees an open attempt even if showing was
        // skipped or threw.
        showedExit = true;
        Log.e("CloseTest1234","closeExitDialog: 3");

            try {
                showNativeExitDialog();
            } catch (Exception e){
                Log.e("FBException", "showExitDialog: "+ e);
            }

    }

    public void closeAdmobNative() {
        adMobNativeExitDialogHelper.closeAdmobNative();
    }

    public void closeAdmobBaner() {
        if (admobBanerDialog != null) {
            admobBanerDialog.dismiss();
        }
    }

    /**
     * Dismisses the banner dialog if it exists and asks the native helper to close; the helper
     * must already exist.
     */
    public void closeExitDialog() {
        Log.e("CloseTest123","closeExitDialog: " );
        closeAdmobBaner();
        closeAdmobNative();
    }
}
