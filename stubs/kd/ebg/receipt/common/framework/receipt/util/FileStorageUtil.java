// Stand-in for the host platform's backup folders, all under the root folder that the bank login's
// "bakRoot" setting names.
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;

import kd.ebg.receipt.common.framework.context.RequestContextUtils;

public class FileStorageUtil {

    private static String root() {
        return RequestContextUtils.getBankParameterValue("bakRoot");
    }

    public static String getFileBakPath(String bankLogin) {
        return root() + File.separator + bankLogin;
    }

    public static String getFileBakPathByAccNoAndDate(String versionId, String accNo, String date) {
        return root() + File.separator + versionId + File.separator + accNo + File.separator + date;
    }
}
