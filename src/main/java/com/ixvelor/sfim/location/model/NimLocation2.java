package com.ixvelor.sfim.location.model;

/**
 * 定位信息model（封装了定位信息，包括几级地名和经纬度）
 */
public class NimLocation2 {
    /**
     * What a location holds: coordinates only, or coordinates with a resolved address.
     */
    public enum Status {
        HAS_LOCATION, HAS_LOCATION_ADDRESS
    }

    private Status status = Status.HAS_LOCATION;

    /**
     * True for a location taken from the stored last location rather than a new fix.
     */
    private boolean cached;

    /**
     * 0 for a successful fix; otherwise one of LocationHelper's ERROR_ codes.
     */
    private int errorCode;

    public NimLocation2() {
    }

    public NimLocation2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * 经纬度
     */
    private double latitude = -1000;
    /**
     * -1000 lies outside every valid latitude and longitude, so it marks a coordinate that was
     * never set.
     */
    private double longitude = -1000;

    /**
     * 精度
     */
    private float accuracy;

    /**
     * No range or meaning for type is enforced here. The value is stored as given.
     */
    private int type;

    /**
     * 0 means no time has been set.
     */
    private long time = 0;

    // 1. 格式化地址 String
    private String formatAddress;

    // 2. 国家信息
    private String country;
    private String countryCode;

    // 3. 省份，直辖市
    private String province;

    // 4. 地级市
    private String city;

    // 5. 区县
    private String district;

    // 6. 乡镇信息
    private String township;

    // 7. 街道信息
    private String street;

    // 8. 街道门牌号
    private String streetNumber;


    // 9. 知名地点
    private String featureName;

    /**
     * Plain holder with no validation. Any field may be null or keep its default, and callers must
     * handle that.
     */
    public int getType() {
        return type;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setFormatAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getDistrict() {
        return district;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStreet() {
        return street;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public String getCountry() {
        return country;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getTownship() {
        return township;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The formatted address; without one, the known parts from province down to the feature name
     * joined, e.g. "广东省深圳市南山区科技园路". Empty when nothing is known.
     */
    public String getAddress() {
        if (formatAddress != null && formatAddress.length() > 0) {
            return formatAddress;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{province, city, district, township, street, streetNumber, featureName}) {
            // A municipality's city repeats its province name.
            if (part != null && sb.indexOf(part) < 0) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * The point of interest at the location: the geocoder's feature name.
     */
    public String getPoiName() {
        return featureName;
    }

    /**
     * The area of interest around the location: the township, the finest area the geocoders give.
     */
    public String getAoiName() {
        return township;
    }


}
