/*
 * Builds the receipt list for a task in the processing state, after first deleting every detail
 * row already stored for the task. For a past date with the new-API setting off, it works from a
 * Receipt_<yyyyMMdd>.zip in the login's backup folder. A file already there is read directly;
 * otherwise it is fetched by SFTP, through the front proxy or by the WJ01 query, depending on the
 * push-way and FTP settings. FileCommonUtils.getDetailList then turns that zip into detail rows.
 * In every other case it asks DY47 for the day's entries and turns each JSON record into a row
 * whose file link holds the acceptNo that the download step later passes to WJ12. The running
 * parameter "isBreak" records which of the two branches ran.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import com.alibaba.fastjson.JSONObject;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.banks.spdb.dc.constants.SpdbDcConstants;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.DY47Impl;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.WJ01Impl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    /**
     * Both services are looked up from the Spring context in init, which doBiz calls first; until
     * then they are null.
     */
    public DownloadListDetailService downloadListDetailService;
    public DownloadTaskService downloadTaskService;

    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Accepts only a non-null request whose task status is the PROCESSING id; a null status is
        // rejected before the comparison.
        if(request==null){
            return false;
        }
        Integer status = request.getTaskStatus();
        if(status==null){
            return false;
        }
        if(status != TaskStatus.PROCESSING.getId()){
            return false;
        }
        return true;
    }


    /**
     * Returns the "isBreak" running parameter parsed as a boolean, or true when it is unset; doBiz
     * sets it to "false" on the zip branch and to "true" on the DY47 branch. Any text other than
     * "true" in any case parses as false.
     */
    public boolean isBreak(){
        if(RequestContextUtils.getRunningParam("isBreak") != null){
            return Boolean.parseBoolean(RequestContextUtils.getRunningParam("isBreak"));
        }
        return true;
    }


    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest bankReceiptHandleRequest) {
        init(bankReceiptHandleRequest);
        long taskId = bankReceiptHandleRequest.getTaskId();
        // The task record supplies the account and trade date used for names and paths, while the
        // request's date decides the branch below.
        DownloadListTask task = downloadTaskService.findById(taskId);
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        // Old rows are removed before any bank call, so each run rebuilds the list from scratch
        // instead of adding to earlier rows.
        List<Long> ids = downloadListDetails.stream().map(o -> o.getId()).collect(Collectors.toList());
        downloadListDetailService.deleteAll(ids);
        List<DownloadListDetail> result = new ArrayList<>(16);
        String accNo = task.getAccNo();
        // Compact eight-digit yyyyMMdd date used in the zip name, the backup subfolder and the
        // WJ01 and DY47 requests.
        String transDate = task.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // The login comes from the current EBContext, not the request, and keys both config
        // lookups and the backup path.
        String bankLogin = EBContext.getContext().getBankLoginID();
        SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
        // As in the download step, only the exact string "true" turns the new API on.
        boolean isUseNewApi = Objects.equals(config.getIs_use_new_api(), "true");
        /**
         * 非当日且未启用新接口时，通过回单压缩包获取回单列表
         * 否则通过DY47接口获取回单列表
         */
        if(!bankReceiptHandleRequest.getTransDate().isEqual(LocalDate.now())&& !isUseNewApi) {
            try {
                // Records that the zip branch ran; the DY47 branch stores "true" instead.
                RequestContextUtils.setRunningParam("isBreak", Boolean.FALSE.toString());
                // Backup folder is the login's backup path followed by a subfolder named with the
                // compact date.
                String bakPath = FileStorageUtil.getFileBakPath(bankLogin) + File.separator + transDate;
                File bakFile = FileCommonUtils.getFileByPath(bakPath);
                boolean downloadFlag = false;
                // Expected zip name; WJ01 may replace it with the name it returns.
                String zipFileName = "Receipt_" + transDate + ".zip";
                File receiptFile = FileCommonUtils.getFileByPath(bakFile + File.separator + zipFileName);
                //读已下载目录下是否存在
                if (receiptFile.exists()) {
                    // A zip already on disk is reused, and no bank call is made.
                    result = FileCommonUtils.getDetailList(task, zipFileName);
                } else {
                    //一,SFTP推送或本机获取
                    if (config.getPushWay().equals(SpdbDcConstants.PUSH_WAY_SFTP)) {
                        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
                        // Only the achieve ways "sftp" and "bank_login" start a download; any
                        // other value leaves downloadFlag false.
                        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
                            // 1.通过sftp下载回单文件
                            downloadFlag = ftpDownload(bakPath, zipFileName, EBGStringUtils.isEmpty(bankFtpProperties.getFtpPath()) ? "/" : bankFtpProperties.getFtpPath());
                        } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
                            // 2.通过前置机获取回单文件
                            downloadFlag = frontProxyDownload(zipFileName, accNo, task.getTransDate());
                        }
                    }
                    //二,通过WJ01接口主动查询
                    if (config.getPushWay().equals(SpdbDcConstants.PUSH_WAY_API)) {
                        logger.info("准备调用WJO1接口获取回单");
                        logger.info("类实例化");
                        // WJ01 returns the name of the zip it stored under bakPath; an empty name
                        // leaves downloadFlag false, and a non-empty one is also put into the
                        // request context.
                        zipFileName = WJ01Impl.getInstance().postRequest(accNo, transDate, bakPath);
                        if (StringUtils.isNotEmpty(zipFileName)) {
                            downloadFlag = true;
                            RequestContextUtils.setZipName(zipFileName);
                        }
                        logger.info("准备调用WJO1接口获取回单完成");
                    }

                    // Without a successful download, result stays empty and the empty-list check
                    // below throws.
                    if (downloadFlag) {
                        logger.info("下载文件" + zipFileName + "成功..");
                        result = FileCommonUtils.getDetailList(task, zipFileName);
                    }
                }

            } catch (Exception e) {
                logger.error(e.getMessage());
                throw new ReceiptException(String.format(ResManager.loadKDString("获取回单列表失败：%s", "BankReceiptFetchListImpl_5", "ebg-receipt-banks-spdb-dc"), e.getMessage()), e);
            }

            // For a past date an empty list is an error, whether nothing was downloaded or the
            // file yielded no rows.
            if (result.size() == 0) {
                throw new ReceiptException(ResManager.loadKDString("本次任务获取的回单文件列表为空", "BankReceiptFetchListImpl_2", "ebg-receipt-banks-spdb-dc"));
            }
            return BankReceiptHandleResponseEB.success(result);
        }
        // Records that the DY47 branch ran.
        RequestContextUtils.setRunningParam("isBreak", Boolean.TRUE.toString());
        logger.info("准备调用DY47接口发起前置请求");
        try {
            // DY47 returns one JSON string per entry, and each becomes one detail row; an empty
            // list is returned as success here, unlike the zip branch.
            List<String> sList = DY47Impl.getInstance().postRequest(accNo, transDate);
            logger.info("DY47请求完毕，返回的交易明细数量为："+sList.size());
            logger.info("DY47返回的json集合："+sList);
            for(String jsonStr : sList){
                DownloadListDetail detail = new DownloadListDetail();
                JSONObject jsonObject = JSONObject.parseObject(jsonStr);
                String acceptNo = jsonObject.getString("acceptNo");
                String hostGyno = jsonObject.getString("hostGyno");
                String transAmount = jsonObject.getString("transAmount");//交易金额
                String debitFlag = jsonObject.getString("debitFlag");//借贷标识
                String subpoenaSeqNo = jsonObject.getString("subpoenaSeqNo");
                // Pattern account_date_hostGyno_debitFlag_amount_receipt_date, plus _subpoenaSeqNo
                // with the new API: values A, D, H, F, M, S give A_D_H_F_M_receipt_D_S.pdf,
                // otherwise A_D_H_F_M_receipt_D.pdf. A missing JSON key appears as the text null.
                String fileName = new StringBuilder()
                        .append(accNo).append("_")
                        .append(transDate).append("_")
                        .append(hostGyno).append("_")
                        .append(debitFlag).append("_")
                        .append(transAmount).append("_receipt_")
                        .append(transDate)
                        .append( isUseNewApi ?("_"+subpoenaSeqNo+".pdf"):(".pdf"))
                        .toString();
                detail.setFileName(fileName);
                // acceptNo is kept as the file link; the download step reads it back and sends it
                // to WJ12 as the receipt number.
                detail.setFileLink(acceptNo);
                result.add(detail);
            }
        }catch (Exception e){
            throw new ReceiptException(String.format(ResManager.loadKDString("当日回单异常：%s。", "BankReceiptFetchListImpl_0", "ebg-receipt-banks-spdb-dc"), e.getMessage()), e);
        }
        return BankReceiptHandleResponseEB.success(result);
    }

    //使用前置机下载文件
    private boolean frontProxyDownload(String orgFileName, String accNo, LocalDate transDate) {
        // Delegates to BankReceiptApiUtil for this account and date and returns the flag its
        // downloadReceiptFile reports.
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        return bankReceiptApiUtil.downloadReceiptFile(orgFileName);
    }

    //sftp下载文件
    private boolean ftpDownload(String destFolder, String orgFileName, String ftpPath) {
        // sftp starts null and is passed to isAbort; a new connection is taken only when isAbort
        // reports true, and a null connection after that throws.
        boolean downloadFlag = false;
        ChannelSftp sftp = null;
        try {
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                // 连接不可用时获取新的sftp连接
                sftp = SFTPUtils.getInstance().getSftp();
            }
            if (sftp == null) {
                throw new ReceiptException(ResManager.loadKDString("sftp连接失败", "BankReceiptFetchListImpl_3", "ebg-receipt-banks-spdb-dc"));
            }
            // Lists ftpPath and downloads only an entry whose name equals orgFileName exactly;
            // with no match the method returns false.
            Vector<ChannelSftp.LsEntry> fileList = sftp.ls(ftpPath);
            if (Objects.nonNull(fileList) && fileList.size() > 0) {
                for (ChannelSftp.LsEntry file : fileList) {
                    if (file.getFilename().equals(orgFileName)) {
                        downloadFlag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, orgFileName, destFolder, sftp);
                    }
                }
            }
        } catch (Exception e) {
            String msg = ErrorMsgUtil.getSFTPErrorMSG("", e.getMessage());
            throw new ReceiptException(msg, e);
        } finally {
            // The connection is closed on every path, including when it stayed null.
            SFTPUtils.getInstance().close(sftp);
        }
        return downloadFlag;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        // Yields "SPDB_DC_BankReceiptFetchList".
        return SpdbDcConstants.VERSION_ID + "_BankReceiptFetchList";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("获取上海浦东发展银行直联版回单文件列表","BankReceiptFetchListImpl_4",
                "ebg-receipt-banks-spdb-dc");
    }
}
