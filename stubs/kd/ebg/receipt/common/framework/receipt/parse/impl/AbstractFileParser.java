// Stand-in for the host platform's receipt file-name parser: splits the name, less its extension.
package kd.ebg.receipt.common.framework.receipt.parse.impl;

import java.time.LocalDate;

public abstract class AbstractFileParser {

    protected String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    protected String getParsedString(int index) {
        int dot = fileName.lastIndexOf('.');
        String[] parts = (dot < 0 ? fileName : fileName.substring(0, dot)).split(getFileSplit());
        return index < parts.length ? parts[index] : "";
    }

    public abstract String getAccNo();

    public abstract LocalDate getDate();

    public abstract String getReceiptNo();

    public abstract String getCdFlag();

    public abstract String getAmount();

    public abstract String getFileSplit();

    public abstract String getBankVersion();
}
