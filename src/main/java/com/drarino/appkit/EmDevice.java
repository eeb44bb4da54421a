package com.drarino.appkit;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.drarino.appkit.enums.EmDeviceType;
import com.drarino.appkit.enums.EmIpvType;
import com.drarino.appkit.enums.EmNetworkConnectionType;
import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

/**
 * Defines an EmDevice which gathers information
 * about the user&#8217;s electronic device(s) such as tablets and smart phones.
 */
public class EmDevice extends EmJsonObject {

    /*
     * Indicates the type of connection to the Internet used by the Device.
     */
    @SerializedName("conn") private EmNetworkConnectionType _connectionType;

    /*
     * The version of the type of Device.
     */
    @SerializedName("hw_ver") private String _hardwareVersion;

    /*
     * The type of Device.
     */
    @SerializedName("dev_type") private EmDeviceType _deviceType;

    /*
     * The version of the operating system on the Device.
     */
    @SerializedName("os_ver") private String _osVersion;

    /*
     * The name of the operating system on the Device.
     */
    @SerializedName("os") private String _osName = "android";

    /*
     * The user's browsing language.
     */
    @SerializedName("lang") private String _language;

    /*
     * The height of the device's screen.
     */
    @SerializedName("scr_h") private Integer _screenHeight;

    /*
     * Time zone offset in hours from UTC.
     * Any daylight savings offset is NOT included in this value.
     * Will be negative for time zones west of UTC/GMT.
     */
    @SerializedName("tz_offset") private Long _timezoneOffset;

    /*
     * The IPv version used by the Device.
     */
    @SerializedName("ipv") private EmIpvType _ipvType;

    /*
     * The pixels per inch value.
     */
    @SerializedName("ppi") private Integer _pixelsPerInch;

    /*
     * The pixel ratio supported by the Device.
     */
    @SerializedName("pxr") private Long _pixelRatio;

    /*
     * The width of the device's screen.
     */
    @SerializedName("scr_w") private Integer _screenWidth;

    /*
     * The specific type of client's browser.
     */
    @SerializedName("br_type") private String _browserType;

    /*
     * The version of the browser being used on the Device.
     */
    @SerializedName("br_ver") private String _browserVersion;

    /*
     * The name of the Device's browser.
     */
    @SerializedName("br") private String _browserName;

    /*
     * The battery level of the Device.
     */
    @SerializedName("batt") private Integer _batteryLevel;

    /**
     * This leaves every field null except the OS name, which defaults to "android", until the
     * setters are called.
     */
    public EmDevice() {
    }

    /**
     * Sets the type of Device.
     * @param deviceType The type of Device.
     */
    public void setDeviceType(EmDeviceType deviceType) {
        this._deviceType = deviceType;
    }

    /**
     * Sets the user&#8217;s default browser language.
     * @param language The user&#8217;s default browser language.
     */
    public void setLanguage(String language) {
        this._language = language;
    }

    /**
     * Sets the number of hours the client&#8217;s current time zone is away from
     * Coordinated Universal Time (UTC). Any daylight savings offset is <b>not</b>
     * included in this value. Will be negative for time zones west of UTC/GMT.
     * @param timezoneOffset The number of hours the client&#8217;s current time zone is away from
     *                       Coordinated Universal Time (UTC).
     */
    public void setTimezoneOffset(long timezoneOffset) {
        this._timezoneOffset = timezoneOffset;
    }

    /**
     * Sets the battery level of device.
     * @param batteryLevel The battery level of device.
     */
    public void setBatteryLevel(int batteryLevel) {
        this._batteryLevel = batteryLevel;
    }

    /**
     * Sets the IP version of the network over which client is connecting.
     * @param ipvType The IP version of the network.
     */
    public void setIpvType(EmIpvType ipvType) {
        this._ipvType = ipvType;
    }

    /**
     * Sets the network connection type
     * @param connectionType The network connection type.
     */
    public void setConnectionType(EmNetworkConnectionType connectionType) {
        this._connectionType = connectionType;
    }

    /**
     * Sets the operating system name running on the mobile device.
     * @param osName The operating system name.
     */
    public void setOsName(String osName) {
        this._osName = osName;
    }

