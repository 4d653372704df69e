/*
 * startBank writes receipt PDFs under a temporary data folder: two receipts for ACC on PAST, one
 * for ACC today, and 25 for PAGED_ACC on PAST. It also writes a day zip of the two PAST receipts
 * into push/receipt, then starts BankStandIn with the shared SETTINGS. Each test calls login(),
 * which copies SETTINGS, points bakRoot at a fresh per-test folder and applies key=value
 * overrides. The test then runs a task through ExampleHost and checks the sorted file names, the
 * files written under bak, or the error message.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.Signature;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import standin.BankStandIn;
import standin.ExampleHost;

/** The receipt jobs as the example host runs them, against the bank stand-in on free ports. */
class ReceiptJobsTest {

    private static final String ACC = "952000001";
    private static final String PAGED_ACC = "952000025";
    /**
     * Every receipt folder for ACC and PAGED_ACC on a past day is written for this date.
     */
    private static final LocalDate PAST = LocalDate.of(2026, 12, 1);
    /**
     * Nothing is written for this day, so every path that lists receipts for it finds none.
     */
    private static final LocalDate EMPTY_DAY = LocalDate.of(2026, 12, 2);
    /**
     * The list is kept in sorted order because names() sorts before each comparison.
     */
    private static final List<String> PAST_NAMES = Arrays.asList(
            "952000001_20261201_G1_D_100.00_receipt_20261201.pdf", "952000001_20261201_G2_C_20.50_receipt_20261201.pdf");

    /**
     * The static folder is shared by all tests and must exist before startBank runs. bak below is
     * created anew for each test, so downloaded files from one test never appear in another test's
     * folders.
     */
    @TempDir
    static Path data;
    private static final Properties SETTINGS = new Properties();
    private static BankStandIn bank;

    @TempDir
    Path bak;

    @BeforeAll
    static void startBank() throws IOException {
        List<File> past = receipts(ACC, "20261201", "G1_D_100.00_S1", "G2_C_20.50_S2");
        receipts(ACC, LocalDate.now().format(BASIC_ISO_DATE), "T1_D_7.00_S1");
        String[] paged = new String[25];
        for (int i = 0; i < paged.length; i++) {
            // %02d pads the index, so i = 3 gives "P03_C_4.00_S03". All 25 names differ and sort
            // in numeric order.
            paged[i] = String.format("P%02d_C_%d.00_S%02d", i, i + 1, i);
        }
        receipts(PAGED_ACC, "20261201", paged);
        Files.createDirectories(data.resolve("push/receipt"));
        Files.write(data.resolve("push/receipt/Receipt_20261201.zip"), BankStandIn.zip(ACC, "20261201", past));
        // Each freePort() call is made separately, so every service gets its own port.
        String[][] settings = {{"bankLoginId", "TEST_LOGIN"}, {"ip", "127.0.0.1"}, {"exchangePort", freePort()},
                {"masterId", "2000012345"}, {"charset", "GBK"}, {"pushWay", "API"}, {"biSignIp", "127.0.0.1"},
                {"biSignPort", freePort()}, {"biSafeIP", "127.0.0.1"}, {"biSafeFilePort", freePort()},
                {"is_use_new_api", "false"}, {"receipt_proxy_download_switch", "false"}, {"ftpPath", "/receipt"},
                {"ftpIp", "127.0.0.1"}, {"ftpPort", freePort()}, {"ftpUser", "spdb"}, {"ftpPassword", "secret"},
                {"frontReceiptPath", data.resolve("push/receipt").toString()}, {"bankData", data.toString()}};
        for (String[] setting : settings) {
            SETTINGS.setProperty(setting[0], setting[1]);
        }
        // The bank is started once for the whole class with these settings; per-test overrides
        // change only what login() puts into the context.
        bank = BankStandIn.start(SETTINGS);
    }

    @AfterAll
    static void stopBank() throws IOException {
        bank.close();
    }

    private static List<File> receipts(String accNo, String date, String... names) throws IOException {
        List<File> files = new ArrayList<>();
        for (String name : names) {
            Path file = data.resolve(accNo).resolve(date).resolve(name + ".pdf");
            Files.createDirectories(file.getParent());
            files.add(Files.write(file, ("%PDF-1.4 " + name).getBytes()).toFile());
        }
        return files;
    }

