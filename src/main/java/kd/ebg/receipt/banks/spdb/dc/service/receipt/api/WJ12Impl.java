/*
 * Fetches a WJ12 file for an account, date and record number, either through WJ12ProxyImpl or over
 * a direct connection. When the bank parameter "receipt_proxy_download_switch" is "true",
 * postRequest stores the save path and file name as running params and delegates to the proxy
 * class. Otherwise it builds the same signed, length-prefixed GBK packet itself.
 * sendFileByDownload configures the connection, and commumication opens it, sends the packet and
 * hands the input stream to recv. recv reads the length header, then the signed XML, then exactly
 * the announced number of raw file bytes onto disk. openConnection must run before send, because
 * send may fetch the connection back from EBContext.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.SSLConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.Packer;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.jdom2.Element;

public class WJ12Impl {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(WJ12Impl.class);

    private static WJ12Impl instance;

    WJ12Impl() {
    }

    /**
     * Creation is synchronized, so concurrent first calls still produce a single instance; the
     * constructor is package-private.
     */
    public synchronized static WJ12Impl getInstance() {
        if (instance == null) {
            instance = new WJ12Impl();
        }
        return instance;
    }

    public void postRequest(String accNo, String transDateStr, String bakFilePath, String recNo, String fileName) throws Exception {
        //兼容proxy
        boolean receiptProxyDownloadSwitch = Objects.equals("true", RequestContextUtils.getBankParameterValue("receipt_proxy_download_switch"));
        if (receiptProxyDownloadSwitch) {
            // WJ12ProxyImpl.recv reads these two running params to decide where the file goes, so
            // they must be set before doBiz.
            RequestContextUtils.setRunningParam("savePath", bakFilePath);
            RequestContextUtils.setRunningParam("fileName", fileName);
            WJ12ProxyImpl wj12Proxy = new WJ12ProxyImpl();

            // The record number travels as requestStr, which WJ12ProxyImpl.pack reads back as
            // recNo.
            BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder()
                    .transDate(LocalDateUtil.parserDate(transDateStr))
                    .accNo(accNo)
                    .requestStr(recNo)
                    .receiptFileName(fileName)
                    .build();
            BankReceiptResponseEB receiptResponseEB = wj12Proxy.doBiz(bankReceiptRequest);
            // Both outcomes return, so the proxy result code does not change what this method
            // does; the direct path runs only when the switch is off.
            if (receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
                return;
            }
            return;
        }
        Element packet = new Element("packet");
        Element body = Packer.buildWJ12Body(accNo, transDateStr, recNo);
        Element head = Packer.buildHeadMessage("WJ12");
        JDomUtils.addChild(packet, head);

        //根据body生成signature
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, "GBK");
        Signature sign = Signature.getInstance();
        String signMsg = sign.sign(srcSign);

        Element bodySign = new Element("body");
        JDomUtils.addChild(bodySign, "signature", signMsg);
        JDomUtils.addChild(packet, bodySign);
        String msg = JDomUtils.root2StringNoIndentLineNoSeparator(packet, "GBK");
        String encoding = "GBK";
        // The header includes its own 6 characters: a 250-byte GBK message gets "256" padded with
        // spaces to 6 characters.
        String length = "" + (StringLength.getLength4DataWithEncoding(msg, encoding) + 6);

        StringBuilder buffer = new StringBuilder();
        buffer.append(StringLength.fixedLength(length, " ", 6));
        buffer.append(msg);
        sendFileByDownload(buffer.toString(), bakFilePath, fileName);
    }

    /**
     * Unlike WJ12ProxyImpl.configFactory, no sign_ip or sign_port headers are set; host and port
     * come from SPDBDCCommConfig for the current bank login.
     */
    private void sendFileByDownload(String rqstStr, String bakFilePath, String fileName) {
        try {
            // The flag is raised for the whole exchange and cleared in finally, so later requests
            // on the same context are unaffected even when this one fails.
            EBContext.getContext().setRemoveWriteResponseLog(true);
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            String bankLogin = EBContext.getContext().getBankLoginID();
            SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
            factory.setIp(config.getBiSafeIP());
            factory.setPort(config.getBiSafeFilePort().toString());
            factory.setUri("/fileTransfer/");
            commumication(factory, rqstStr, bakFilePath, fileName);
        } catch (Exception e) {
            logger.error("请求WJ12接口发生异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            EBContext.getContext().setRemoveWriteResponseLog(false);
        }
    }

    /**
     * The output stream is opened before the input stream. The request is fully sent before
     * reading starts, and both streams close in reverse order when the block ends.
     */
    private void commumication(ConnectionFactory factory, String requestStr, String bakFilePath, String fileName) {
        try {
            IConnection conn = factory.createExchangeConnection();
            openConnection(conn);
            try (OutputStream os = conn.getOutputStream();) {
                send(os, requestStr);
                try (InputStream is = conn.getInputStream();) {
                    recv(is, bakFilePath, fileName);
                }
            }
        } catch (Exception e) {
            logger.error("请求WJ12接口-异常:{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * The stream carries three parts in sequence: a 6-byte ASCII length header, a GBK signed XML
     * section, then raw file bytes whose count is given by that XML's fileLength element.
     */
    public void recv(InputStream in, String bakFilePath, String fileName) throws IOException {
        //存放返回报文头，固定为6字节
        byte[] lengthdata = new byte[6];
        //读入前面6个字节，即长度头
        in.readNBytes(lengthdata, 0, 6);

        //将头6个字节转换为字符串，然后再转换为int类型，如此可以获取接收到的数据的实际长度
        String lengthstr = new String(lengthdata).trim();
        // Surrounding spaces are trimmed first, so "  1206" parses as 1206. That value includes
        // the header itself, and anything below 6 is rejected.
        int length = Integer.parseInt(lengthstr);
        if (length < 6) {
            throw new IOException("Invalid length header: " + lengthstr);
        }
        //存放返回内容，长度为上面获取的length
        byte[] rcv = new byte[length];
        int j = 0;
        //rcvtmp是每次从Socket接收可能不足整个内容的数据
        //srcindex是将每次不足整个内容的数据转移到rcv中暂时存放，然后再进行拼接
        int srcindex = 0;
        //这里又减6，因为后面的长度头不再读入了
        int readLength = length - 6;
        //开始循环接收数据并暂存
        while (j >= 0) {
            // Each pass allocates a buffer sized to what is still missing, so a read never
            // consumes bytes belonging to the file section that follows.
            byte[] rcvtmp = new byte[readLength];
            j = in.read(rcvtmp);
            if (j < 0) {
                break;
            }
            readLength -= j;

            System.arraycopy(rcvtmp, 0, rcv, srcindex, j);
            srcindex += j;

            // Stops once exactly length - 6 content bytes are collected; an early end of stream
            // also ends the loop.
            if (srcindex == length - 6) {
                break;
            }
        }
        EBContext.getContext().setRemoveWriteResponseLog(true);
        String contentstr = new String(rcv, "GBK");
        logger.infoFilerLog(contentstr);
        // The XML parsed below is what Signature returns from validating the signed text, not the
        // raw text.
        String rspData = Signature.getInstance().validateSignedData(contentstr);
        Element body = JDomUtils.string2Root(rspData, "GBK");

        String retfileLengthStr = body.getChildText("fileLength");
        // A missing or non-numeric fileLength makes parseInt throw before any file is touched.
        int fileLength = Integer.parseInt(retfileLengthStr);
        File tempFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
        logger.info("SPDC-DC-WJ12Impl 文件名 :{} ", fileName);
        // Any earlier file with the same name is deleted first, so a failed download does not
        // leave stale content under that name.
        if (tempFile.exists()) {
            boolean isDelete = tempFile.delete();
            logger.info("文件名:{}-是否删除：{} ", tempFile.getName(), isDelete);
        }
        File bakFile = FileCommonUtils.getFileByPath(bakFilePath);
        if (!bakFile.exists()) {
            final boolean flag = bakFile.mkdirs();
            logger.info("SPDC-DC-WJ12Impl 目录不存在 :{} 创建结果{} ", bakFilePath, flag);
        }
        final boolean flag = tempFile.createNewFile();
        logger.info("SPDC-DC-WJ12Impl 创建文件 :{} 创建结果{} ", fileName, flag);
        try (OutputStream outputStream = Files.newOutputStream(Paths.get(tempFile.toURI()))) {
            byte[] readTemp = new byte[8096];
            int k = 0;
            int byteCounts = 0;
            // Copies at most the remaining count per read; for a fileLength of 20000 the reads
            // request 8096, 8096 and then 3808 bytes.
            while (byteCounts < fileLength) {
                k = in.read(readTemp, 0, Math.min(readTemp.length, fileLength - byteCounts));
                // If the stream ends before fileLength bytes arrive, the loop stops and keeps the
                // shorter file without raising an error.
                if (k < 0) {
                    break;
                }
                outputStream.write(readTemp, 0, k);
                byteCounts += k;
            }
        }
        EBContext.getContext().setRemoveWriteResponseLog(false);
    }

    /**
     * The connection is stored in EBContext before being opened, so send can retrieve it when a
     * proxy type is set.
     */
    public void openConnection(IConnection connection) {
        try {
            EBContext.getContext().setConnection(connection);
            connection.openConnection();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("打开连接异常：%s。", "WJ12Impl_1", "ebg-receipt-banks-spdb-dc"), e.getMessage()), e);
        }

    }

    public boolean isSSLProxyConnection() {
        return EBContext.getContext().getProxyType() != null;
    }

    /**
     * With any proxy type set, the connection stored by openConnection must be an SSLConnection,
     * because it is cast to one here.
     */
    public void send(OutputStream outputStream, String requestStr) {
        if (isSSLProxyConnection()) {
            SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
            connection.sendMsg(outputStream, requestStr);
        } else {
            IOUtils.sendFully(outputStream, requestStr);
        }

    }
}
