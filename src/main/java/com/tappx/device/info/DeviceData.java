/*
 * Bundles device traits such as user agent, MAC address, language, screen size, carrier and
 * connection type into an immutable DeviceData, and supplies helpers that read some of them.
 * DeviceInfoProvider is a lazily created singleton bound to the application context, and it owns a
 * UserAgentProvider and a MacAddressProvider. The user agent comes from a chain of fallbacks: the
 * platform default on newer Android, then a reflectively built WebSettings, then a real WebView
 * created on the main thread, and finally the http.agent system property. MAC reads either go
 * through WifiManager behind a permission check or scan the network interfaces for wlan0.
 */
package com.tappx.device.info;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tappx.core.util.ValueHolder;
import com.tappx.core.util.Storage;
import com.tappx.sdk.core.util.system.PermissionUtils;
import com.tappx.sdk.core.util.system.ThreadUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public final class DeviceData {

    public final String platform;
    public final String userAgent;
    public final String macAddress;
    public final String language;
    public final String model;
    public final String manufacturer;
    public final int width;
    public final int height;
    public final int density;
    public final String carrier;
    public final String connectionType;
    public final String locale;

    public DeviceData(String platform, String userAgent, String macAddress, String language, String model, String manufacturer, int width, int height, int density, String carrier, String connectionType, String locale) {
        this.platform = platform;
        this.userAgent = userAgent;
        this.macAddress = macAddress;
        this.language = language;
        this.model = model;
        this.manufacturer = manufacturer;
        this.width = width;
        this.height = height;
        this.density = density;
        this.carrier = carrier;
        this.connectionType = connectionType;
        this.locale = locale;
    }

    public static class DeviceInfoProvider {

        public final Context context;
        public final UserAgentProvider userAgentProvider;
        public final MacAddressProvider macProvider;
        public final Storage<String> cache = new ValueHolder();

        private static volatile DeviceInfoProvider instance = null;

        private DeviceInfoProvider(Context context) {
            // Both providers share the one context, which getInstance has already reduced to the
            // application context.
            this(context, new UserAgentProvider(context), new MacAddressProvider(context));
        }

        private DeviceInfoProvider(Context context, UserAgentProvider userAgentProvider, MacAddressProvider macProvider) {
            this.context = context;
            this.userAgentProvider = userAgentProvider;
            this.macProvider = macProvider;
        }

        public static final class UserAgentProvider {

            private final Context context;

            public UserAgentProvider(Context context) {
                this.context = context;
            }

            // WebSettings has no public constructor, so one is created through its hidden (Context, WebView) constructor.
            private String readUserAgentReflectively() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
                final Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(new Class[]{Context.class, WebView.class});
                // Remembering the prior accessibility lets the finally block restore it even when
                // newInstance throws.
                boolean wasAccessible = constructor.isAccessible();
                if (!wasAccessible) {
                    constructor.setAccessible(true);
                }

                try {
                    // A null WebView is passed, so no view is created on this path; the user agent
                    // is read from the bare settings object.
                    return constructor.newInstance(new Object[]{context, null}).getUserAgentString();
                } finally {
                    if (!wasAccessible) {
                        constructor.setAccessible(false);
                    }
                }
            }

            private static final class WebViewUserAgentReader {

                private final Context context;
                /**
                 * Written by the main-thread Runnable and read by the waiting thread after the
                 * latch opens; countDown before await returning makes the write visible.
                 */
                String result;

                private WebViewUserAgentReader(Context context) {
                    this.context = context;
                }

                WebViewUserAgentReader(Context context, byte unused) {
                    this(context);
                }

                // A WebView must be created on the main thread, so other threads wait for it there.
                public final String loadUserAgent() {
                    if (ThreadUtils.isMainThread()) {
                        // On the main thread the WebView is built directly, because posting and
                        // then waiting here would block the very thread that must run the task.
                        return this.readFromWebView();
                    } else {
                        final CountDownLatch latch = new CountDownLatch(1);
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public final void run() {
                                result = readFromWebView();
                                latch.countDown();
                            }
                        });

                        try {
                            // Waits with no timeout until the main thread has run the task; an
                            // interrupt gives null, which getUserAgent then replaces with
                            // http.agent.
                            latch.await();
                            return this.result;
                        } catch (InterruptedException ex) {
                            return null;
                        }
                    }
                }

                final String readFromWebView() {
                    WebView webView = new WebView(this.context);
                    String userAgent = webView.getSettings().getUserAgentString();
                    // Only the string is needed, so the WebView is destroyed immediately after
                    // reading it.
                    webView.destroy();
                    return userAgent;
                }
            }

            public final String getUserAgent() {
                // WebSettings.getDefaultUserAgent exists from API 17 (JELLY_BEAN_MR1). On older
                // versions, or if the call throws, control falls through to the reflective path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    try {
                        return WebSettings.getDefaultUserAgent(this.context);
                    } catch (Exception ex) {
                    }
                }

                try {
                    return readUserAgentReflectively();
                } catch (Exception ex) {
                    // Any failure of the reflective path, such as the hidden constructor being
                    // absent, moves on to building a real WebView.
                    String userAgent = (new WebViewUserAgentReader(this.context, (byte) 0)).loadUserAgent();
                    if (userAgent == null) {
                        userAgent = System.getProperty("http.agent");
                    }

                    return userAgent;
                }
            }
        }

        public static final class MacAddressProvider {
            private final Context context;

            MacAddressProvider(Context context) {
                this.context = context;
            }

            public final String getMacAddress2() {
                String mac = null;
                // Without ACCESS_WIFI_STATE the WifiManager is never touched and the method
                // returns null.
                if (PermissionUtils.hasPermission(this.context, Manifest.permission.ACCESS_WIFI_STATE)) {
                    WifiManager wifiMan = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                    try {
                        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                        mac = wifiInfo.getMacAddress();
                        // Placeholder address reported when the real one is hidden.
                        if ("02:00:00:00:00:00".equalsIgnoreCase(mac)) {
                            mac = null;
                        }
                    } catch (Exception ex) {
                        // A null WifiManager or WifiInfo throws here and also ends as null.
                        mac = null;
                    }
                }

                return mac;
            }

            public static String getWlanMacAddress() {
                try {
                    // The interfaces are scanned in order until the first one named wlan0
                    // (ignoring case); if none has that name the method returns null.
                    List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                    Iterator iterator = interfaces.iterator();

                    while (true) {
                        NetworkInterface iface;
                        do {
                            if (!iterator.hasNext()) {
                                return null;
                            }

                            iface = (NetworkInterface) iterator.next();
                        } while (!iface.getName().equalsIgnoreCase("wlan0"));

                        byte[] hardwareAddress = iface.getHardwareAddress();
                        if (hardwareAddress == null) {
                            // A wlan0 interface without a hardware address gives "" rather than
                            // null, so "no interface" and "no address" stay distinguishable.
                            return "";
                        }

                        StringBuilder builder = new StringBuilder();
                        byte[] bytes = hardwareAddress;
                        int length = hardwareAddress.length;

                        for (int i = 0; i < length; ++i) {
                            byte value = bytes[i];
                            // Each byte becomes two upper-case hex digits and a colon; for
                            // example, bytes 0x0A and (byte) 0xFF give "0A:FF:" before the final
                            // colon is removed.
                            builder.append(String.format("%02X:", new Object[]{Byte.valueOf(value)}));
                        }

                        // The length check keeps an empty address array from calling
                        // deleteCharAt(-1); such an array yields "".
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }

                        return builder.toString();
                    }

                } catch (Exception e) {
                    // Any exception, including Collections.list throwing when getNetworkInterfaces
                    // returns null, gives null.
                    return null;
                }
            }
        }

        public static final DeviceInfoProvider getInstance(Context context) {
            if (instance == null) {
                synchronized (DeviceInfoProvider.class) {
                    if (instance == null) {
                        // Only the first caller's context is used, and every later call returns
                        // this same instance.
                        instance = new DeviceInfoProvider(context.getApplicationContext());
                    }
                }
            }

            return instance;
        }

        public static String getLanguage() {
            Locale locale = Locale.getDefault();
            // Returns the bare language code, for example "en", and falls back to "en-us" only
            // when no default locale is returned.
            return locale != null ? locale.getLanguage() : "en-us";
        }

        // Returns 0 when equal, 1 when the first is smaller, 2 when it is larger.
        public static int compare(int first, int second) {
            // For example, compare(3, 5) returns 1 and compare(5, 3) returns 2, unlike the usual
            // negative/zero/positive convention.
            if (first == second) {
                return 0;
            } else {
                return first < second ? 1 : 2;
            }
        }
    }
}
