package com.fentedex.flashlight.analytics;

import static com.fentedex.flashlight.BackgroundFlow.waitUntil;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.NewProcessRunner;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.util.TimeUtil;
import com.fentedex.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(NewProcessRunner.class)
public class StatReportTest {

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
    public void retentionAndActivityReportsAreSignedAcceptedAndSentOnceADay() throws Exception {
        // every screen asks for the retention report and the main screen for the activity one; each goes 15 s later
        AppFlow.startApp();
        int today = TimeUtil.getTodayDayInYear();
        waitUntil("both are done and their days stored", () -> StatReporter.retentionTask == null && StatReporter.activeTask == null
                && PreferenceStore.getInt("RETENTION_DAY", 0) == today && PreferenceStore.getInt("ACTIVITY_DAY", 0) == today);
        // the stand-in accepts ("0") only a report whose sig matches its data
        List<String> accepted = new ArrayList<String>();
        for (StubServer.Request report : StubServer.requests("https://stats.example/api.php")) {
            if ("0".equals(report.answer)) {
                accepted.add(new JSONObject(report.form.get("data")).getString("type"));
            }
        }
        assertTrue(accepted.containsAll(Arrays.asList("aid_sig_base", "aid_sig")));

        // asked again the same day, neither is scheduled
        StatReporter.reportRetention();
        StatReporter.reportActivity();
        assertNull(StatReporter.retentionTask);
        assertNull(StatReporter.activeTask);
    }
}
