package com.fentedex.flashlight.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlightfk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** MainActivity, past its first-run intro: closing the intro loads the bottom ad. */
    private static Activity main() {
        Activity main = AppFlow.startApp();
        AppFlow.click(main, R.id.iv_flash_intro_close);
        AppFlow.idle(3000);
        return main;
    }

    @Test
    public void mainBannerShowsOnlyTheNetworkThatFilled() {
        Activity main = main();
        ViewGroup facebook = main.findViewById(R.id.nativeAdContainer);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        TextView title = facebook.findViewById(R.id.native_ad_title);
        assertTrue(title.getText().toString().contains(AdUnitIds.getInstance().getFacebookId(1002)));
        assertEquals(View.GONE, main.findViewById(R.id.layout_admob).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_du_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mopub_view).getVisibility());
    }

    @Test
    public void placementOrderNoneLoadsNoAd() {
        noAdWithOrder("none");
    }

    @Test
    public void emptyPlacementOrderLoadsNoAd() {
        // Every network of the placement's order filtered out leaves its stored list empty.
        noAdWithOrder();
    }

    private void noAdWithOrder(String... networks) {
        // The stored order is the config's own list (static across tests): restored at the end.
        List<String> order = AdPriorityConfig.getInstance().getAdPriority("MAIN_BOTTOM_BANNER");
        List<String> saved = new ArrayList<>(order);
        order.clear();
        order.addAll(Arrays.asList(networks));
        try {
            Activity main = main();
            ViewGroup facebook = main.findViewById(R.id.nativeAdContainer);
            assertTrue(facebook.getVisibility() != View.VISIBLE || facebook.findViewById(R.id.native_ad_title) == null);
        } finally {
            order.clear();
            order.addAll(saved);
        }
    }

    @Test
    public void clicksFollowTheClickRule() {
        Activity main = main();
        ViewGroup facebook = main.findViewById(R.id.nativeAdContainer);
        View ad = facebook.getChildAt(0);
        // Blank areas are not clickable by default: a click there is no ad click, so no reload.
        ad.performClick();
        AppFlow.idle(1000);
        assertSame(ad, facebook.getChildAt(0));
        // Text is clickable at 1002, and the main banner reloads after a click.
        facebook.findViewById(R.id.native_ad_title).performClick();
        AppFlow.idle(1000);
        assertNotSame(ad, facebook.getChildAt(0));
    }
}
