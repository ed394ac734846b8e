package com.fentedex.flashlight.cache;

import static com.fentedex.flashlight.BackgroundFlow.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentedex.flashlight.NewProcessRunner;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NewProcessRunner.class)
public class PackageWhitelistTest {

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
    public void servedPackageListJoinsTheCleanersWhitelist() {
        // fetched 2 s after the app's start
        waitUntil("the package list is stored", () -> !PreferenceStore.getString("REMOTE_DATA_LIST", "").isEmpty());
        assertFalse(StubServer.requests("https://parameter.appvendor.example/api.php").isEmpty());
        // served in packages.json and in none of the built-in lists
        assertTrue(PackageFilter.whitelist.contains("com.android.phone"));
    }
}
