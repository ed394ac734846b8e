package com.fentedex.flashlight.broadcast;

import static com.fentedex.flashlight.BackgroundFlow.pause;
import static com.fentedex.flashlight.BackgroundFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.NewProcessRunner;
import com.fentedex.flashlight.callflash.PackageInfoCache;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.event.NetworkStateEvent;
import com.fentedex.flashlight.util.ChannelUtil;
import com.fentedex.stubserver.StubServer;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(NewProcessRunner.class)
public class ReceiversTest {
    private static final String REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String ANALYSIS = "http://analysis.vendor.example/api.php";

    private final ApplicationEx app = ApplicationEx.getInstance();
    private NetworkStateEvent networkState;

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        StubServer.clearRequests();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void installReferrerStoresTheChannelAndPostsItOnce() throws Exception {
        PreferenceStore.setInt("SPLASH_COUNT", 1);
        app.sendBroadcast(new Intent(REFERRER));
        AppFlow.idle(10);
        pause(500);
        assertFalse(PreferenceStore.contains("channel"));
        assertTrue(StubServer.requests(ANALYSIS).isEmpty());

        Intent referrer = new Intent(REFERRER).putExtra("referrer", "channel%3Dfb_ads%26sub_ch%3Dspring%20sale");
        app.sendBroadcast(referrer);
        AppFlow.idle(10);
        assertEquals("fb_ads", ChannelUtil.getChannel());
        assertEquals("spring_sale", ChannelUtil.getSubChannel());
        waitUntil("the channel is posted", () -> !StubServer.requests(ANALYSIS).isEmpty());
        StubServer.Request post = StubServer.requests(ANALYSIS).get(0);
        assertEquals("0", post.answer);
        assertEquals("fb_ads", new JSONObject(post.form.get("data")).getString("ch"));

        app.sendBroadcast(referrer);
        AppFlow.idle(10);
        pause(500);
        assertEquals(1, StubServer.requests(ANALYSIS).size());
    }

    @Test
    public void packageAndNetworkBroadcastsKeepTheCacheAndPostTheState() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        AppFlow.idle(10);
        assertTrue(PackageInfoCache.getInstance().getPkgNameOfInstalledApp(false).contains("com.example.notes"));
        Shadows.shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        AppFlow.idle(10);
        assertFalse(PackageInfoCache.getInstance().getPkgNameOfInstalledApp(false).contains("com.example.notes"));

        EventBus.getDefault().register(this);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        AppFlow.idle(10);
        assertEquals("connected", networkState.state);
        assertEquals(wifi, networkState.networkInfo);
    }

    public void onEvent(NetworkStateEvent event) {
        networkState = event;
    }
}