    private static String freePort() throws IOException {
        // Binding port 0 lets the system pick an unused port, and try-with-resources closes the
        // socket again before the number is returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    private void login(String... overrides) {
        Properties settings = new Properties();
        settings.putAll(SETTINGS);
        // bakRoot is set after the copy, so each test writes into its own bak folder and not into
        // the shared SETTINGS.
        settings.setProperty("bakRoot", bak.toString());
        for (String override : overrides) {
            // The key is the text before the first "=", and the limit of 2 keeps any further "="
            // in the value. For example, "biSignPort=40001" gives the key biSignPort and the value
            // 40001.
            settings.setProperty(override.split("=")[0], override.split("=", 2)[1]);
        }
        ExampleHost.login(settings);
    }

    private static List<String> names(List<DownloadListDetail> details) {
        // Sorting makes the comparisons independent of the order in which the details come back.
        return details.stream().map(DownloadListDetail::getFileName).sorted().collect(Collectors.toList());
    }

    private Path dayFolder(LocalDate date) {
        // For PAST this is bak/TEST_LOGIN/20261201, where the day zips and the files extracted
        // from them are expected.
        return bak.resolve("TEST_LOGIN").resolve(date.format(BASIC_ISO_DATE));
    }

    private Path wj12Folder(String accNo, LocalDate date) {
        // For ACC on PAST this is bak/SPDB_DC/952000001/20261201, where single receipts fetched
        // one by one are expected.
        return bak.resolve("SPDB_DC").resolve(accNo).resolve(date.format(BASIC_ISO_DATE));
    }

    @Test
    void pastDayTakesTheZipFromWj01AndLeavesTheListAsItIs() throws Exception {
        login();
        DownloadListTask task = ExampleHost.newTask(ACC, PAST);
        List<DownloadListDetail> fetched = ExampleHost.handle(task);
        // The second handle runs with the task in DOWNLOADING status and must return the same
        // details as the fetch.
        task.setStatus(TaskStatus.DOWNLOADING.getId());
        List<DownloadListDetail> downloaded = ExampleHost.handle(task);

        assertEquals(PAST_NAMES, names(downloaded));
        assertEquals(fetched, downloaded);
        assertTrue(Files.exists(dayFolder(PAST).resolve("Receipt_20261201.zip")));
        assertEquals("%PDF-1.4 G1_D_100.00_S1", Files.readString(dayFolder(PAST).resolve(PAST_NAMES.get(0))));
        // With the old API on a past day, nothing is written into the WJ12 folder.
        assertFalse(Files.exists(wj12Folder(ACC, PAST)));
    }

    @Test
    void pastDayThroughTheReceiptProxy() throws Exception {
        // With the proxy switch on, the day zip is expected under the name account_day.zip instead
        // of Receipt_day.zip.
        login("receipt_proxy_download_switch=true");
        assertEquals(PAST_NAMES, names(ExampleHost.runTask(ACC, PAST)));
        assertTrue(Files.exists(dayFolder(PAST).resolve("952000001_20261201.zip")));
    }

    @Test
    void zipAlreadyInTheBackupFolderIsListedWithoutAskingTheBank() throws Exception {
        Files.createDirectories(dayFolder(PAST));
        Files.copy(data.resolve("push/receipt/Receipt_20261201.zip"), dayFolder(PAST).resolve("Receipt_20261201.zip"));
        // Both signing ports are moved to ports no server was started on, so the listing can only
        // come from the zip copied into bak.
        login("biSignPort=" + freePort(), "biSafeFilePort=" + freePort());
        assertEquals(PAST_NAMES, names(ExampleHost.runTask(ACC, PAST)));
    }

    @Test
    void todayListsWithDy47AndDownloadsEachReceiptWithWj12() throws Exception {
        LocalDate today = LocalDate.now();
        String date = today.format(BASIC_ISO_DATE);
        login();
        List<DownloadListDetail> details = ExampleHost.runTask(ACC, today);

        // The name and fileLink are built from today's date, matching the folder that startBank
        // wrote for LocalDate.now().
        String name = ACC + "_" + date + "_T1_D_7.00_receipt_" + date + ".pdf";
        assertEquals(Arrays.asList(name), names(details));
        assertEquals(date + "/T1_D_7.00_S1", details.get(0).getFileLink());
        assertEquals("%PDF-1.4 T1_D_7.00_S1", Files.readString(wj12Folder(ACC, today).resolve(name)));
    }

    @Test
    void newApiThroughTheReceiptProxyNamesEachReceiptWithItsSubpoenaSeqNo() throws Exception {
        login("is_use_new_api=true", "receipt_proxy_download_switch=true");
        List<DownloadListDetail> details = ExampleHost.runTask(ACC, PAST);

        // With the new API, each name ends with the receipt's S part, as in _S2.
        String name = "952000001_20261201_G2_C_20.50_receipt_20261201_S2.pdf";
        assertEquals(Arrays.asList("952000001_20261201_G1_D_100.00_receipt_20261201_S1.pdf", name), names(details));
        assertEquals("%PDF-1.4 G2_C_20.50_S2", Files.readString(wj12Folder(ACC, PAST).resolve(name)));
        // No receipt folder exists for account 952000099, and the bank's reply text is expected
        // inside the exception message.
        ReceiptException unknown = assertThrows(ReceiptException.class, () -> ExampleHost.runTask("952000099", PAST));
        assertTrue(unknown.getMessage().contains("DY47请求返回失败，银行响应报文：账号不存在"), unknown.getMessage());
    }

