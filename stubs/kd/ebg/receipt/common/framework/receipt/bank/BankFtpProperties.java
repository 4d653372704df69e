// Stand-in for the host platform's SFTP settings of a bank login.
package kd.ebg.receipt.common.framework.receipt.bank;

import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;

public class BankFtpProperties {

    @EBConfigMark(name = "receiptAchieveWay", defaultValue = "sftp")
    private String receiptAchieveWay;

    @EBConfigMark(name = "ftpPath")
    private String ftpPath;

    @EBConfigMark(name = "ftpIp")
    private String ftpIp;

    @EBConfigMark(name = "ftpPort", defaultValue = "22")
    private Integer ftpPort;

    @EBConfigMark(name = "ftpUser")
    private String ftpUser;

    @EBConfigMark(name = "ftpPassword")
    private String ftpPassword;

    public String getReceiptAchieveWay() {
        return receiptAchieveWay;
    }

    public String getFtpPath() {
        return ftpPath;
    }

    public String getFtpIp() {
        return ftpIp;
    }

    public Integer getFtpPort() {
        return ftpPort;
    }

    public String getFtpUser() {
        return ftpUser;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }
}
