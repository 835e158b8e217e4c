/*
 * Snapshots an AMapLocation into plain fields when constructed, so the result can go through Java
 * serialization and be read later without the live location object. Every getter returns what the
 * constructor copied; nothing is recomputed or refreshed. Two values depend on the platform level
 * at construction: the boot-relative fix time and the mock-provider flag are read only on newer
 * levels and otherwise keep their defaults. The text forms of the location are captured as well,
 * and toStr(int) picks one of three prepared strings.
 */
package evvirel.commons.lbs.amap;

import android.annotation.TargetApi;
import android.os.Build;

import com.amap.api.location.AMapLocation;

import java.io.Serializable;

import evvirel.commons.telephony.SdkVersion;

/**
 * 把{@link AMapLocation}内的方法以字段形式保存，并提供相应的访问方法。
 */
public class AMapLocationWrapper implements Serializable {

	/**
	 * Serialized streams are checked against this fixed id, so changing the field list without
	 * changing it lets old and new layouts be read as compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String		provider;
	private long		time;
	/**
	 * Text forms are captured once in the constructor; toStr and toString return these stored
	 * strings, not text rebuilt from the fields below.
	 */
	private String		toStr;
	private String		toStr1;
	private String		toStr2;
	private String		toStr3;
	private String		toString;
	private double		latitude;
	private double		longitude;
	/**
	 * Each has-flag is copied next to its value, but the value is stored regardless, so callers
	 * should check the flag before trusting it.
	 */
	private boolean		hasAltitude;
	private double		altitude;
	private boolean		hasSpeed;
	private float		speed;
	private boolean		hasBearing;
	private float		bearing;
	private boolean		hasAccuracy;
	private float		accuracy;
	private boolean		isFromMockProvider;

	private String		adCode;
	private String		address;
	private String		city;
	private String		cityCode;
	private String		country;
	private String		district;
	private int			errorCode;
	private String		errorInfo;
	private String		locationDetail;
	private int			locationType;
	private String		poiName;
	private String		province;
	private int			satellites;
	private String		street;
	private String		streetNum;
	private long		elapsedRealtimeNanos;

	/**
	 * The annotation only quiets lint for the newer calls; the runtime level checks below are what
	 * keep those calls from running on older platforms.
	 */
	@TargetApi(18)
	public AMapLocationWrapper(AMapLocation location) {
		this.provider = location.getProvider();
		this.time = location.getTime();
		// The level is read once and reused for both guards below.
		int verSdk = SdkVersion.getSdkInt();
		// Below this level the field keeps its default, so getElapsedRealtimeNanos returns 0
		// rather than a real time.
		if (verSdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.elapsedRealtimeNanos = location.getElapsedRealtimeNanos();
		}
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.hasAltitude = location.hasAltitude();
		this.altitude = location.getAltitude();
		this.hasSpeed = location.hasSpeed();
		this.speed = location.getSpeed();
		this.hasBearing = location.hasBearing();
		this.bearing = location.getBearing();
		this.hasAccuracy = location.hasAccuracy();
		this.accuracy = location.getAccuracy();
		// Below this level isFromMockProvider stays false, which reads the same as a genuine fix.
		if (verSdk >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.isFromMockProvider = location.isFromMockProvider();
		}
		this.adCode = location.getAdCode();
		this.address = location.getAddress();
		this.city = location.getCity();
		this.cityCode = location.getCityCode();
		this.country = location.getCountry();
		this.district = location.getDistrict();
		// Error code and info are copied unconditionally, so they can be inspected on the snapshot
		// even when the fix failed.
		this.errorCode = location.getErrorCode();
		this.errorInfo = location.getErrorInfo();
		this.locationDetail = location.getLocationDetail();
		this.locationType = location.getLocationType();
		this.poiName = location.getPoiName();
		this.province = location.getProvince();
		this.satellites = location.getSatellites();
		this.street = location.getStreet();
		this.streetNum = location.getStreetNum();

		this.toStr = location.toStr();
		this.toStr1 = location.toStr(1);
		this.toStr2 = location.toStr(2);
		this.toStr3 = location.toStr(3);
		this.toString = location.toString();
	}

	/**
	 * 获取精确度
	 */
	public float getAccuracy() {
		return accuracy;
	}

	/**
	 * 获取区域编码。
	 * 
	 * @return 区域编码。
	 */
	public String getAdCode() {
		return adCode;
	}

