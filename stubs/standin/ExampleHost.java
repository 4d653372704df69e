// Example host: does the host platform's part for one task, as the README runs it; it stands in for
// the host, which can't be had here. Usage: ExampleHost <settings.properties> <accNo> <yyyyMMdd|today> [key=value ...]
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.spdb.dc.SpdbDcMetaDataImpl;
import kd.ebg.receipt.banks.spdb.dc.constants.SpdbDcConstants;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCFileParser;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class ExampleHost {

    private static final AtomicLong TASK_IDS = new AtomicLong();
    private static final SpdbDcMetaDataImpl METADATA = register();

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("usage: ExampleHost <settings.properties> <accNo> <yyyyMMdd|today> [key=value ...]");
            return;
        }
        Properties settings = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        for (int i = 3; i < args.length; i++) {
            String[] setting = args[i].split("=", 2);
            settings.setProperty(setting[0], setting[1]);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s %3$s: %5$s%6$s%n");
        LocalDate date = "today".equals(args[2]) ? LocalDate.now() : LocalDateUtil.parserDate(args[2]);
        System.out.println("bank version: " + METADATA.getBankVersionID() + " " + METADATA.getBankVersionName()
                + ", bank: " + METADATA.getBankName() + " " + METADATA.getKeyNames());
        try (BankStandIn bank = BankStandIn.start(settings)) {
            login(settings);
            String accNo = args[1];
            List<DownloadListDetail> details = runTask(accNo, date);
            SPDBDCFileParser parser = new SPDBDCFileParser();
            String wj12Folder = FileStorageUtil.getFileBakPathByAccNoAndDate(SpdbDcConstants.VERSION_ID, accNo, LocalDateUtil.formatDate(date));
            System.out.println(details.size() + " receipt(s) of " + accNo + " on " + date + ":");
            for (DownloadListDetail detail : details) {
                parser.setFileName(detail.getFileName());
                File file = new File(detail.getFileLink()).isFile() ? new File(detail.getFileLink()) : new File(wj12Folder, detail.getFileName());
                System.out.println("  " + detail.getFileName() + "  link=" + detail.getFileLink() + "  account=" + parser.getAccNo()
                        + " receiptNo=" + parser.getReceiptNo() + " cdFlag=" + parser.getCdFlag() + " amount=" + parser.getAmount()
                        + "  file=" + (file.isFile() ? file.getPath() : "(none)"));
            }
        }
    }

    public static SpdbDcMetaDataImpl register() {
        SpdbDcMetaDataImpl metaData = new SpdbDcMetaDataImpl();
        metaData.baseConfigInit();
        metaData.metaDataInit();
        return metaData;
    }

    /** Puts the bank login of the settings into this thread's context: its id and every setting. */
    public static void login(Properties settings) {
        Map<String, String> parameters = new HashMap<>();
        settings.stringPropertyNames().forEach(key -> parameters.put(key, settings.getProperty(key)));
        EBContext.newContext(settings.getProperty("bankLoginId"), parameters);
    }

    /** A task of the account and day, run in PROCESSING and then in DOWNLOADING; gives the final details. */
    public static List<DownloadListDetail> runTask(String accNo, LocalDate date) throws Exception {
        DownloadListTask task = newTask(accNo, date);
        handle(task);
        task.setStatus(TaskStatus.DOWNLOADING.getId());
        return handle(task);
    }

    public static DownloadListTask newTask(String accNo, LocalDate date) {
        DownloadListTask task = new DownloadListTask(TASK_IDS.incrementAndGet(), accNo, date, TaskStatus.PROCESSING.getId());
        SpringContextUtil.getBean(DownloadTaskService.class).save(task);
        return task;
    }

    /** Runs the handler of the bank version that takes the task, and stores the details it returns under the task. */
    public static List<DownloadListDetail> handle(DownloadListTask task) throws Exception {
        BankReceiptHandleRequest request = new BankReceiptHandleRequest(task, EBContext.getContext().getBankLoginID());
        for (Class<? extends IBankService> type : METADATA.getBizImplClasses()) {
            IBankService service = type.getDeclaredConstructor().newInstance();
            if (service instanceof IBankReceiptHandle && ((IBankReceiptHandle) service).match(request)) {
                List<DownloadListDetail> details = ((IBankReceiptHandle) service).doBiz(request).getDetails();
                SpringContextUtil.getBean(DownloadListDetailService.class).save(task.getId(), details);
                return details;
            }
        }
        throw new IllegalStateException("no handler takes the task in status " + task.getStatus());
    }
}