    /**
     * Sets the mobile device&#8217;s operating system version string, if available.
     * @param osVersion This could be things like &#8220;5.0.1&#8221;.
     */
    public void setOsVersion(String osVersion) {
        this._osVersion = osVersion;
    }

    /**
     * Sets the browser name running on the mobile device.
     * @param browserName The browser name running on the mobile device.
     */
    public void setBrowserName(String browserName) {
        this._browserName = browserName;
    }

    /**
     * Sets the browser version running on the mobile device.
     * @param browserVersion The browser version running on the mobile device.
     */
    public void setBrowserVersion(String browserVersion) {
        this._browserVersion = browserVersion;
    }

    /**
     * Sets the browser type.
     * @param browserType The browser type.
     */
    public void setBrowserType(String browserType) {
        this._browserType = browserType;
    }

    /**
     * Sets the version of the type of device release.
     * i.e. &#8220;iPhone 5&#8221;, &#8220;Nexus 9&#8221;.
     * @param hardwareVersion The version of the type of device release.
     */
    public void setHardwareVersion(String hardwareVersion) {
        this._hardwareVersion = hardwareVersion;
    }

    /**
     * Sets the width of the device&#8217;s screen in pixels.
     * @param screenWidth The width of the device&#8217;s screen in pixels.
     */
    public void setScreenWidth(int screenWidth) {
        this._screenWidth = screenWidth;
    }

    /**
     * Sets the height of the device&#8217;s screen in pixels.
     * @param screenHeight The height of the device&#8217;s screen in pixels.
     */
    public void setScreenHeight(int screenHeight) {
        this._screenHeight = screenHeight;
    }

    /**
     * Sets the device pixel ratio.
     * @param pixelRatio The ratio of physical pixels to application/css pixels.
     */
    public void setPixelRatio(long pixelRatio) {
        this._pixelRatio = pixelRatio;
    }

    /**
     * Sets The PPI for the device.
     * @param pixelsPerInch The PPI for the device.
     */
    public void setPixelsPerInch(int pixelsPerInch) {
        this._pixelsPerInch = pixelsPerInch;
    }

    /**
     * Sets values for {@link EmAppActivateEvent} object.
     * @param appActivateEvent The {@link EmAppActivateEvent} object to fill.
     */
    void initAppActivateEvent(EmAppActivateEvent appActivateEvent) {
        // Only these fields are copied into the activate event; the browser name is never copied.
        appActivateEvent.batteryLevel = this._batteryLevel;
        appActivateEvent.browserType = this._browserType;
        appActivateEvent.browserVersion = this._browserVersion;
        appActivateEvent.deviceType = this._deviceType;
        appActivateEvent.hardwareVersion = this._hardwareVersion;
        appActivateEvent.ipvType = this._ipvType;
        appActivateEvent.language = this._language;
        appActivateEvent.networkConnectionType = this._connectionType;
        appActivateEvent.osFamily = this._osName;
        appActivateEvent.osVersion = this._osVersion;
        appActivateEvent.pixelRatio = this._pixelRatio;
        appActivateEvent.pixelsPerInch = this._pixelsPerInch;
        appActivateEvent.screenHeight = this._screenHeight;
        appActivateEvent.screenWidth = this._screenWidth;
        appActivateEvent.timezoneOffset = this._timezoneOffset;
    }

    /**
     * This constructor fills the fields from the activity and the system. Any failure is
     * swallowed, which leaves the remaining fields null.
     */
    EmDevice(Activity activity) {
        try {
            // A null activity throws here and is caught, so the object ends up with only the
            // default OS name.
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

            this.setScreenHeight(metrics.heightPixels);
            this.setScreenWidth(metrics.widthPixels);
            this.setOsName("android");
            this.setOsVersion(Build.VERSION.RELEASE);
            this.setHardwareVersion(Build.MODEL);
            // getRawOffset leaves daylight saving out. Integer division by 3,600,000 drops any
            // part of an hour: +5:30 becomes 5 and -3:30 becomes -3.
            long rawOffset = TimeZone.getDefault().getRawOffset() / (3600 * 1000);
            this.setTimezoneOffset(rawOffset);
        } catch (Exception ex) {
            // swallow ex.
        }
    }
}
