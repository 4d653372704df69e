// Stand-in for the host platform's task handler request: the task a handler runs on.
package kd.ebg.receipt.business.receipt.bank.task;

import java.time.LocalDate;

import kd.ebg.receipt.common.model.receipt.DownloadListTask;

public class BankReceiptHandleRequest {

    private final DownloadListTask task;
    private final String bankLoginId;

    public BankReceiptHandleRequest(DownloadListTask task, String bankLoginId) {
        this.task = task;
        this.bankLoginId = bankLoginId;
    }

    public long getTaskId() {
        return task.getId();
    }

    public Integer getTaskStatus() {
        return task.getStatus();
    }

    public String getAccNo() {
        return task.getAccNo();
    }

    public LocalDate getTransDate() {
        return task.getTransDate();
    }

    public String getBankLoginId() {
        return bankLoginId;
    }
}
