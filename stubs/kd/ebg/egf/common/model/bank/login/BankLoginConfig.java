// Stand-in for the host platform's bank login setting: one entry of a bank version's login form.
package kd.ebg.egf.common.model.bank.login;

import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankLoginConfig {

    private final String key;
    private final MultiLangEnumBridge name;
    private final String defaultValue;
    private final List<String> optionValues;
    private boolean readOnly;
    private boolean nullable;
    private boolean integerPort;

    public BankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                           List<String> optionValues, boolean readOnly, boolean nullable) {
        this.key = key;
        this.name = name;
        this.defaultValue = defaultValue;
        this.optionValues = optionValues;
        this.readOnly = readOnly;
        this.nullable = nullable;
    }

    public BankLoginConfig set2Nullable() {
        nullable = true;
        return this;
    }

    public BankLoginConfig set2ReadOnly() {
        readOnly = true;
        return this;
    }

    public BankLoginConfig set2IntegerPort() {
        integerPort = true;
        return this;
    }

    public String getKey() {
        return key;
    }

    public MultiLangEnumBridge getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public List<String> getOptionValues() {
        return optionValues;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isIntegerPort() {
        return integerPort;
    }
}
