/*
 * Gathers device identifiers into a DeviceInfo and hands it to a callback. getDeviceInfo first
 * asks getOAID, which answers on a newly started thread. That answer then fills every other field
 * in one pass: IMEI, Android ID, user agent, MAC and model, with empty strings for geo, IP and
 * both CAIDs. Finally it passes the object to the caller's callback, so the result arrives off the
 * caller's thread. onRequestPermissionsResult works separately from that flow, using the static
 * mContext and mGeoCallback when request code 0x4444 comes back.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.model.DeviceInfo;

public class DeviceInfoCollect {



    public interface DataCallback{
        public void onResult(String data);
    }

    public interface DeviceInfoCallback{
        public void onResult(DeviceInfo deviceInfo);
    }

    /**
     * Read by onRequestPermissionsResult. On a denied request a null mGeoCallback is simply
     * skipped.
     */
    private static DataCallback mGeoCallback;
    private static Context mContext;

    private static String getCAID2(Context act) {
        return "";
    }

    private static String getCAID1(Context act) {
        return "";
    }
    private static String getMAC1(Context act) {
        return "";
    }
    private static void getGEO(Context act, DataCallback callback) {

    }

    /**
     * Below API 26 this calls getDeviceId, otherwise getImei. Any exception or a null result gives
     * "".
     */
    private static String getIMEI(Context act) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                imei = telephonyManager.getDeviceId();
            } else {
                imei = telephonyManager.getImei();
            }
            //添加permission android.permission.READ_PHONE_STATE
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei != null ? imei : "";
    }

    /**
     * Returns the JVM's http.agent property only when act is an Activity. Null or any other
     * Context gives "", and the property itself is null if unset.
     */
    private static String getUA(Context act) {
        String ua = "";
        if (null != act && act instanceof Activity) {
            ua = System.getProperty("http.agent");
        }

        return ua;
    }

    /**
     * Tries eth1 before wlan0 and formats the hardware address as upper-case hex pairs joined by
     * colons, e.g. bytes 0x0A, 0x1B give "0A:1B". A missing interface, a null address or a
     * SocketException gives "".
     */
    private static String getMAC(Context act) {
        StringBuffer sb;
        try {
            NetworkInterface networkInterface = null;
            networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null)
            {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null)
            {
                return "";
            }

            byte[] addr = networkInterface.getHardwareAddress();
            if (addr == null)
            {
                return "";
            }

            sb = new StringBuffer();
            for (byte b : addr)
            {
                sb.append(String.format("%02X:", b));
            }
            if (sb.length() > 0)
            {
                // Drops the trailing colon that the last "%02X:" leaves. The length check covers
                // an empty address array.
                sb.deleteCharAt(sb.length() - 1);
            }

            return sb.toString();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i>>24 & 0xFF);
    }

    private static boolean isIPv4Address(final String input) {
        final String IPV4_PATTERN =
                "\\A(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}\\z";

        final Pattern pattern;
        pattern = Pattern.compile(IPV4_PATTERN);
        final Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    /**
     * Returns the first non-loopback IPv4 address, in interface enumeration order. If none
     * qualifies, the result is the host address of the last address examined, which may be
     * loopback or IPv6. It is "" when no address exists or when enumeration throws
     * SocketException.
     */
    public static String getLocalIpAddress() {
        String ipaddress="";
        List<NetworkInterface> interfaces = null;
        try {
            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    ipaddress = addr.getHostAddress();
                    if (!addr.isLoopbackAddress() && isIPv4Address(ipaddress)) {
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("localip", ex.toString());
        }

        return ipaddress;
    }

    private static String getIP(Context act) {
        return "";
    }

    private static String getMODEL(Context act)
    {
        return Build.MODEL; // 手机型号
    }

    private static String getANDROIDID(Context act) {
        return Settings.System.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Always reports an empty OAID, but from a new thread, so the callback in getDeviceInfo runs
     * asynchronously.
     */
    private static void getOAID(final Context ctx, final DataCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                callback.onResult("");
            }
        }).start();
    }

    private static void _getGEO(Context ctx, DataCallback callback)
    {
    }



    /**
     * Only request code 0x4444 is handled. A granted first result runs _getGEO with the stored
     * context and callback. A denial, or a cancelled request with empty grantResults, reports ""
     * to mGeoCallback. Other codes fall through untouched.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0x4444: {
                // 如果请求被取消，则结果数组为空。
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //已经得到授权，可以洗进行操作了。
                    _getGEO(mContext, mGeoCallback);
                } else {
                    //请求被拒绝，该权限未授权
                    if (null != mGeoCallback)
                        mGeoCallback.onResult("");
                }
                return;
            }
        }
    }

    public static void getDeviceInfo(final Context act , final DeviceInfoCallback allResultOk) {
        final DeviceInfo info = new DeviceInfo();

        getOAID(act, new DataCallback() {
            @Override
            public void onResult(String oaid) {
                info.setOaid(oaid);
                info.setGeo("");
                // getIMEI catches any exception, including a SecurityException when phone-state
                // permission is missing, and then returns "", so this field never holds null.
                info.setImei(getIMEI(act));
                info.setAndroidid(getANDROIDID(act));
                info.setIp(getIP(act));
                info.setUa(getUA(act));
                info.setCaid1(getCAID1(act));
                info.setCaid2(getCAID2(act));
                info.setMac(getMAC(act));
                info.setModel(getMODEL(act));
                // 获取到所有设备信息
                if (null != allResultOk)
                    allResultOk.onResult(info);
            }
        });

    }
}
