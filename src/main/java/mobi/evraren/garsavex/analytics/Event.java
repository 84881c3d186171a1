/*
 * Describes one analytics event that Gson serializes under the annotated keys. The caller supplies
 * the name, type and feature, while app and origin are fixed constants. A millisecond timestamp is
 * taken at construction, and an additional_data block is attached. Each constructor chooses which
 * optional part of that block is filled: none, a message, or a DeviceInfo. The block always
 * carries the SDK version string.
 */
package mobi.evraren.garsavex.analytics;

import com.google.gson.annotations.SerializedName;

import mobi.evraren.garsavex.util.Legacy;

/**
 * Model of an event.
 */
public class Event {

	private static final String APP_MOBILE = "mobile";
	private static final String ORIGIN = "isSDKAndroid";


	@SerializedName("name")
	private String name;

	@SerializedName("app")
	private String app;

	@SerializedName("feature")
	private String feature;

	@SerializedName("additional_data")
	private Additional additionalData;

	@SerializedName("origin")
	private String origin;

	@SerializedName("type")
	private String type;

	@SerializedName("timestamp")
	private long timestamp;


	/**
	 * @param name Event name.
	 */
	public Event(String name, String type, String feature) {
		this.name = name;
		app = APP_MOBILE;
		this.feature = feature;
		this.additionalData = new Additional();
		this.origin = ORIGIN;
		this.type = type;
		// Wall-clock milliseconds since the epoch, taken when the event is built rather than when
		// it is sent, since sending is enqueued asynchronously.
		timestamp = System.currentTimeMillis();
	}

	/**
	 * @param name Event name.
	 * @param message Optional message to attach to the event
	 */
	public Event(String name, String message, String type, String feature) {
		this.name = name;
		app = APP_MOBILE;
		this.feature = feature;
		this.additionalData = new Additional(message);
		this.origin = ORIGIN;
		this.type = type;
		timestamp = System.currentTimeMillis();
	}

	/**
	 * Attaches a device snapshot instead of a message, so message stays null in the additional
	 * block.
	 */
	public Event(String name, String type, String feature, DeviceInfo deviceInfo) {
		this.name = name;
		app = APP_MOBILE;
		origin = ORIGIN;
		this.type = type;
		this.feature = feature;
		this.additionalData = new Additional(deviceInfo);
		timestamp = System.currentTimeMillis();
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "Event{" +
				"name='" + name + '\'' +
				", app='" + app + '\'' +
				", feature='" + feature + '\'' +
				", additional=" + additionalData +
				", origin='" + origin + '\'' +
				", type='" + type + '\'' +
				", timestamp=" + timestamp +
				'}';
	}

	/**
	 * Each constructor below fills at most one of message or deviceInfo; the no-argument one sets
	 * only the version and leaves both null.
	 */
	public class Additional {

		private static final String GARSAVEX_SDK_VERSION = "2.3.6";

		@SerializedName("garsavex_sdk_version")
		@Legacy
		private String garsavexSdkVersion;

		@SerializedName("device_info")
		private DeviceInfo deviceInfo;

		@SerializedName("message")
		private String message;

		public Additional() {
			garsavexSdkVersion = GARSAVEX_SDK_VERSION;
		}

		Additional(String message) {
			garsavexSdkVersion = GARSAVEX_SDK_VERSION;
			this.message = message;
		}

		Additional(DeviceInfo deviceInfo) {
			garsavexSdkVersion = GARSAVEX_SDK_VERSION;
			this.deviceInfo = deviceInfo;
		}

		@Override
		public String toString() {
			return "Additional{" +
					"message='" + message + '\'' +
					", deviceInfo=" + deviceInfo +
					", garsavexSdkVersion='" + garsavexSdkVersion + '\'' +
					'}';
		}
	}
}
