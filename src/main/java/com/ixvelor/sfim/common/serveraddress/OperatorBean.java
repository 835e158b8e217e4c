/*
 * Carries one operator's base addresses for one environment, all held as strings.
 * OperatorConfigLoader creates one instance for each operator element and sets id and country from
 * that element's attributes. It fills every other field whose name equals a child tag name, after
 * formatting that tag's text with the current host value. ServerAddressConfig then reads country,
 * id and defaultLink to select an operator. ServerUrls builds request URLs from the selected
 * instance through CurrentOperatorHolder.
 */
package com.ixvelor.sfim.common.serveraddress;

/**
 * 对应环境下的运营商配置信息
 */
public class OperatorBean {

    /**
     * Taken from the operator element's id attribute. findOperator compares it ignoring case, and
     * entries whose id is "other" act as fallbacks, either for their own country or for the
     * "default" country.
     */
    private String id;
    /**
     * Also taken from an attribute. It is matched ignoring case against the region code from
     * CarrierUtils, or against the literal "default".
     */
    private String country;
    /**
     * Substituted into every child value through String.format, so its tag should come before any
     * value that uses a format specifier. Until it is set, getHost() returns null and "%s" turns
     * into the text "null".
     */
    private String host;

    /**
     * Every field keeps the exact name of its XML child tag, because the loader compares tag names
     * with getDeclaredFields names. Renaming a field silently leaves it null after loading.
     */
    private String bamsBase;
    private String bannerBase;
    private String casBase;
    private String ccmpHost;
    private String coEcpBase;
    private String defaultLink;
    private String downloadHost;

    private String honeyBase;
    private String imgHost;
    private String imspDomain;
    private String imspHost;
    private String kmsBase;
    private String kmsImgBase;

    private String liveBase;
    private String maoapBase;
    private String microServiceDomin;
    private String mockBase;
    private String netMeetingBase;
    private String newBamsBase;
    private String normalEcpBase;
    private String nosAccess;

    private String nosUpload;

    private String redPacketBase;
    /**
     * Returned by CurrentOperatorHolder.getServiceBase for the selected operator.
     */
    private String serviceBase;
    private String statisticsBase;
    private String updateBase;
    private String updatePlatformBase;


    private String momentBaseUrl;
    private String lbs;
    /**
     * Prefix of most ServerUrls endpoints, such as the search and user-permission URLs.
     */
    private String sfBaseServer;
    /**
     * Prefix of the version and friend-apply URLs built by ServerUrls.
     */
    private String xcBaseServer;

    private String sfGatherUrl;


    private String nosUploadLbs;
    private String recommendBase;
    private String nosDownload;
    private String redPacketQuestionUrl;


    /**
     * Ports stay as text like every other field, since the loader only passes String values.
     * Nothing here checks that they are numeric.
     */
    private String mdmWebIp;
    private String mdmWebPort;
    private String mdmPushIp;
    private String mdmPushPort;

    /**
     * The getters do no checking or trimming. A tag that is absent from the XML leaves its value
     * null.
     */
    public String getBamsBase() {
        return bamsBase;
    }

    public String getBannerBase() {
        return bannerBase;
    }

    public String getCasBase() {
        return casBase;
    }

    public String getCcmpHost() {
        return ccmpHost;
    }

    public String getCoEcpBase() {
        return coEcpBase;
    }

    public String getCountry() {
        return country;
    }

    public String getDefaultLink() {
        return defaultLink;
    }

    public String getDownloadHost() {
        return downloadHost;
    }

    public String getHoneyBase() {
        return honeyBase;
    }

    public String getHost() {
        return host;
    }

    public String getId() {
        return id;
    }

    public String getImgHost() {
        return imgHost;
    }

    public String getImspDomain() {
        return imspDomain;
    }

    public String getImspHost() {
        return imspHost;
    }

    public String getKmsBase() {
        return kmsBase;
    }

    public String getKmsImgBase() {
        return kmsImgBase;
    }

    public String getLbs() {
        return lbs;
    }

    public String getLiveBase() {
        return liveBase;
    }

    public String getMaoapBase() {
        return maoapBase;
    }

    public String getMdmPushIp() {
        return mdmPushIp;
    }

    public String getMdmPushPort() {
        return mdmPushPort;
    }

    public String getMdmWebIp() {
        return mdmWebIp;
    }

    public String getMdmWebPort() {
        return mdmWebPort;
    }

    public String getMicroServiceDomin() {
        return microServiceDomin;
    }

    public String getMockBase() {
        return mockBase;
    }

    public String getMomentBaseUrl() {
        return momentBaseUrl;
    }

    public String getNetMeetingBase() {
        return netMeetingBase;
    }

    public String getNewBamsBase() {
        return newBamsBase;
    }

    public String getNormalEcpBase() {
        return normalEcpBase;
    }

    public String getNosAccess() {
        return nosAccess;
    }

    public String getNosDownload() {
        return nosDownload;
    }

    public String getNosUpload() {
        return nosUpload;
    }

    public String getNosUploadLbs() {
        return nosUploadLbs;
    }

    public String getRecommendBase() {
        return recommendBase;
    }

    public String getRedPacketBase() {
        return redPacketBase;
    }

    public String getRedPacketQuestionUrl() {
        return redPacketQuestionUrl;
    }

    public String getServiceBase() {
        return serviceBase;
    }

