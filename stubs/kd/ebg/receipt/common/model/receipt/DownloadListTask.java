// Stand-in for the host platform's receipt download task: one account and day.
package kd.ebg.receipt.common.model.receipt;

import java.time.LocalDate;

public class DownloadListTask {

    private final long id;
    private final String accNo;
    private final LocalDate transDate;
    private int status;

    public DownloadListTask(long id, String accNo, LocalDate transDate, int status) {
        this.id = id;
        this.accNo = accNo;
        this.transDate = transDate;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public String getAccNo() {
        return accNo;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
