// Stand-in for the host platform's file helpers: a day's zip is unpacked into details of the task's account.
package kd.ebg.receipt.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

public class FileCommonUtils {

    public static File getFileByPath(String path) {
        return new File(path);
    }

    public static List<DownloadListDetail> getDetailList(DownloadListTask task, String zipName) throws IOException {
        File folder = new File(FileStorageUtil.getFileBakPath(EBContext.getContext().getBankLoginID()),
                LocalDateUtil.formatDate(task.getTransDate()));
        List<DownloadListDetail> details = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(folder, zipName).toPath()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                String name = new File(entry.getName()).getName();
                if (entry.isDirectory() || !name.startsWith(task.getAccNo() + "_")) {
                    continue;
                }
                File file = new File(folder, name);
                Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                DownloadListDetail detail = new DownloadListDetail();
                detail.setFileName(name);
                detail.setFileLink(file.getPath());
                details.add(detail);
            }
        }
        return details;
    }
}
