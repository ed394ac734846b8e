/*
 * Shows a splash screen that waits for a native ad or a timeout before opening MainActivity, and
 * runs an intro animation first for new users. onCreate decides whether the user is new, schedules
 * timeoutTask, and for new users chains the intro animators. onResume creates the AdManager and
 * requests an ad. When an ad loads, prepareFlagPending reveals the skip control and usually
 * schedules a 5-second auto-advance. Shared flags (adLoaded, adTimedOut, isNewUser, paused,
 * adClicked, timeoutReached) decide which callback finally calls navigateToMain, and onDestroy
 * bumps the stored SPLASH_COUNT that the new-user check reads on later launches.
 */
package com.fentedex.flashlight.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.ads.AdClickConfig;
import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.callflash.KeepSplashHelper;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.event.LongPressSetting;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.AnimationHelper;
import com.fentedex.flashlight.util.ChannelUtil;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.NetworkUtil;
import com.fentedex.flashlight.util.TimeUtil;
import com.fentedex.flashlight.view.dialog.HuaweiPermissionDialog;
import com.fentedex.flashlightfk.R;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

import org.hook.init.ActivityHook;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
   /**
    * Static flag, true from onCreate until onDestroy or a finishing onPause, so other classes can
    * see whether the splash is up.
    */
   public static boolean isSplashShowing = false;
   boolean adClicked;
   private AdManager adManager;
   private long startTime;
   AtomicBoolean adLoaded = new AtomicBoolean(false);
   /**
    * Ad progress marker: 1 before any ad, 2 after the first load, 3 once the post-ad auto-advance
    * timer has been armed.
    */
   int adState = 1;
   /**
    * Set when the 5-second post-ad timer fires; if that happens while paused, onResume performs
    * the navigation instead.
    */
   AtomicBoolean timeoutReached = new AtomicBoolean(false);
   AtomicBoolean paused = new AtomicBoolean(false);
   private AtomicBoolean flagPending = new AtomicBoolean(false);
   Runnable timeoutTask;
   boolean firstInstall;
   /**
    * Gates the close button; only prepareFlagPending's end callback sets it, so tapping close
    * before an ad is ready does nothing.
    */
   boolean canSkip;
   private long createTime = System.currentTimeMillis();
   AtomicBoolean isNewUser = new AtomicBoolean(false);
   /**
    * Set by timeoutTask when no ad arrived in time; the new-user path reads it after the intro
    * ends to decide whether to leave at once.
    */
   AtomicBoolean adTimedOut = new AtomicBoolean(false);
   private boolean lightAlreadyOn = false;

   /**
    * Acts only when longPress is false, and navigates only if at least 2000 ms have passed since
    * startTime; an earlier event is dropped, not deferred.
    */
   public void onEventMainThread(final LongPressSetting setting) {
      if (!setting.longPress) {
         TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
               if (System.currentTimeMillis() - startTime >= 2000) {
                  navigateToMain();
               }
            }
         });
      }
   }
   /**
    * The isFinishing guard makes repeated calls from timers, dialogs and events harmless once
    * finish() has run. MAIN_COUNT_TYPE is 11 when the light was already on, otherwise 1.
    */
   final void navigateToMain(){
      if (!isFinishing()) {
         Intent intent = new Intent(this, MainActivity.class);
         if (lightAlreadyOn) {
            intent.putExtra("KEY_LIGHT_ALREADY_ON", true);
            intent.putExtra("MAIN_COUNT_TYPE", 11);
         } else {
            intent.putExtra("MAIN_COUNT_TYPE", 1);
         }
         // Tells MainActivity that the splash ad never loaded.
         if(!adLoaded.get()){
            intent.putExtra("KEY_AD_NOT_LOAD", true);
         }
         intent.putExtra("KEY_CALL_FROM", "SPLASH_ACTIVITY");
         startActivity(intent);
         finish();
      }
   }

   public void onBackPressed() {
   }

   public void onClick(View view) {
   }

   protected void onCreate(Bundle bundle) {
      ActivityHook.attach(this);
      super.onCreate(bundle);
      lightAlreadyOn = getIntent().getBooleanExtra("KEY_LIGHT_ALREADY_ON", false);
      // New user means no splash has been shown yet and the install time is today or could not be
      // read (left at 0); an app installed yesterday but first opened today counts as returning.
      int splashCount = PreferenceStore.getInt("SPLASH_COUNT", 0);
      long firstInstallTime=0L;
      try{
         firstInstallTime=ApplicationEx.getInstance().getPackageManager().getPackageInfo(ApplicationEx.getInstance().getPackageName(), 0).firstInstallTime;
      }catch (Exception exception){}

      if((firstInstallTime==0||TimeUtil.isToday(firstInstallTime)) && splashCount == 0) {
         PreferenceStore.setLong("FIRST_INSTALL_TIME", System.currentTimeMillis());
         firstInstall = true;//新用户
         isNewUser.set(true);
      }
      setContentView(R.layout.activity_splash);
      // Fires after the chosen timeout; with no ad yet it marks the timeout, and returning users
      // go straight on while new users wait for the intro to finish.
      timeoutTask = new Runnable() {
         @Override
         public final void run() {
            if (!adLoaded.get()) {
               adTimedOut.set(true);
               if(!isNewUser.get()){
                  navigateToMain();
               }
            }
         }
      };
      startTime = System.currentTimeMillis();
      findViewById(R.id.layout_splash_root).setVisibility(View.VISIBLE);
      LinearLayout view = (LinearLayout) findViewById(R.id.nativeAdContainer);
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.width = DisplayUtils.getScreenWidth();
      view.setLayoutParams(layoutParams);
      findViewById(R.id.layout_splash_root).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
         }
      });
      findViewById(R.id.iv_ad_close).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            if (canSkip) {
               navigateToMain();
            }
         }
      });

      // Timeout is 1000 ms unless splash ads are enabled and the network is connected; then 4000
      // ms for new users (to cover the intro) and 3000 ms for others.
      long timeout = 1000;
      if (RemoteConfig.getInstance().isSplashAdEnable()) {
         if (NetworkUtil.isConnected(this)) {
            if(isNewUser.get()){
               timeout = 4000;
            }else{
               timeout = 3000;
            }
         }
      }

      TaskScheduler.scheduleTaskOnUiThread(timeout, timeoutTask);
      isSplashShowing = true;

      TaskScheduler.schedule(1000, new Runnable() {
         @Override
         public void run() {

         }
      });
      // Needed for onEventMainThread to receive LongPressSetting events; undone in onDestroy.
      EventBus.getDefault().register(this);
      // Intro chain: animator1 spins and shrinks the dots; past 70% it starts the logo scale-up;
      // its end waits 500 ms, shrinks the guide over 1000 ms, waits 1000 ms more, then clears
      // isNewUser and picks the next step.
      if (isNewUser.get()) {
         findViewById(R.id.layout_new_guide).setVisibility(View.VISIBLE);
         final View points = (View) findViewById(R.id.points);
         final View point = (View) findViewById(R.id.point);
         final View logo = (View) findViewById(R.id.logo);
         final View appName = findViewById(R.id.app_name);
         ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
         animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
               float value = (float) animation.getAnimatedValue();
               float f = animation.getAnimatedFraction();
               logo.setScaleX(value);
               logo.setScaleY(value);
               appName.setScaleX(value);
               appName.setScaleY(value);
               appName.setAlpha(f);

               // Shrinks the single point during the first 40% of the logo animation, e.g.
               // fraction 0.2 gives scale 0.6, stopping near 0.2.
               if (f < 0.4f) {
                  point.setScaleX(1 - f * 2);
                  point.setScaleY(1 - f * 2);
               }
            }
         });
         animator.addListener(new AnimationHelper.AnimatorEndAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
               TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
                  @Override
                  public final void run() {
                     final View view = findViewById(R.id.layout_new_guide);
                     if (view != null) {
                        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
                        animator.setDuration(1000);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                           @Override
                           public final void onAnimationUpdate(ValueAnimator animation) {
                              float value = (float) animation.getAnimatedValue();
                              view.setScaleX(value);
                              view.setScaleY(value);
                           }
                        });
                        animator.addListener(new AnimationHelper.AnimatorEndAdapter() {
                           @Override
                           public final void onAnimationEnd(Animator animation) {
                              TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {
                                 @Override
                                 public final void run() {
                                    // Clearing isNewUser here lets a later onAdLoaded take the
                                    // returning-user path and call prepareFlagPending itself.
                                    isNewUser.set(false);
                                    view.setVisibility(View.GONE);

                                    // On the Huawei channel the dialog's dismissal always
                                    // navigates, whatever the ad state. Elsewhere, a loaded ad
                                    // starts the skip flow, a passed timeout leaves at once, and
                                    // otherwise onAdLoaded or timeoutTask finishes the job.
                                    if (ChannelUtil.isHuaweiChannel()) {
                                       HuaweiPermissionDialog mHwOverlayDialog = new HuaweiPermissionDialog(SplashActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                                       mHwOverlayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                          @Override
                                          public void onDismiss(DialogInterface dialog) {
                                             //alert正常消失
                                             navigateToMain();
                                          }
                                       });
                                       mHwOverlayDialog.show();
                                    } else {
                                       if (adLoaded.get()) {
                                          prepareFlagPending();
                                       } else {
                                          if (adTimedOut.get()) {
                                             navigateToMain();
                                          }
                                       }
                                    }
                                 }
                              });
                           }
                        });
                        animator.start();
                     }
                  }
               });
            }
         });

         animator.setDuration(2000);
         // 1080 degrees is three full turns of the dots over 2000 ms.
         ValueAnimator animator1 = ValueAnimator.ofFloat(0f, 1080f);
         animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
               float v = (float) animation.getAnimatedValue();
               float f = animation.getAnimatedFraction();
               points.setRotation(v);
               points.setScaleX(1 - f);
               points.setScaleY(1 - f);
               if (f - 0.6f > 0) {
                  point.setVisibility(View.VISIBLE);
                  // Fades the point in past 60% of the spin, e.g. fraction 0.8 gives 0.2 + 0.5 =
                  // 0.7, reaching 1.0 near fraction 0.886.
                  point.setAlpha(f - 0.6f + (f - 0.6f) / 0.4f);
               }
               if (f - 0.7f > 0) {
                  // The GONE check starts the logo animator only on the first frame past 70%,
                  // since the logo is made visible right after.
                  if (logo.getVisibility() == View.GONE) {
                     animator.start();
                     logo.setVisibility(View.VISIBLE);
                     appName.setVisibility(View.VISIBLE);
                  }
               }
            }

         });
         animator1.addListener(new AnimationHelper.AnimatorEndAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
            }
         });
         animator1.setDuration(2000);
         animator1.setStartDelay(300);
         animator1.setInterpolator(new AccelerateInterpolator());
         animator1.start();
      }
   }

   /**
    * Closes any open ad, then counts this splash in preferences off the UI thread; a count above 0
    * stops later launches from being treated as new.
    */
   protected void onDestroy() {
      super.onDestroy();
      isSplashShowing = false;
      if (adManager != null && !adManager.isClosed()) {
         ((AdViewBinding) adManager.getAdapter()).close();
         adManager.close();
      }
      TaskScheduler.run(new Runnable() {
         public final void run() {
            int count = PreferenceStore.getInt("SPLASH_COUNT", 0);
            count++;
            PreferenceStore.setInt("SPLASH_COUNT", count);
            PreferenceStore.setLong("LAST_TIME_SHOW_SPLASH", System.currentTimeMillis());
         }
      });
      EventBus.getDefault().unregister(this);
   }

   protected void onPause() {
      super.onPause();
      // While paused, the 5-second timer only records timeoutReached and leaves navigation to
      // onResume.
      paused.set(true);

      if (isFinishing()) {
         isSplashShowing = false;
         paused.set(false);
      }

   }

   protected void onResume() {
      super.onResume();
      // The ad manager is built only once, and not on a Huawei first install, where the permission
      // dialog drives navigation; the ad is requested only when remote config enables splash ads.
      if ((!ChannelUtil.isHuaweiChannel() || !firstInstall) && adManager == null) {
         adLoaded.set(false);
         adManager = new AdManager(new SplashAdListener(getWindow().getDecorView(),
                 AdUnitIds.getInstance().getFacebookId(1001),
                 AdUnitIds.getInstance().getAdmobId(1001), 2, "", "",
                 AdUnitIds.getInstance().getBaiduId(1001),
                 AdUnitIds.getInstance().getMopubNativeId(1001), "", false));
         adManager.setRefreshWhenClicked(false);
         if(RemoteConfig.getInstance().isSplashAdEnable() ){
            adManager.refreshAD(true);
         }
      }
      paused.set(false);

      // Coming back from an ad click, or after the auto-advance timer fired in the background,
      // moves on to MainActivity.
      if (timeoutReached.get() || adClicked) {
         navigateToMain();

      }

      // Reset so a later resume does not act on an old click.
      adClicked = false;


   }

   /**
    * Supplies the splash layouts and per-element click settings for ad slot 1001 to AdViewBinding,
    * and feeds ad events back into the activity's flags.
    */
   private final class SplashAdListener extends AdViewBinding {

      public SplashAdListener(View view, String fbId, String admobId, int admobAdStyle, String mopubInterstitialId, String adxId, int baiduId, String mopubNativeId, String doubleAdStyle, boolean has_half) {
         super(view, fbId, admobId, admobAdStyle, mopubInterstitialId, adxId, baiduId, mopubNativeId, doubleAdStyle, has_half, "SPLASH_PAGE");
      }

      protected final void finalize() throws Throwable {
         super.finalize();
      }

      public final int getAdmobViewRes(int type, boolean isAppInstallAd) {
         return isAppInstallAd ? R.layout.layout_admob_advanced_app_install_ad_for_splash : R.layout.layout_admob_advanced_content_ad_for_splash;
      }

      public final int getDuViewRes() {
         return R.layout.layout_baidu_ad_splash;
      }

      public final int getFbViewRes() {
         return R.layout.layout_facebook_ad_splash;
      }

      public final boolean hideIconViewWhenNone() {
         return false;
      }

      public final boolean isFacebookBlankClickable() {
         return AdClickConfig.getInstance().isBlankClickable(1001);
      }

      public final boolean isFacebookButtonClickable() {
         return AdClickConfig.getInstance().isButtonClickable(1001);
      }

      public final boolean isFacebookIconClickable() {
         return AdClickConfig.getInstance().isIconClickable(1001);
      }

      public final boolean isFacebookMediaClickable() {
         return AdClickConfig.getInstance().isMediaClickable(1001);
      }

      public final boolean isFacebookTextClickable() {
         return AdClickConfig.getInstance().isTextClickable(1001);
      }

      public final void onAdClicked(String source) {
         adClicked = true;
      }

      /**
       * Only cache errors leave at once; other failures wait for timeoutTask.
       */
      public final void onAdError(boolean isCache) {
         if (isCache) {
            navigateToMain();

         }
      }

      /**
       * Acts on the first load only. Returning users go straight to the skip flow; new users just
       * see the skip area, and the intro's end calls prepareFlagPending.
       */
      public final void onAdLoaded() {
         if (!adLoaded.get()) {
            if (1 == adState) {
               adState = 2;
            }

            findViewById(R.id.layout_splash_root).setVisibility(View.VISIBLE);
            adLoaded.set(true);
            if(!isNewUser.get()) {
               prepareFlagPending();
            } else {
               findViewById(R.id.layout_skip_root).setVisibility(View.VISIBLE);
            }
         }
      }
         public void onAdShow() {
            super.onAdShow();
            }

   }

   /**
    * Uses a zero-length animator so its start callback shows the skip area and its end callback
    * chooses between keeping the splash and a 5-second auto-advance.
    */
   private void prepareFlagPending(){
      ValueAnimator animator3 = ValueAnimator.ofInt(2);
      animator3.setDuration(0);
      animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public final void onAnimationUpdate(ValueAnimator animation) {

         }
      });
      animator3.addListener(new Animator.AnimatorListener() {
         @Override
         public void onAnimationStart(Animator animation) {
            findViewById(R.id.layout_skip_root).setVisibility(View.VISIBLE);

         }

         @Override
         public void onAnimationEnd(Animator animation) {
            // Keep-splash mode marks today and schedules nothing, so the user leaves via the close
            // button, a long-press event or onResume.
            if (!firstInstall && KeepSplashHelper.keepSplashEnabled() && KeepSplashHelper.needKeepToday()) {
               canSkip = true;
               KeepSplashHelper.markKeepSplash();
            } else {
               if (adState == 2) {
                  adState = 3;
               }
               canSkip = true;
               TaskScheduler.scheduleTaskOnUiThread(5000, new Runnable() {
                  public final void run() {
                     timeoutReached.set(true);

                     // When paused or after an ad click, navigation is left to onResume, which
                     // sees timeoutReached.
                     if (!paused.get() && !adClicked) {
                        navigateToMain();
                     }
                  }
               });
            }
         }


         @Override
         public void onAnimationCancel(Animator animation) {

         }

         @Override
         public void onAnimationRepeat(Animator animation) {

         }
      });

      animator3.start();
   }
}