	/**
	 * 获取地址信息
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * 获得海拔
	 */
	public double getAltitude() {
		return altitude;
	}

	/**
	 * 获得行驶方向，单位度
	 * 
	 * @Title: getBearing
	 */
	public float getBearing() {
		return bearing;
	}

	/**
	 * 获取城市名称。
	 * 
	 * @return 城市名称。
	 */
	public String getCity() {
		return city;
	}

	/**
	 * 获取城市编码。
	 * 
	 * @return 城市编码。
	 */
	public String getCityCode() {
		return cityCode;
	}

	/**
	 * 获取国家信息
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * 获取区县信息
	 */
	public String getDistrict() {
		return district;
	}

	/**
	 * 获取从system boot开始到fix时刻经历的纳秒数。
	 * 
	 * <p>
	 * 仅支持 API Level 17 及其以上版本。
	 * 
	 * @return 从system boot开始到fix时刻经历的纳秒数。
	 */
	public long getElapsedRealtimeNanos() {
		return elapsedRealtimeNanos;
	}

	/**
	 * 获取错误码。
	 * 
	 * @return 错误码。
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 获取错误信息。
	 * 
	 * @return 错误信息。
	 */
	public String getErrorInfo() {
		return errorInfo;
	}

	/**
	 * 获取纬度。
	 * 
	 * @return 纬度。
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * 获取定位详情信息。
	 * 
	 * @return 定位详情信息。
	 */
	public String getLocationDetail() {
		return locationDetail;
	}

	/**
	 * 获取定位类型
	 * 
	 * @return 定位类型。
	 */
	public int getLocationType() {
		return locationType;
	}

	/**
	 * 获取经度。
	 * 
	 * @return 经度。
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * 获取最近的POI信息。
	 * 
	 * @return 最近的POI信息。
	 */
	public String getPoiName() {
		return poiName;
	}

	/**
	 * 获取定位资源提供方
	 */
	public String getProvider() {
		return provider;
	}

	/**
	 * 获取省份信息
	 */
	public String getProvince() {
		return province;
	}

	/**
	 * 获取卫星数量
	 */
	public int getSatellites() {
		return satellites;
	}

	/**
	 * 获取运动速度
	 */
	public float getSpeed() {
		return speed;
	}

	/**
	 * 获取街道信息。
	 * 
	 * @return 街道信息。
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * 获取街道门牌号信息。
	 * 
	 * @return 街道门牌号信息。
	 */
	public String getStreetNum() {
		return streetNum;
	}

	/**
	 * 获取定位时间
	 */
	public long getTime() {
		return time;
	}

	/**
	 * 获取是否有精度信息
	 */
	public boolean hasAccuracy() {
		return hasAccuracy;
	}

	/**
	 * 获取是否有海拔
	 * 
	 * @Title: hasAltitude
	 */
	public boolean hasAltitude() {
		return hasAltitude;
	}

	/**
	 * 获取是否有行驶方向
	 * 
	 * @Title: hasBearing
	 */
	public boolean hasBearing() {
		return hasBearing;
	}

	/**
	 * 获取是否有速度
	 * 
	 * @Title: hasSpeed
	 */
	public boolean hasSpeed() {
		return hasSpeed;
	}

	/**
	 * 获取是否来自模拟位置
	 */
	public boolean isFromMockProvider() {
		return isFromMockProvider;
	}

	/**
	 * 获取当前定位结果的字符串
	 */
	public String toStr() {
		return toStr;
	}

	/**
	 * 获取当前定位结果的字符串
	 * 
	 * @param iT
	 *            取值为1、2或3。
	 * @return 对应的定位结果字符串。
	 */
	public String toStr(int iT) {
		// Only 1, 2 and 3 are valid: toStr(2) returns the string captured from location.toStr(2),
		// while toStr(0) or toStr(4) throws IllegalArgumentException.
		if (1 == iT) {
			return toStr1;
		} else if (2 == iT) {
			return toStr2;
		} else if (3 == iT) {
			return toStr3;
		} else {
			throw new IllegalArgumentException(
					"parameter iT could be one of [1,2,3]");
		}
	}

	/**
	 * 获取定位信息字符串。
	 * 
	 * @return 定位信息字符串。
	 */
	@Override
	public String toString() {
		// Overrides Object's default with the string captured from location.toString().
		return toString;
	}

}
