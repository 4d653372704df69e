// Stand-in for the host platform's context helpers: reads and writes the thread's EBContext.
package kd.ebg.receipt.common.framework.context;

import kd.ebg.egf.common.context.EBContext;

public class RequestContextUtils {

    public static String getBankParameterValue(String key) {
        return EBContext.getContext().getBankParameters().get(key);
    }

    public static String getRunningParam(String key) {
        return EBContext.getContext().getRunningParams().get(key);
    }

    public static void setRunningParam(String key, String value) {
        EBContext.getContext().getRunningParams().put(key, value);
    }

    public static String getCharset() {
        return getBankParameterValue("charset");
    }

    public static void setZipName(String zipName) {
        setRunningParam("zipName", zipName);
    }
}
