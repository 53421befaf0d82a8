/*
 * Uses the device-info classes the way code outside their package would. example() builds a
 * DeviceData, an AppInfo, a DeviceIdentity and a LocationInfo from the context and joins chosen
 * fields into one line of 15 values separated by '|'. The test grants location permission and sets
 * a network fix and a newer GPS fix. It then runs example() and checks every field against the
 * Robolectric device and the test app's package, including that the GPS fix wins.
 */
package com.tappx.device.info;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoExampleTest {

    // The README's device-info example, as a caller outside the package runs it.
    static String example(Context context) throws Exception {
        // Obtained through getInstance rather than constructed; its providers supply the user
        // agent and the MAC address.
        DeviceData.DeviceInfoProvider device = DeviceData.DeviceInfoProvider.getInstance(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        DeviceData deviceData = new DeviceData("android", device.userAgentProvider.getUserAgent(),
                device.macProvider.getMacAddress2(), DeviceData.DeviceInfoProvider.getLanguage(),
                Build.MODEL, Build.MANUFACTURER, metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, null, null, Locale.getDefault().toString());

        AppInfo.AppInfoHolder holder = AppInfo.AppInfoHolder.getInstance(context);
        // Flags 0 ask for no extra package details; the version name and package name are read
        // from this record.
        PackageInfo pkg = holder.context.getPackageManager().getPackageInfo(holder.context.getPackageName(), 0);
        // The package name fills the bundle id, and the store link is built from it as a market
        // URI.
        AppInfo appInfo = new AppInfo(holder.context.getApplicationInfo().loadLabel(holder.context.getPackageManager()).toString(),
                pkg.versionName, pkg.packageName, null, pkg.packageName, null,
                "market://details?id=" + pkg.packageName, null);

        // Without Play services the advertising id is absent (null).
        AdvertisingIdProvider.AdvertisingInfo ad = new AdvertisingIdProvider(context).getAdvertisingInfo();
        // The identity value only tells whether advertising info exists, as "none" or "advertising
        // id", and the package name is carried as the extra.
        DeviceIdentity identity = new DeviceIdentity(ad == null ? "none" : "advertising id", "ad_id",
                DeviceIdentity.InstanceHolder.getInstance(context).context.getPackageName());

        LocationInfo.LocationProvider locations = LocationInfo.LocationProvider.getInstance(context);
        // Of the two last known fixes the later one is returned; in the test, GPS at time 2000
        // beats network at time 1000.
        Location last = LocationInfo.LocationProvider.getMostRecentLocation(
                locations.getLastKnownLocation(LocationManager.GPS_PROVIDER),
                locations.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        // The fix stays null when neither provider has one, and the line then prints "no fix".
        LocationInfo locationInfo = new LocationInfo(LocationInfo.LocationProvider.getTimezoneOffset(),
                last == null ? null : new LocationInfo.LocationFix(last.getLatitude(), last.getLongitude(),
                        last.getTime(), last.getElapsedRealtimeNanos()));

        // Fields run in this order: model, manufacturer, size, density, language, user agent, MAC,
        // app name, version, bundle id, placement, id value, extra, timezone offset and location.
        return deviceData.model + "|" + deviceData.manufacturer + "|" + deviceData.width + "x" + deviceData.height
                + "|" + deviceData.density + "|" + deviceData.language + "|" + deviceData.userAgent
                + "|" + deviceData.macAddress + "|" + appInfo.appName + "|" + appInfo.appVersion
                + "|" + appInfo.bundleId + "|" + appInfo.placement + "|" + identity.idValue
                + "|" + identity.extra + "|" + locationInfo.timezoneOffset
                + "|" + (locationInfo.location == null ? "no fix"
                        : locationInfo.location.latitude + "," + locationInfo.location.longitude);
    }

    @Test
    public void examplePrintsTheDevicesValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The example reads last known locations, including the GPS one, which the platform guards
        // with this permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location older = new Location(LocationManager.NETWORK_PROVIDER);
        older.setLatitude(40.0);
        older.setLongitude(-3.0);
        older.setTime(1_000L);
        Location newer = new Location(LocationManager.GPS_PROVIDER);
        newer.setLatitude(41.4);
        newer.setLongitude(2.17);
        newer.setTime(2_000L);
        // The network fix has time 1000 and the GPS fix time 2000, so the GPS one is the most
        // recent.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, older);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, newer);

        String printed = example(app);
        System.out.println(printed);
        // The pipe is escaped because split takes a regex, and limit -1 keeps empty trailing
        // fields so every index stays fixed.
        String[] f = printed.split("\\|", -1);
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(Build.MODEL, f[0]);
        assertEquals(Build.MANUFACTURER, f[1]);
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, f[2]);
        assertEquals(String.valueOf(metrics.densityDpi), f[3]);
        assertEquals(Locale.getDefault().getLanguage(), f[4]);
        // The user agent is only required to be non-empty.
        assertFalse(f[5].isEmpty());
        // No ACCESS_WIFI_STATE permission, so no MAC address.
        assertEquals("null", f[6]);
        assertEquals("MyVids", f[7]);
        // The label, version name and package name come from the test app's own package.
        assertEquals("3.9", f[8]);
        assertEquals("com.exam.myvids", f[9]);
        // The placement was passed as null, so it prints as "null".
        assertEquals("null", f[10]);
        assertEquals("none", f[11]);
        assertEquals("com.exam.myvids", f[12]);
        // The offset is a sign followed by four digits, such as "+0100".
        assertTrue(f[13].matches("[+-]\\d{4}"));
        // The GPS fix, set as the newer one, wins over the older network fix.
        assertEquals("41.4,2.17", f[14]);
        // Checked directly, which is why field 11 read "none".
        assertNull(new AdvertisingIdProvider(app).getAdvertisingInfo());
    }
}
