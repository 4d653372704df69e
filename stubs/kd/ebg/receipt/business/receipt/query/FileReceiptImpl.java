// Stand-in for the host platform's mark that a bank version takes receipts as files; it handles no task.
package kd.ebg.receipt.business.receipt.query;

import kd.ebg.egf.common.framework.bank.api.IBankService;

public class FileReceiptImpl implements IBankService {

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "FileReceipt";
    }

    @Override
    public String getBizDesc() {
        return "FileReceipt";
    }
}
