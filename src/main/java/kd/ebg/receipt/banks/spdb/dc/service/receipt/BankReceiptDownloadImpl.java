/*
 * Handles tasks in the downloading state by loading the detail rows stored under the task id. For
 * the current day, or when the new-API setting is "true", it fetches each receipt through WJ12Impl
 * into a backup folder keyed by version id, account and date. It passes the row's file link as the
 * receipt number and the row's file name. Rows already marked as uploaded are kept without a new
 * call, and a row whose download throws is deleted from storage and left out of the result. For
 * past dates without the new API, the stored rows are returned as they are and nothing is
 * downloaded.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.spdb.dc.constants.SpdbDcConstants;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.api.WJ12Impl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Both services are looked up from the Spring context in init, which doBiz calls first; until
     * then they are null.
     */
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Accepts only a non-null request whose task status is the DOWNLOADING id; a null status
        // is rejected before the comparison.
        if(request==null){
            return false;
        }
        Integer status = request.getTaskStatus();
        if(status==null){
            return false;
        }
        if(status!= TaskStatus.DOWNLOADING.getId()){
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLogin = request.getBankLoginId();
        // transDateStr is the formatted trade date shared by the backup path and every WJ12 call
        // below.
        String transDateStr = LocalDateUtil.formatDate(transDate);
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(SpdbDcConstants.VERSION_ID, accNo, transDateStr);
        SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
        // Only the exact string "true" turns the new API on; null, "TRUE" or any other text counts
        // as off.
        boolean isUseNewApi = Objects.equals(config.getIs_use_new_api(), "true");
        /**
         * 非当日且未启用新接口时，明细直接返回，不做下载
         * 否则按明细逐个通过WJ12下载回单
         */
        if(!request.getTransDate().isEqual(LocalDate.now()) && !isUseNewApi) {
            return BankReceiptHandleResponseEB.success(downloadListDetails);
        }
        // The initial capacity of 1 is only a hint; the list grows to hold every kept row.
        List<DownloadListDetail> result = new ArrayList<DownloadListDetail>(1);
        logger.info("当前位置当日回单DownloadImpl，查询到的detail数量为："+downloadListDetails.size());
        // count numbers only the rows actually attempted, starting at 1, for the log; rows skipped
        // as uploaded do not advance it.
        int count = 1;
        for (DownloadListDetail downloadListDetail : downloadListDetails) {
            // 已上传成功的直接保留
            if(downloadListDetail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()){
                result.add(downloadListDetail);
                continue;
            }

            try {
                // The file link carries the value sent to WJ12 as the receipt number; the fetch
                // step fills it with the DY47 acceptNo.
                String recieptNo = downloadListDetail.getFileLink();
                String fileName = downloadListDetail.getFileName();
                logger.info("即将下载的第"+(count++)+"个回单文件名是" + fileName);
                // A return without an exception counts as success, and the detail is kept with its
                // fields unchanged.
                WJ12Impl.getInstance().postRequest(request.getAccNo(), transDateStr, bakFilePath, recieptNo,fileName);
                result.add(downloadListDetail);
            }catch (Throwable e){
                // 下载失败时删除该明细记录
                logger.error("回单文件{}下载失败：{}", downloadListDetail.getFileName(), e.getMessage());
                downloadListDetailService.deleteById(downloadListDetail.getId());
            }
        }
        // Example: three rows, one already uploaded, one that downloads and one that throws, give
        // a result of two rows, and the failed row is deleted.
        return BankReceiptHandleResponseEB.success(result);
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        // Yields "SPDB_DC_BankReceiptDownload".
        return SpdbDcConstants.VERSION_ID+"_BankReceiptDownload";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("上海浦东发展银行直联版回单文件下载","BankReceiptDownloadImpl_1",
                "ebg-receipt-banks-spdb-dc");
    }
}
