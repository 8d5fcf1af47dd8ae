package com.renterex.autohue.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Maps the bridge "config" object. Every field is boxed or a reference, so any key missing from
 * the response leaves null, and numeric and boolean getters need a null check before unboxing.
 */
public class HueBridgeConfig {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("mac")
    @Expose
    private String mac;
    @SerializedName("dhcp")
    @Expose
    private Boolean dhcp;
    @SerializedName("ipaddress")
    @Expose
    private String ipaddress;
    @SerializedName("netmask")
    @Expose
    private String netmask;
    @SerializedName("gateway")
    @Expose
    private String gateway;
    @SerializedName("proxyaddress")
    @Expose
    private String proxyaddress;
    @SerializedName("proxyport")
    @Expose
    private Integer proxyport;
    @SerializedName("UTC")
    @Expose
    private String uTC;
    @SerializedName("localtime")
    @Expose
    private String localtime;
    @SerializedName("timezone")
    @Expose
    private String timezone;
    @SerializedName("modelid")
    @Expose
    private String modelid;
    @SerializedName("zigbeechannel")
    @Expose
    private Integer zigbeechannel;
    @SerializedName("bridgeid")
    @Expose
    private String bridgeid;
    @SerializedName("factorynew")
    @Expose
    private Boolean factorynew;
    /**
     * Nested objects are parsed into Backup and Portalstate. They are null when the bridge omits
     * them.
     */
    @SerializedName("backup")
    @Expose
    private Backup backup;
    @SerializedName("datastoreversion")
    @Expose
    private String datastoreversion;
    @SerializedName("swversion")
    @Expose
    private String swversion;
    @SerializedName("apiversion")
    @Expose
    private String apiversion;
    @SerializedName("portalservices")
    @Expose
    private Boolean portalservices;
    @SerializedName("portalconnection")
    @Expose
    private String portalconnection;
    @SerializedName("portalstate")
    @Expose
    private Portalstate portalstate;
    @SerializedName("linkbutton")
    @Expose
    private Boolean linkbutton;
    /**
     * Whitelist entries are keyed by the string key from the JSON. The getter returns the stored
     * map itself, not a copy.
     */
    @SerializedName("whitelist")
    @Expose
    private Map<String, Whitelist> whitelist;

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @return
     *     The mac
     */
    public String getMac() {
        return mac;
    }

    /**
     * 
     * @return
     *     The dhcp
     */
    public Boolean getDhcp() {
        return dhcp;
    }

    /**
     * 
     * @return
     *     The ipaddress
     */
    public String getIpaddress() {
        return ipaddress;
    }

    /**
     * 
     * @return
     *     The netmask
     */
    public String getNetmask() {
        return netmask;
    }

    /**
     * 
     * @return
     *     The gateway
     */
    public String getGateway() {
        return gateway;
    }

    /**
     * 
     * @return
     *     The proxyaddress
     */
    public String getProxyaddress() {
        return proxyaddress;
    }

    /**
     * 
     * @return
     *     The proxyport
     */
    public Integer getProxyport() {
        return proxyport;
    }

    /**
     * 
     * @return
     *     The uTC
     */
    public String getUTC() {
        return uTC;
    }

    /**
     * 
     * @return
     *     The localtime
     */
    public String getLocaltime() {
        return localtime;
    }

    /**
     * 
     * @return
     *     The timezone
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     * 
     * @return
     *     The modelid
     */
    public String getModelid() {
        return modelid;
    }

    /**
     * 
     * @return
     *     The zigbeechannel
     */
    public Integer getZigbeechannel() {
        return zigbeechannel;
    }

    /**
     * 
     * @return
     *     The bridgeid
     */
    public String getBridgeid() {
        return bridgeid;
    }

    /**
     * 
     * @return
     *     The factorynew
     */
    public Boolean getFactorynew() {
        return factorynew;
    }

    /**
     * 
     * @return
     *     The backup
     */
    public Backup getBackup() {
        return backup;
    }

    /**
     * 
     * @return
     *     The datastoreversion
     */
    public String getDatastoreversion() {
        return datastoreversion;
    }

    /**
     * 
     * @return
     *     The swversion
     */
    public String getSwversion() {
        return swversion;
    }

