/*
 * Builds the app-activate event payload. The constructor stores the session ID, then lets the
 * kit's current consumer and device, when either is set, copy their fields into this event, and
 * finally joins the content types into a CSV string. Fields are serialized by Gson under
 * two-letter names, and the activation time is captured when the object is created. The event is
 * sent immediately under the topic app-activate.
 */
package com.drarino.appkit;

import com.drarino.appkit.enums.EmAgeGroup;
import com.drarino.appkit.enums.EmContentType;
import com.drarino.appkit.enums.EmCountryCode;
import com.drarino.appkit.enums.EmDeviceType;
import com.drarino.appkit.enums.EmGender;
import com.drarino.appkit.enums.EmIpvType;
import com.drarino.appkit.enums.EmNetworkConnectionType;
import com.google.gson.annotations.SerializedName;

class EmAppActivateEvent extends EmEvent {

	@SerializedName("as")
	Long activationTimeInMilliseconds = System.currentTimeMillis();
	@SerializedName("ct")
	String contentTypesCsv;
	@SerializedName("of")
	String osFamily = "android";
	@SerializedName("ov")
	String osVersion;
	@SerializedName("dv")
	EmDeviceType deviceType;
	@SerializedName("hv")
	String hardwareVersion;
	@SerializedName("bt")
	String browserType;
	@SerializedName("bv")
	String browserVersion;
	@SerializedName("ag")
	EmAgeGroup ageGroup;
	@SerializedName("ge")
	EmGender gender;
	@SerializedName("ba")
	Integer batteryLevel;
	@SerializedName("cy")
	EmCountryCode countryCode;
	@SerializedName("la")
	String language;
	@SerializedName("ss")
	String appSessionID;
	@SerializedName("sh")
	Integer screenHeight;
	@SerializedName("nc")
	EmNetworkConnectionType networkConnectionType;
	@SerializedName("sw")
	Integer screenWidth;
	@SerializedName("iv")
	EmIpvType ipvType;
	@SerializedName("pp")
	Integer pixelsPerInch;
	@SerializedName("tz")
	Long timezoneOffset;
	@SerializedName("pv")
	Long pixelRatio;

	/**
	 * The consumer fills in the age group, country and gender. Any field that no source sets keeps
	 * its declared default, which is null except for the activation time and the OS family.
	 */
	EmAppActivateEvent(String appSessionID, EmContentType[] contentTypes) {
		this.appSessionID = appSessionID;

		EmConsumer consumer = EmKit.getInstance().getConsumer();
		if (consumer != null) {
			consumer.initAppActivateEvent(this);
		}

		EmDevice device = EmKit.getInstance().getDevice();
		if (device != null) {
			device.initAppActivateEvent(this);
		}

		contentTypesCsv = EmContentType.getContentTypeCsv(contentTypes);
	}

	@Override
	String getTopic() {
		return "app-activate";
	}

	@Override
	EmEventPriority getEventPriority() {
		return EmEventPriority.Immediate;
	}

}
