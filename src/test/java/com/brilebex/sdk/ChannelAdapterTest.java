/*
 * Checks the channel adapter's own behaviour: the OAID stored at application start and sent at
 * init, init failing on a non-numeric app ID, exit answering at once with no extended functions
 * supported, and activity resume and pause changing the SDK's active count.
 */
package com.brilebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quicksdk.apiadapter.lanmao.ChannelApplication;
import com.quicksdk.utility.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChannelAdapterTest extends HostTestBase {

    @Test
    public void appStartStoresTheOaidThatInitSends() throws Exception {
        // Cleared first, so a non-null value afterwards can only have come from onCreate.
        AppConfig.getInstance().addConfigValue("channel_oaid", null);
        ((ChannelApplication) RuntimeEnvironment.getApplication()).onCreate();
        String oaid = AppConfig.getInstance().getConfigValue("channel_oaid");
        assertNotNull(oaid);

        initialize();
        assertEquals(oaid, new JSONObject(SDK.getInstance().getDeviceInfo().toJson()).getString("oaid"));
    }

    @Test
    public void initWithNonNumericAppIdFails() {
        AppConfig.getInstance().addConfigValue("app_id", "twelve");
        factory.adtSdk().init(activity);
        // A single init.failed entry, with no success, means init stopped at parsing the app ID.
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("init.failed"));
    }

    @Test
    public void exitAnswersSuccessAndNoFunctionIsSupported() {
        factory.adtSdk().exit(activity);
        // Checked right after the call with no wait, so exit answers before it returns.
        assertEquals("[exit.success]", calls.toString());
        assertFalse(factory.adtExtend().isFunctionSupported(1));
    }

    @Test
    public void lifecycleReachesTheSdk() {
        // Compared with the starting count, since other activities may already count as active:
        // resume adds one and pause takes it away.
        int active = SDK.getInstance().getActiveCount();
        factory.adtActivity().onResume(activity);
        assertEquals(active + 1, SDK.getInstance().getActiveCount());
        factory.adtActivity().onPause(activity);
        assertEquals(active, SDK.getInstance().getActiveCount());
    }
}