    /**
     * 
     * @return
     *     The apiversion
     */
    public String getApiversion() {
        return apiversion;
    }

    /**
     * 
     * @return
     *     The portalservices
     */
    public Boolean getPortalservices() {
        return portalservices;
    }

    /**
     * 
     * @return
     *     The portalconnection
     */
    public String getPortalconnection() {
        return portalconnection;
    }

    /**
     * 
     * @return
     *     The portalstate
     */
    public Portalstate getPortalstate() {
        return portalstate;
    }

    /**
     * 
     * @return
     *     The linkbutton
     */
    public Boolean getLinkbutton() {
        return linkbutton;
    }

    /**
     * 
     * @return
     *     The whitelist
     */
    public Map<String, Whitelist> getWhitelist() {
        return whitelist;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @param mac
     *     The mac
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * 
     * @param dhcp
     *     The dhcp
     */
    public void setDhcp(Boolean dhcp) {
        this.dhcp = dhcp;
    }

    /**
     * 
     * @param ipaddress
     *     The ipaddress
     */
    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    /**
     * 
     * @param netmask
     *     The netmask
     */
    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    /**
     * 
     * @param gateway
     *     The gateway
     */
    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /**
     * 
     * @param proxyaddress
     *     The proxyaddress
     */
    public void setProxyaddress(String proxyaddress) {
        this.proxyaddress = proxyaddress;
    }

    /**
     * 
     * @param proxyport
     *     The proxyport
     */
    public void setProxyport(Integer proxyport) {
        this.proxyport = proxyport;
    }

    /**
     * 
     * @param uTC
     *     The uTC
     */
    public void setUTC(String uTC) {
        this.uTC = uTC;
    }

    /**
     * 
     * @param localtime
     *     The localtime
     */
    public void setLocaltime(String localtime) {
        this.localtime = localtime;
    }

    /**
     * 
     * @param timezone
     *     The timezone
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * 
     * @param modelid
     *     The modelid
     */
    public void setModelid(String modelid) {
        this.modelid = modelid;
    }

    /**
     * 
     * @param zigbeechannel
     *     The zigbeechannel
     */
    public void setZigbeechannel(Integer zigbeechannel) {
        this.zigbeechannel = zigbeechannel;
    }

    /**
     * 
     * @param bridgeid
     *     The bridgeid
     */
    public void setBridgeid(String bridgeid) {
        this.bridgeid = bridgeid;
    }

    /**
     * 
     * @param factorynew
     *     The factorynew
     */
    public void setFactorynew(Boolean factorynew) {
        this.factorynew = factorynew;
    }

    /**
     * 
     * @param backup
     *     The backup
     */
    public void setBackup(Backup backup) {
        this.backup = backup;
    }

    /**
     * 
     * @param datastoreversion
     *     The datastoreversion
     */
    public void setDatastoreversion(String datastoreversion) {
        this.datastoreversion = datastoreversion;
    }

    /**
     * 
     * @param swversion
     *     The swversion
     */
    public void setSwversion(String swversion) {
        this.swversion = swversion;
    }

    /**
     * 
     * @param apiversion
     *     The apiversion
     */
    public void setApiversion(String apiversion) {
        this.apiversion = apiversion;
    }

    /**
     * 
     * @param portalservices
     *     The portalservices
     */
    public void setPortalservices(Boolean portalservices) {
        this.portalservices = portalservices;
    }

    /**
     * 
     * @param portalconnection
     *     The portalconnection
     */
    public void setPortalconnection(String portalconnection) {
        this.portalconnection = portalconnection;
    }

    /**
     * 
     * @param portalstate
     *     The portalstate
     */
    public void setPortalstate(Portalstate portalstate) {
        this.portalstate = portalstate;
    }

    /**
     * 
     * @param linkbutton
     *     The linkbutton
     */
    public void setLinkbutton(Boolean linkbutton) {
        this.linkbutton = linkbutton;
    }

    /**
     * 
     * @param whitelist
     *     The whitelist
     */
    public void setWhitelist(Map<String, Whitelist> whitelist) {
        this.whitelist = whitelist;
    }

}
