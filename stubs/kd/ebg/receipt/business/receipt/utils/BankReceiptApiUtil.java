// Stand-in for the host platform's front machine: copies a receipt file from the front machine's
// receipt folder (the bank login's "frontReceiptPath" setting) into the day's backup folder.
package kd.ebg.receipt.business.receipt.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;

public class BankReceiptApiUtil {

    private final LocalDate transDate;

    public BankReceiptApiUtil(String accNo, LocalDate transDate) {
        this.transDate = transDate;
    }

    public boolean downloadReceiptFile(String fileName) {
        File source = new File(RequestContextUtils.getBankParameterValue("frontReceiptPath"), fileName);
        if (!source.isFile()) {
            return false;
        }
        File folder = new File(FileStorageUtil.getFileBakPath(EBContext.getContext().getBankLoginID()),
                LocalDateUtil.formatDate(transDate));
        try {
            Files.createDirectories(folder.toPath());
            Files.copy(source.toPath(), new File(folder, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
