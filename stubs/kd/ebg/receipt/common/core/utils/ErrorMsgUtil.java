// Stand-in for the host platform's error messages.
package kd.ebg.receipt.common.core.utils;

import kd.bos.dataentity.resource.ResManager;

public class ErrorMsgUtil {

    public static String getSFTPErrorMSG(String prefix, String message) {
        return prefix + ResManager.loadKDString("SFTP异常：%s", "ErrorMsgUtil_0", "ebg-receipt-common", message);
    }
}
