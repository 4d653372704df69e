// Stand-in for the host platform's login-setting builders.
package kd.ebg.egf.common.framework.conf;

import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class BankLoginConfigUtil {

    public static BankLoginConfig getBankLoginConfig(String key, String name) {
        return getBankLoginConfig(key, name, "");
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue) {
        return getBankLoginConfig(key, name, defaultValue, false, false);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean readOnly, boolean nullable) {
        return new BankLoginConfig(key, new MultiLangEnumBridge(name, null, null), defaultValue, null, readOnly, nullable);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue, boolean readOnly, boolean nullable) {
        return new BankLoginConfig(key, name, defaultValue, null, readOnly, nullable);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       List<MultiLangEnumBridge> optionNames, List<String> optionValues,
                                                       String defaultValue, boolean readOnly, boolean nullable, boolean multiple) {
        return new BankLoginConfig(key, name, defaultValue, optionValues, readOnly, nullable);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, List<MultiLangEnumBridge> descs,
                                                       List<String> optionValues, List<MultiLangEnumBridge> optionNames,
                                                       String defaultValue, boolean readOnly, boolean nullable, boolean multiple) {
        return new BankLoginConfig(key, name, defaultValue, optionValues, readOnly, nullable);
    }
}
