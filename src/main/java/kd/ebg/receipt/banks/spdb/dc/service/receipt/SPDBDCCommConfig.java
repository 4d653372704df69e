/*
 * Per-login bank settings for this version, declared through EBConfigMark annotations and built by
 * EBConfigBuilder.buildConfig with the login id, as both receipt handlers do. Of these, the
 * handlers shown read only pushWay and is_use_new_api; the rest are reached through the getters
 * and setters. Several annotation names differ from their field names, for example masterId on
 * masterNo and exchangePort on port, so renaming a field leaves the annotation name as it was.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import kd.ebg.receipt.banks.spdb.dc.constants.SpdbDcConstants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * Ties this class to the bank-business config type of version SPDB_DC.
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS,bankVersionID = SpdbDcConstants.VERSION_ID)
public class SPDBDCCommConfig extends BankPropertyConfig {

    /**
     * Limited to the SFTP and API values and defaulting to SFTP; the fetch handler calls equals on
     * it, so a null value fails that step.
     */
    @EBConfigMark(name = "pushWay", configName = "", dataType = ConfigDataType.OPTON,optionValues = {SpdbDcConstants.PUSH_WAY_SFTP,SpdbDcConstants.PUSH_WAY_API} ,
            defaultValue = SpdbDcConstants.PUSH_WAY_SFTP, required = true, desc = "")
    private String pushWay;

    @EBConfigMark(name = "masterId", defaultValue = "",configName = "",desc = "",required = true)
    private String masterNo;

    @EBConfigMark(name = "biSignIp", defaultValue = "",configName = "",desc = "",required = true)
    private String singIP;

    @EBConfigMark(name = "biSignPort", defaultValue = "",configName = "", desc = "",required = true)
    private Integer singPort;

    @EBConfigMark(name = "biSafeIP", defaultValue = "",configName = "", desc = "",required = true)
    private String biSafeIP;


    @EBConfigMark(name = "biSafeFilePort", defaultValue = "",configName = "",desc = "",required = true)
    private Integer biSafeFilePort;


    @EBConfigMark(name = "biSafeTestTime", defaultValue = "",configName = "",desc = "",required = true)
    private String biSafeTestTime;

    /**
     * The only numeric setting with a non-empty default, 5775, read through getPort.
     */
    @EBConfigMark(name = "exchangePort", defaultValue = "5775",configName = "", desc = "",required = true)
    private Integer port;



    /**
     * Kept as text with default "false"; both handlers treat only the exact string "true" as on,
     * which sends past dates through DY47 and WJ12 and adds subpoenaSeqNo to file names.
     */
    @EBConfigMark(name= "is_use_new_api",defaultValue = "false",configName="",desc="",required = true)
    private String is_use_new_api;

    public String getPushWay() {
        return pushWay;
    }

    public void setPushWay(String pushWay) {
        this.pushWay = pushWay;
    }

    public String getMasterNo() {
        return masterNo;
    }

    public void setMasterNo(String masterNo) {
        this.masterNo = masterNo;
    }

    public String getSingIP() {
        return singIP;
    }

    public void setSingIP(String singIP) {
        this.singIP = singIP;
    }

    public Integer getSingPort() {
        return singPort;
    }

    public void setSingPort(Integer singPort) {
        this.singPort = singPort;
    }

    public String getBiSafeIP() {
        return biSafeIP;
    }

    public void setBiSafeIP(String biSafeIP) {
        this.biSafeIP = biSafeIP;
    }

    public Integer getBiSafeFilePort() {
        return biSafeFilePort;
    }

    public void setBiSafeFilePort(Integer biSafeFilePort) {
        this.biSafeFilePort = biSafeFilePort;
    }

    public String getBiSafeTestTime() {
        return biSafeTestTime;
    }

    public void setBiSafeTestTime(String biSafeTestTime) {
        this.biSafeTestTime = biSafeTestTime;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getIs_use_new_api() {
        return is_use_new_api;
    }

    public void setIs_use_new_api(String is_use_new_api) {
        this.is_use_new_api = is_use_new_api;
    }
}
