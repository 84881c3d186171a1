/*
 * Takes a snapshot of the platform name, SDK version string and device Build fields, all as
 * strings. Gson serializes it under the snake_case keys in the annotations, and Event.Additional
 * carries it under device_info. The values are read once at construction and never reassigned.
 */
package mobi.evraren.garsavex.analytics;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

/**
 * Model with device information attached to an event.
 */
public class DeviceInfo {

	@SerializedName("platform")
	private String platform;

	@SerializedName("garsavex_sdk_version")
	private String garsavexSdkVersion;

	@SerializedName("android_version")
	private String androidVersion;

	@SerializedName("android_sdk_level")
	private String androidSdkLevel;

	@SerializedName("manufacturer")
	private String manufacturer;

	@SerializedName("model")
	private String model;

	@SerializedName("market_name")
	private String marketName;


	/**
	 * Snapshot of the device taken at construction. androidVersion holds the release version (e.g.
	 * "9"), and marketName holds Build.BRAND.
	 */
	DeviceInfo() {
		platform = "android";
		// The same literal appears as Event.Additional's constant; change both together so the two
		// reported versions agree.
		garsavexSdkVersion = "2.3.6";
		androidVersion = Build.VERSION.RELEASE;
		// SDK_INT is an int, so it is turned into a string to match the other fields, e.g. 28
		// becomes "28".
		androidSdkLevel = Integer.toString(Build.VERSION.SDK_INT);
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
		marketName = Build.BRAND;
	}


	@Override
	public String toString() {
		return "DeviceInfo{" +
				"garsavexSdkVersion='" + garsavexSdkVersion + '\'' +
				", platform='" + platform + '\'' +
				", androidVersion='" + androidVersion + '\'' +
				", androidSdkLevel='" + androidSdkLevel + '\'' +
				", manufacturer='" + manufacturer + '\'' +
				", model='" + model + '\'' +
				", marketName='" + marketName + '\'' +
				'}';
	}
}
