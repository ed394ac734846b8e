/*
 * Holds pixel layout sizes computed once from the screen metrics when the class loads, two fixed
 * package-name lists, and a helper that fits an ad's text area and action area to the screen
 * height. Fields initialize in textual order, so the static block sets shortScreenOffset before
 * the banner and content-space values read it. The helper writes new heights into the two views'
 * existing layout params and returns a height only when the screen has room to spare.
 */
package com.fentedex.flashlight.config;

import android.view.View;
import android.view.ViewGroup;

import com.fentedex.flashlight.util.DisplayUtils;

import java.util.Arrays;
import java.util.List;

public final class AdLayout {
    public static final int spacing8 = DisplayUtils.dp2Px(8);
    public static final int spacing12 = DisplayUtils.dp2Px(12);
    public static final int spacing16 = DisplayUtils.dp2Px(16);
    public static final int spacing32 = DisplayUtils.dp2Px(32);
    public static int shortScreenOffset = 0;

    static {
        // screens shorter than 640dp shrink the banner by the missing height
        int deviceTotalHeight = DisplayUtils.px2Dp(DisplayUtils.getScreenHeight());
        // Example: a screen 592dp tall gives an offset of 48, so the banner computed below becomes
        // 200dp instead of 248dp; at 640dp or more the offset stays 0.
        if (deviceTotalHeight < 640) {
            shortScreenOffset = 640 - deviceTotalHeight;
        }
    }

    public static final int statusBarHeight = DisplayUtils.getStatusBarHeight();

    public static final int bottomBarHeight = DisplayUtils.dp2Px(104);

    public static final int contentHeight = DisplayUtils.getScreenHeight() - bottomBarHeight - statusBarHeight;

    /**
     * This is the space left in the content area once the banner height is taken off. Moving the
     * static block below this line would make these two fields use an offset of 0.
     */
    public static final int contentSpace = contentHeight - DisplayUtils.dp2Px(248 - shortScreenOffset);

    public static final long bannerHeightPx = DisplayUtils.dp2Px(248 - shortScreenOffset);


    /**
     * These are fixed-size lists from Arrays.asList, so add or remove throws; com.android.settings
     * appears in both lists.
     */
    public static final List<String> socialAppPackages = Arrays.asList(
            "com.facebook.katana", "com.facebook.orca", "com.whatsapp", "jp.naver.line.android", "com.viber.voip",
            "com.tencent.mm", "com.skype.raider", "com.bbm", "com.sgiggle.production", "com.pinterest", "com.paypal.android.p2pmobile",
            "com.taobao.taobao", "com.groupon", "com.walmart.android", "com.ebay.mobile",
            "com.amazon.mShop.android.shopping", "com.snapchat.android", "kik.android", "com.bsb.hike",
            "org.telegram.messenger", "com.kakao.talk", "com.immomo.momo", "com.twitter.android",
            "com.tencent.mobileqq", "com.tencent.mobileqqi", "com.linkedin.android", "com.pof.android",
            "com.myyearbook.m", "com.zoosk.zoosk", "com.skout.android", "com.jnj.mocospace.android", "com.groupme.android",
            "com.tinder", "com.google.android.gm", "com.yahoo.mobile.client.android.mail", "com.google.android.keep"
            , "com.evernote", "com.instagram.android", "com.kony.android", "com.citibanamex.banamexmobile"
            , "com.bancomer.mbanking", "com.airtel.money", "com.snapwork.hdfc", "com.axis.mobile"
            , "com.whizdm.moneyview", "com.sgs.sbi.mbanking", "com.sbi.SBIFreedomPlus", "de.schildbach.wallet", "com.netgate",
            "com.usaa.mobile.android.usaa", "com.geico.mobile", "com.intuit.turbotax.mobile",
            "com.konylabs.capitalone", "com.creditkarma.mobile", "com.wf.wellsfargomobile"
            , "com.google.android.apps.walletnfcrel", "gov.irs", "com.chase.sig.android", "com.eg.android.AlipayGphone"
            , "com.path", "com.beetalk", "com.google.android.talk", "com.sina.weibo", "sh.whisper"
            , "com.badoo.mobile", "com.tumblr", "co.vine.android", "com.klinker.android.twitter", "com.vkontakte.android", "com.android.settings");

    public static final List<String> systemAppPackages = Arrays.asList(
            "com.android.systemui", "com.android.dialer", "com.android.settings", "com.android.packageinstaller");

    /**
     * Returns -1 when either view is null, or when screen height minus 416dp is under the 48dp
     * button height; otherwise it returns a pixel height. Layout params are changed on every path
     * where both views are non-null.
     */
    public static final int getAdmobContentTextMinHeight(int screenHeight, View contentText, View actionArea) {
        int height = -1;
        if(actionArea == null || contentText == null) {
            return height;
        }
        int buttonHeight = DisplayUtils.dp2Px(48);

        int suggestHeight = screenHeight - DisplayUtils.dp2Px(416);
        if(suggestHeight < buttonHeight) {
            // buttonTop is the shortfall: a 460dp screen gives suggestHeight 44dp and buttonTop
            // 4dp, so the first branch makes the button 52dp.
            int buttonTop = buttonHeight - suggestHeight;
            if(buttonTop <= DisplayUtils.dp2Px(8)) {
                ViewGroup.LayoutParams buttonLp = actionArea.getLayoutParams();
                buttonLp.height = DisplayUtils.dp2Px(56)  - buttonTop;
            } else if(buttonTop <= DisplayUtils.dp2Px(48)) {
                ViewGroup.LayoutParams buttonLp = actionArea.getLayoutParams();
                buttonLp.height = DisplayUtils.dp2Px(48);

                // Example: suggestHeight 20dp gives buttonTop 28dp and dp8Top 20dp, so the text
                // shrinks to 180dp. Past 48dp of shortfall, where suggestHeight is negative, the
                // else branch fixes the text at 160dp.
                int dp8Top = buttonTop - DisplayUtils.dp2Px(8);
                ViewGroup.LayoutParams contentTextLp = contentText.getLayoutParams();
                contentTextLp.height = DisplayUtils.dp2Px(200) - dp8Top;
            } else {
                ViewGroup.LayoutParams buttonLp = actionArea.getLayoutParams();
                buttonLp.height = DisplayUtils.dp2Px(48);

                ViewGroup.LayoutParams contentTextLp = contentText.getLayoutParams();
                contentTextLp.height = DisplayUtils.dp2Px(160);
            }
        }

        if(suggestHeight >= buttonHeight) {
            // This is the spare height above the button; up to 30dp of it goes to the text, e.g.
            // suggestHeight 60dp gives flex 12dp, text 212dp and a return of 48dp.
            int flexSuggestHeight = Math.abs(suggestHeight - buttonHeight);
            if(DisplayUtils.dp2Px(30) >= flexSuggestHeight) {
                ViewGroup.LayoutParams contentTextLp = contentText.getLayoutParams();
                contentTextLp.height = DisplayUtils.dp2Px(200) + flexSuggestHeight;
                height = suggestHeight - flexSuggestHeight;
            } else {
                ViewGroup.LayoutParams contentTextLp = contentText.getLayoutParams();
                contentTextLp.height = DisplayUtils.dp2Px(230);
                // Beyond 30dp of spare height the text caps at 230dp: a 520dp screen gives
                // suggestHeight 104dp and a return of 74dp.
                height = suggestHeight - DisplayUtils.dp2Px(30);
            }
        }
        return height;
    }
}
