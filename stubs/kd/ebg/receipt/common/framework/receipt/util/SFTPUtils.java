// Stand-in for the host platform's SFTP client: jsch against the server that the bank login's
// BankFtpProperties name.
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;

public class SFTPUtils {

    private static final SFTPUtils INSTANCE = new SFTPUtils();

    public static SFTPUtils getInstance() {
        return INSTANCE;
    }

    public boolean isAbort(ChannelSftp sftp) {
        return sftp == null || !sftp.isConnected();
    }

    public ChannelSftp getSftp() throws JSchException {
        BankFtpProperties properties = EBConfigBuilder.getInstance()
                .buildConfig(BankFtpProperties.class, EBContext.getContext().getBankLoginID());
        Session session = new JSch().getSession(properties.getFtpUser(), properties.getFtpIp(), properties.getFtpPort());
        session.setPassword(properties.getFtpPassword());
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect();
        ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
        sftp.connect();
        return sftp;
    }

    public boolean downloadSingleFile(String ftpPath, String fileName, String destFolder, ChannelSftp sftp) throws SftpException {
        File folder = new File(destFolder);
        folder.mkdirs();
        sftp.get(ftpPath + "/" + fileName, new File(folder, fileName).getPath());
        return true;
    }

    public void close(ChannelSftp sftp) {
        if (sftp == null) {
            return;
        }
        try {
            sftp.getSession().disconnect();
        } catch (JSchException e) {
            sftp.disconnect();
        }
    }
}