    public String getSfBaseServer() {
        return sfBaseServer;
    }

    public String getSfGatherUrl() {
        return sfGatherUrl;
    }

    public String getStatisticsBase() {
        return statisticsBase;
    }

    public String getUpdateBase() {
        return updateBase;
    }

    public String getUpdatePlatformBase() {
        return updatePlatformBase;
    }

    public String getXcBaseServer() {
        return xcBaseServer;
    }

    public String getXcLoginBase() {
        return xcLoginBase;
    }

    /**
     * Declared after the getters but still found by the loader, since getDeclaredFields returns
     * fields whatever their position in the source.
     */
    private String xcLoginBase;

    /**
     * The loader itself calls only setId and setCountry among these setters. Child tag values go
     * through ReflectUtil.setField, keyed by the field name.
     */
    public void setBamsBase(String bamsBase) {
        this.bamsBase = bamsBase;
    }

    public void setBannerBase(String bannerBase) {
        this.bannerBase = bannerBase;
    }

    public void setCasBase(String casBase) {
        this.casBase = casBase;
    }

    public void setCcmpHost(String ccmpHost) {
        this.ccmpHost = ccmpHost;
    }

    public void setCoEcpBase(String ecpBase) {
        this.coEcpBase = ecpBase;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDefaultLink(String defaultLink) {
        this.defaultLink = defaultLink;
    }

    public void setDownloadHost(String downloadHost) {
        this.downloadHost = downloadHost;
    }

    public void setHoneyBase(String honeyBase) {
        this.honeyBase = honeyBase;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgHost(String imgHost) {
        this.imgHost = imgHost;
    }

    public void setImspDomain(String imspDomain) {
        this.imspDomain = imspDomain;
    }

    public void setImspHost(String imspHost) {
        this.imspHost = imspHost;
    }

    public void setKmsBase(String kmsBase) {
        this.kmsBase = kmsBase;
    }

    public void setKmsImgBase(String kmsImgBase) {
        this.kmsImgBase = kmsImgBase;
    }

    public void setLbs(String lbs) {
        this.lbs = lbs;
    }

    public void setLiveBase(String liveBase) {
        this.liveBase = liveBase;
    }

    public void setMaoapBase(String maoapBase) {
        this.maoapBase = maoapBase;
    }

    public void setMdmPushIp(String mdmPushIp) {
        this.mdmPushIp = mdmPushIp;
    }

    public void setMdmPushPort(String mdmPushPort) {
        this.mdmPushPort = mdmPushPort;
    }

    public void setMdmWebIp(String mdmWebIp) {
        this.mdmWebIp = mdmWebIp;
    }

    public void setMdmWebPort(String mdmWebPort) {
        this.mdmWebPort = mdmWebPort;
    }

    public void setMicroServiceDomin(String microServiceDomin) {
        this.microServiceDomin = microServiceDomin;
    }

    public void setMockBase(String mockBase) {
        this.mockBase = mockBase;
    }

    public void setMomentBaseUrl(String momentBaseUrl) {
        this.momentBaseUrl = momentBaseUrl;
    }

    public void setNetMeetingBase(String netMeetingBase) {
        this.netMeetingBase = netMeetingBase;
    }

    public void setNewBamsBase(String newBamsBase) {
        this.newBamsBase = newBamsBase;
    }

    public void setNormalEcpBase(String normalEcpBase) {
        this.normalEcpBase = normalEcpBase;
    }

    public void setNosAccess(String nosAccess) {
        this.nosAccess = nosAccess;
    }

    public void setNosDownload(String nosDownload) {
        this.nosDownload = nosDownload;
    }

    public void setNosUpload(String nosUpload) {
        this.nosUpload = nosUpload;
    }

    public void setNosUploadLbs(String nosUploadLbs) {
        this.nosUploadLbs = nosUploadLbs;
    }

    public void setRecommendBase(String recommendBase) {
        this.recommendBase = recommendBase;
    }

    public void setRedPacketBase(String redPacketBase) {
        this.redPacketBase = redPacketBase;
    }

    public void setRedPacketQuestionUrl(String redPacketQuestionUrl) {
        this.redPacketQuestionUrl = redPacketQuestionUrl;
    }

    /**
     * CurrentOperatorHolder reads this value on every call without copying it, so a change on the
     * current operator shows up at once.
     */
    public void setServiceBase(String serviceBase) {
        this.serviceBase = serviceBase;
    }

    /**
     * ServerUrls reads this value each time it builds a URL, so a change affects only URLs built
     * afterwards.
     */
    public void setSfBaseServer(String sfBaseServer) {
        this.sfBaseServer = sfBaseServer;
    }

    public void setSfGatherUrl(String sfGatherUrl) {
        this.sfGatherUrl = sfGatherUrl;
    }

    public void setStatisticsBase(String statisticsBase) {
        this.statisticsBase = statisticsBase;
    }

    public void setUpdateBase(String updateBase) {
        this.updateBase = updateBase;
    }

    public void setUpdatePlatformBase( String updatePlatformBase) {
        this.updatePlatformBase = updatePlatformBase;
    }

    public void setXcBaseServer( String xcBaseServer) {
        this.xcBaseServer = xcBaseServer;
    }

    public void setXcLoginBase(String xcLoginBase) {
        this.xcLoginBase = xcLoginBase;
    }
}
