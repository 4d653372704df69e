// Stand-in for the host platform's receipt proxy request.
package kd.ebg.receipt.business.receipt.bank.frontProxy;

import java.time.LocalDate;

public class BankReceiptRequest {

    private String requestStr;
    private String accNo;
    private LocalDate transDate;
    private String receiptFileName;

    public static Builder builder() {
        return new Builder();
    }

    public String getRequestStr() {
        return requestStr;
    }

    public String getAccNo() {
        return accNo;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public String getReceiptFileName() {
        return receiptFileName;
    }

    public static class Builder {

        private final BankReceiptRequest request = new BankReceiptRequest();

        public Builder requestStr(String requestStr) {
            request.requestStr = requestStr;
            return this;
        }

        public Builder accNo(String accNo) {
            request.accNo = accNo;
            return this;
        }

        public Builder transDate(LocalDate transDate) {
            request.transDate = transDate;
            return this;
        }

        public Builder receiptFileName(String receiptFileName) {
            request.receiptFileName = receiptFileName;
            return this;
        }

        public BankReceiptRequest build() {
            return request;
        }
    }
}
