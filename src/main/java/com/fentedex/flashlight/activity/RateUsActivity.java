/*
 * Runs a rating dialog in three panels: a five-star picker, then either a store prompt or a
 * feedback panel. Star taps go through updateStars, which keeps the rating and enables the OK
 * button once a rating is set. Confirming logs the rating and switches panels by score. The store
 * button opens this app's market page, and the feedback OK closes the dialog with a toast.
 */
package com.fentedex.flashlight.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.util.ToastUtil;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlightfk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RateUsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Ranges 0–5, where 0 means nothing picked.
     */
    private int rating;

    /**
     * Index i holds the view ID of star i + 1, which is the order updateStars fills them in.
     */
    private List<Integer> starIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_us);

        getView(R.id.layout_rate_now).setVisibility(View.VISIBLE);
        getView(R.id.layout_feedback).setVisibility(View.GONE);
        getView(R.id.layout_rate_google).setVisibility(View.GONE);

        // OK stays disabled until updateStars sets a rating above 0.
        getView(TextView.class, R.id.tv_ok_now).setEnabled(false);
        starIds.add(0, R.id.iv_star_1);
        starIds.add(1, R.id.iv_star_2);
        starIds.add(2, R.id.iv_star_3);
        starIds.add(3, R.id.iv_star_4);
        starIds.add(4, R.id.iv_star_5);

        bindClickListener(new int[]{R.id.iv_star_1, R.id.iv_star_2, R.id.iv_star_3, R.id.iv_star_4,
                R.id.iv_star_5, R.id.tv_ok_now, R.id.edit_feedback, R.id.tv_ok_feedback, R.id.tv_go_to_rate}, this);
    }

    /**
     * Tapping a star at or below the current rating sets the rating to one less, clearing that
     * star and all above it. Tapping a higher star sets the rating to that star. For example,
     * rating 3 and tapping 3 gives 2, rating 1 and tapping 1 gives 0 and disables OK, and tapping
     * 5 gives 5. The first value stars are then drawn filled.
     */
    private void updateStars(int value) {
        if (value <= rating) {
            rating = value - 1;
            value -= 1;
        } else {
            rating = value;
        }
        for (int i = 0; i < 5; i++) {
            if (i < value) {
                getView(ImageView.class, starIds.get(i)).setImageResource(R.drawable.ic_star);
            } else {
                getView(ImageView.class, starIds.get(i)).setImageResource(R.drawable.ic_star_empty);
            }
        }

        if (rating > 0) {
            getView(TextView.class, R.id.tv_ok_now).setEnabled(true);
        } else {
            getView(TextView.class, R.id.tv_ok_now).setEnabled(false);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_star_1:
                updateStars(1);
                break;
            case R.id.iv_star_2:
                updateStars(2);
                break;
            case R.id.iv_star_3:
                updateStars(3);
                break;
            case R.id.iv_star_4:
                updateStars(4);
                break;
            case R.id.iv_star_5:
                updateStars(5);
                break;
            case R.id.tv_ok_now:
                Map<String, String> map = new HashMap<>();
                // The rating is sent as a string under the "key" parameter.
                map.put("key", "" + rating);
                getView(R.id.layout_rate_now).setVisibility(View.GONE);
                // 4 or 5 stars lead to the store prompt; 1 to 3 lead to the feedback panel.
                if (rating >= 4) {
                    Analytics.logEvent("RATE_US - market - show");
                    getView(R.id.layout_rate_google).setVisibility(View.VISIBLE);
                } else {
                    Analytics.logEvent("RATE_US - feedback - show");
                    getView(R.id.layout_feedback).setVisibility(View.VISIBLE);
                }
                Analytics.logEvent("RATE_US - rate", map);
                break;
            case R.id.tv_ok_feedback:
                finish();
                Analytics.logEvent("RATE_US - feedback - ok");
                ToastUtil.showToast(R.string.toast_tip_rate_success, Toast.LENGTH_SHORT);
                break;
            case R.id.tv_go_to_rate:
                Analytics.logEvent("RATE_US - market - go");
                finish();
                // Opens the market details page for this app's own package name.
                AppNavigator.gotoMarket("market://details?id=" + getPackageName());
                break;
        }
    }


}
