/*
 * Robolectric tests of the ad layer and of SDK startup. Each test gets a freshly built
 * AdSdkInterfaceManager singleton, drives its calls against a Robolectric activity, and reads the
 * outcome from AdHelper.CALLS, from ShadowLog messages under the AdHelper and ReflectionCall tags,
 * and from the strings that cb collects in got. The online flag in PersistenceData gates every ad
 * call, and the user agreement gates the startup that onCreate and PermissionActivity trigger.
 */
package com.example.littleGame;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.widget.LinearLayout;
import com.calsanex.libs.ads.admob.AdHelper;
import com.example.littleGame.model.PersistenceData;
import java.util.*;
import java.util.concurrent.*;
import org.cocos2dx.javascript.ApplicationHelper;
import org.cocos2dx.javascript.ad.*;
import org.cocos2dx.javascript.model.DeviceInfo;
import org.cocos2dx.javascript.service.*;
import org.cocos2dx.javascript.utils.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import wendu.dsbridge.CompletionHandler;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * A copy-on-write list, so answers can be added from another thread while the test reads it.
     */
    List<String> got = new CopyOnWriteArrayList<>();
    CompletionHandler<String> cb = got::add;
    Activity act = Robolectric.setupActivity(Activity.class);
    AdSdkInterfaceManager ads;

    /**
     * Writes a private static field; used to reset singletons and flags that would otherwise carry
     * over from one test to the next.
     */
    static void set(Class<?> c, String f, Object v) throws Exception {
        java.lang.reflect.Field x = c.getDeclaredField(f);
        x.setAccessible(true);
        x.set(null, v);
    }

    /**
     * Joins the messages logged under tag, each followed by |; no messages give an empty string,
     * and messages a and b give a|b|.
     */
    static String log(String tag) {
        String s = "";
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) s += i.msg + "|";
        return s;
    }

    @Before
    public void setUp() throws Exception {
        set(AdSdkInterfaceManager.class, "instance", null);
        // With the instance cleared, getInstance chooses and builds the backend again for this
        // test.
        ads = AdSdkInterfaceManager.getInstance();
        AdHelper.CALLS.clear();
        ShadowLog.clear();
    }

    /**
     * Calls every manager method once with distinct arguments, so the forwarded log shows which
     * argument went where; the reward video and the three native listeners share cb.
     */
    void callAll() {
        ads.initSdk(act);
        ads.showSplashAd(act);
        ads.showInterstitialAd(act);
        ads.showBannerAds(act, new LinearLayout(act), null, 2);
        ads.setBannerAgainShowTime(3);
        ads.showRewardVideoAd(act, cb);
        ads.showNativeNotificationAd(act);
        ads.createNaviteAd(act, "a", 4, 5);
        ads.loadNaviteAd(act, "b");
        ads.updateNaviteAd("c", 6, 7);
        ads.setNaviteAdOnError("d", cb);
        ads.setNaviteAdOnLoad("e", cb);
        ads.setNaviteAdOnDestory("f", cb);
        ads.nativeAdShow("g");
        ads.nativeAdHide("h");
        ads.destoryNativeAd("i");
    }

    @Test
    public void picksAdMob() {
        // With this build's settings, the manager picks AdMob, and SdkManager reports only the
        // AdMob flag as set.
        assertTrue(ads.getAdSdkInterface() instanceof AdMob);
        SdkManager s = SdkManager.getInstance();
        assertTrue(s.isGoogleAdMob() && !s.isMaxAd() && !s.isATAd());
    }

    @Test
    public void forwardsCallsWithArguments() {
        // The online flag comes first: without it nothing is forwarded, as onlineGate shows.
        PersistenceData.getInstance().setIsOnlineVersionCache(true);
        callAll();
        // initSdk carries the three ADMOB ids, showSplashAd leaves no entry, and
        // setBannerAgainShowTime arrives as setCloseResumeTime.
        assertEquals("initSdk" + asList(SDKConfig.ADMOB_BANNER, SDKConfig.ADMOB_INTERSTITIAL, SDKConfig.ADMOB_VIDEO)
                + "|showInterstitialAd[]|showBannerAds[2]|setCloseResumeTime[3]|showRewardVideoAd[]"
                + "|showNativeNotificationAd[]|createNaviteAd[a, 4, 5]|loadNaviteAd[b]|updateNaviteAd[c, 6, 7]"
                + "|setNaviteAdOnError[d]|setNaviteAdOnLoad[e]|setNaviteAdOnDestory[f]|nativeAdShow[g]"
                + "|nativeAdHide[h]|destoryNativeAd[i]|", log("AdHelper"));
        // Of the four calls that take cb, exactly two are expected to answer no ad.
        assertEquals(2, Collections.frequency(got, "{\"code\":-1,\"msg\":\"no ad\"}"));
    }

    @Test
    public void onlineGate() {
        // With the online flag unset, none of the calls reaches AdHelper and no callback answers.
        callAll();
        assertEquals("[][]", AdHelper.CALLS + "" + got);
        PersistenceData.getInstance().setIsOnlineVersionCache(true);
        ads.showInterstitialAd(act);
        assertEquals("[showInterstitialAd]", AdHelper.CALLS + "");
    }

    @Test
    public void optionalSdksAnswerOrFallBack() {
        // These optional SDK classes are absent from the test build. onGooglePay answers unpaid,
        // the permission check still runs its continuation, both call paths to MiitHelper return
        // null and log an ERR line, and the expected list ends with three empty answers from the
        // calls after ok.
        ReflectionCallUtil.onGooglePay(act, "gem", cb);
        SdkManager.getInstance().checkAndRequestPermissions(act, () -> got.add("ok"));
        String oaid = "com.calsanex.libs.oaid.MiitHelper";
        assertNull(ReflectionCallUtil.call(oaid, "getDeviceIds", null, act, cb));
        assertNull(new AdMob().call(oaid, "getDeviceIds", null, act, cb));
        new MaxAd().showRewardVideoAd(act, cb);
        assertEquals(asList("{\"code\":-1,\"msg\":\"unpaid\"}", "ok", "", "", ""), got);
        assertTrue(log("ReflectionCall").startsWith("ERR: className :" + oaid + " m:getDeviceIds|"));
    }

    @Test
    public void consentGatedStartRunsOnce() throws Exception {
        set(ApplicationHelper.class, "isInitOver", false);
        // isInitOver is cleared so that onCreate runs the startup path again.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        // With the agreement not yet confirmed, onCreate is expected to call no SDK, so nothing is
        // logged.
        assertEquals("", log("ReflectionCall"));
        Activity p = Robolectric.setupActivity(PermissionActivity.class);
        // Two permission results must lead to a single initNativeSplashAd attempt, which logs ERR
        // because that class is absent.
        for (int i = 0; i < 2; i++) p.onRequestPermissionsResult(100, new String[0], new int[0]);
        String start = "ERR: className :com.calsanex.libs.ads.AdsHelper m:initNativeSplashAd|";
        assertEquals(start, log("ReflectionCall"));
        set(ApplicationHelper.class, "isInitOver", false);
        // Once the agreement is stored, onCreate starts directly; the second onCreate adds nothing
        // because isInitOver is set by then.
        PersistenceData.getInstance().setConfirmUserAgreement(true);
        app.onCreate();
        app.onCreate();
        assertEquals(start + start, log("ReflectionCall"));
    }

    @Test
    public void deviceInfoOnBackgroundThread() throws Exception {
        // as a device gives them (Secure android_id, runtime http.agent)
        Settings.System.putString(act.getContentResolver(), Settings.Secure.ANDROID_ID, "id");
        System.setProperty("http.agent", "UA");
        CompletableFuture<DeviceInfo> f = new CompletableFuture<>();
        Thread main = Thread.currentThread();
        // The future receives null when the callback runs on the calling thread, so the checks
        // below also prove that it ran elsewhere.
        DeviceInfoCollect.getDeviceInfo(act, i -> f.complete(Thread.currentThread() == main ? null : i));
        // Waits at most 5 seconds; a TimeoutException fails the test.
        DeviceInfo i = f.get(5, TimeUnit.SECONDS);
        // Cleared right after collecting, so later tests see the default agent.
        System.clearProperty("http.agent");
        assertEquals(asList("", "", "", "", "", "", Build.MODEL, "id", "UA"), asList(i.getOaid(), i.getGeo(),
                i.getIp(), i.getCaid1(), i.getCaid2(), i.getImei(), i.getModel(), i.getAndroidid(), i.getUa()));
        // mac is only required to be non-null.
        assertNotNull(i.getMac());
    }
}