    @Test
    void dy47AsksPageByPageUntilTheLastPage() throws Exception {
        login("is_use_new_api=true");
        DownloadListTask task = ExampleHost.newTask(PAGED_ACC, PAST);
        List<DownloadListDetail> details = ExampleHost.handle(task);

        // 25 distinct names mean that no page of 10 was read twice or skipped.
        assertEquals(25, details.stream().map(DownloadListDetail::getFileName).distinct().count());
        // After the three pages, the running param "start" is expected to hold "4".
        assertEquals("4", RequestContextUtils.getRunningParam("start"));
    }

    @Test
    void aDayWithNoReceiptsEndsInTheFetchError() {
        login();
        ReceiptException wj01 = assertThrows(ReceiptException.class, () -> ExampleHost.runTask(ACC, EMPTY_DAY));
        assertTrue(wj01.getMessage().startsWith("获取回单列表失败"), wj01.getMessage());
        // The second login switches to the new API for the same empty day, and its error text
        // differs from the WJ01 one.
        login("is_use_new_api=true");
        ReceiptException dy47 = assertThrows(ReceiptException.class, () -> ExampleHost.runTask(ACC, EMPTY_DAY));
        assertTrue(dy47.getMessage().contains("DY47请求返回回单号列表为空"), dy47.getMessage());
    }

    @Test
    void wj12FailureDeletesItsDetailAndAnUploadedDetailIsKeptWithoutDownload() throws Exception {
        login("is_use_new_api=true");
        DownloadListTask task = ExampleHost.newTask(ACC, PAST);
        List<DownloadListDetail> details = ExampleHost.handle(task);
        // The first detail is marked as uploaded, and the second is pointed at G9, for which no
        // receipt file was written.
        details.get(0).setUploadFlag(UploadStatusEnum.UPLOAD_SUCCESS.getId());
        details.get(1).setFileLink("20261201/G9_D_1.00_S9");
        task.setStatus(TaskStatus.DOWNLOADING.getId());
        List<DownloadListDetail> kept = ExampleHost.handle(task);

        assertEquals(Arrays.asList(details.get(0)), kept);
        assertEquals(kept, SpringContextUtil.getBean(DownloadListDetailService.class).selectByRefId(task.getId()));
        // The uploaded detail is kept without its file being fetched again.
        assertFalse(Files.exists(wj12Folder(ACC, PAST).resolve(details.get(0).getFileName())));
    }

    @Test
    void aReplyWhoseSignatureDoesNotVerifyIsRefused() {
        login();
        // '*' is not a base64 character, so this signed data cannot verify.
        EBServiceException e = assertThrows(EBServiceException.class,
                () -> Signature.getInstance().validateSignedData("<signature>not*base64</signature>"));
        assertTrue(e.getMessage().contains("签名失败"), e.getMessage());
    }

    @Test
    void sftpPushTakesTheDayZipFromTheServerFolder() throws Exception {
        login("pushWay=SFTP", "receiptAchieveWay=sftp");
        assertEquals(PAST_NAMES, names(ExampleHost.runTask(ACC, PAST)));
        assertTrue(Files.exists(dayFolder(PAST).resolve("Receipt_20261201.zip")));
    }

    @Test
    void sftpPushTakesTheDayZipFromTheFrontMachine() throws Exception {
        // ftpPort is moved to a port no server was started on.
        login("pushWay=SFTP", "receiptAchieveWay=bank_login", "ftpPort=" + freePort());
        assertEquals(PAST_NAMES, names(ExampleHost.runTask(ACC, PAST)));
    }

    @Test
    void sftpPushWithTheZipOnNeitherEndsInAnEmptyList() {
        // Both achieve ways are tried for EMPTY_DAY, which has no zip, and both must end in the
        // same message.
        for (String way : Arrays.asList("sftp", "bank_login")) {
            login("pushWay=SFTP", "receiptAchieveWay=" + way);
            ReceiptException e = assertThrows(ReceiptException.class, () -> ExampleHost.runTask(ACC, EMPTY_DAY));
            assertEquals("本次任务获取的回单文件列表为空", e.getMessage());
        }
    }
}
