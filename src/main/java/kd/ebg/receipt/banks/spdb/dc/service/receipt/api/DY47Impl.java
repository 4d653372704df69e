/*
 * Fetches the DY47 receipt list for an account and date, page by page. Each page's body is signed
 * and wrapped with a DY47 head. It is framed with a 6-character length prefix. It is then sent
 * either through the front proxy or over a direct connection. Replies are parsed into JSON strings
 * of five fields per entry. Paging state lives in request running parameters, not fields.
 * postRequest resets it, parseResponse decides whether another page follows, and postRequest
 * advances the page counter after each reply.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.SSLConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.Packer;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

import org.jdom2.Element;

public class DY47Impl {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DY47Impl.class);
    private static DY47Impl dy47;

    /**
     * Lazily creates one shared instance. The method is synchronized so concurrent first calls
     * cannot create two.
     */
    public synchronized static DY47Impl getInstance() {
        if (dy47 == null) {
            dy47 = new DY47Impl();
        }
        return dy47;
    }

    public int getStart() {
        // An absent running parameter means page 1.
        String v = RequestContextUtils.getRunningParam("start");
        return StringUtils.isEmpty(v) ? 1 : Integer.parseInt(v);
    }

    public void setStart(int start) {
        RequestContextUtils.setRunningParam("start", String.valueOf(start));
    }

    public boolean hasNextPage() {
        String b = RequestContextUtils.getRunningParam("bool");
        // An absent flag counts as "more pages", so the loop's first check passes even before
        // setHasNextPage runs.
        return StringUtils.isEmpty(b) || Boolean.parseBoolean(b);
    }

    public void setHasNextPage(boolean hasNextPage) {
        RequestContextUtils.setRunningParam("bool", String.valueOf(hasNextPage));
    }

    public List<String> postRequest(String accNo, String transDateStr) throws Exception {
        final boolean receiptProxyDownloadSwitch = Objects.equals("true", RequestContextUtils.getBankParameterValue("receipt_proxy_download_switch"));
        List<String> tot = new ArrayList<>(8);
        // Resets the paging state so a previous call in the same request context cannot leave the
        // counter past page 1.
        setStart(1);
        setHasNextPage(true);
        while (hasNextPage()) {
            // Cleared before each request so the loop ends unless parseResponse, reached by either
            // send path, sets it again.
            setHasNextPage(false);
            Element packet = new Element("packet");
            // Converts the page number to a record offset of 10 per page: page 1 gives 1, page 2
            // gives 11, page 3 gives 21.
            Element body = Packer.buildDY47Body(accNo, transDateStr, (getStart() - 1) * 10 + 1);
            Element head = Packer.buildHeadMessage("DY47");
            JDomUtils.addChild(packet, head);
            // The signature covers the body serialized in GBK without an XML declaration. The
            // packet sent carries only the head and a body holding that signature.
            String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, "GBK");
            Signature sign = Signature.getInstance();
            String signMsg = sign.sign(srcSign);
            Element bodySign = new Element("body");
            JDomUtils.addChild(bodySign, "signature", signMsg);
            JDomUtils.addChild(packet, bodySign);
            String msg = JDomUtils.root2StringNoIndentLineNoSeparator(packet, "GBK");
            String encoding = "GBK";
            // The length counts GBK bytes plus the 6-character prefix itself: a 194-byte message
            // gives "200", padded with spaces to six characters.
            String length = "" + (StringLength.getLength4DataWithEncoding(msg, encoding) + 6);
            StringBuilder buffer = new StringBuilder();
            buffer.append(StringLength.fixedLength(length, " ", 6));
            buffer.append(msg);
            List<String> result;
            if (receiptProxyDownloadSwitch) {
                result = sendProxy(buffer.toString());
            } else {
                result = sendFileByDownload(buffer.toString());
            }
            // parseResponse has already used the old counter value for this page's paging
            // decision, so the increment comes after the send.
            setStart(getStart() + 1);
            tot.addAll(result);
        }
        return tot;
    }

    /**
     * The framed string travels unchanged through DY47ProxyImpl.pack. The proxy's decoded reply
     * goes straight to parseResponse.
     */
    private List<String> sendProxy(String rqstStr) {
        DY47ProxyImpl dy47Proxy = new DY47ProxyImpl();
        BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder()
                .requestStr(rqstStr)
                .build();
        BankReceiptResponseEB receiptResponseEB = dy47Proxy.doBiz(bankReceiptRequest);
        String responseStr = (String) receiptResponseEB.getData();
        return parseResponse(responseStr);
    }

    private List<String> sendFileByDownload(String rqstStr) {
        try {
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            String bankLogin = EBContext.getContext().getBankLoginID();
            // Host and port come from the config of the current bank login. Any failure is
            // rethrown as a service exception.
            SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
            factory.setIp(config.getBiSafeIP());
            factory.setPort(config.getPort().toString());
            factory.setUri("/fileTransfer/");
            return commumication(factory,  rqstStr);
        } catch (Exception e) {
            logger.error("请求DY47接口发生异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * The connection is registered in EBContext by openConnection before writing, because send may
     * fetch it from there. The input stream is read inside the output stream's block, so the
     * output is closed only after the reply has been read.
     */
    private List<String> commumication(ConnectionFactory factory, String requestStr) {
        try {
            IConnection conn = factory.createExchangeConnection();
            openConnection(conn);
            try (OutputStream os = conn.getOutputStream()){
                this.send(os, requestStr);
                try (InputStream is = conn.getInputStream()){
                    List<String> responseStr = this.recv(is);
                    logger.info("请求DY47接口-send-end:{}", responseStr);
                    return responseStr;
                }
            }
        } catch (Exception e) {
            logger.error("请求DY47接口-异常:{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public List<String> recv(InputStream in) throws IOException {
        // the first 6 bytes hold the total packet length, including themselves
        byte[] lengthdata = new byte[6];
        // Reads until all 6 bytes are in, however the stream splits them.
        in.readNBytes(lengthdata, 0, 6);
        // The prefix is plain digits, so the default charset decodes it. trim removes the space
        // padding.
        String lengthstr = new String(lengthdata).trim();
        int length = Integer.parseInt(lengthstr);
        // Rejects lengths smaller than the prefix, which would make the body length negative.
        if (length < 6) {
            throw new IOException("invalid packet length: " + lengthstr);
        }
        byte[] rcv = new byte[length];
        int bodyLength = length - 6;
        int j = 0;
        byte rcvtmp[] = new byte[1024 * 10];
        int srcindex = 0;
        while (srcindex < bodyLength) {
            // Reads in chunks of at most 10 KB, never past the announced body length. A premature
            // end of stream stops the loop with what has arrived.
            j = in.read(rcvtmp, 0, Math.min(rcvtmp.length, bodyLength - srcindex));
            if (j < 0) {
                break;
            }
            System.arraycopy(rcvtmp, 0, rcv, srcindex, j);
            srcindex += j;
        }
        String contentstr = new String(rcv, "GBK");
        logger.infoFilerLog(contentstr);
        // The signature envelope is checked before parsing, and the returned data is what gets
        // parsed.
        String rspData = Signature.getInstance().validateSignedData(contentstr);
        return parseResponse(rspData);
    }

    public List<String> parseResponse(String responseStr) {
        List<String> retList = new ArrayList<>(8);
        Element body = JDomUtils.string2Root(responseStr, "GBK");
        logger.infoFilerLog(responseStr);
        String totalNumber = body.getChildText("totalNumber");
        int totalNum = Integer.parseInt(totalNumber);
        // Only the first entry's result decides success for the whole page. "0" means success, and
        // anything else throws with that entry's resultMsg.
        List<Element> recieptNolists = body.getChild("lists").getChildren("list");
        if (!(recieptNolists == null || recieptNolists.isEmpty())) {
            Element e = recieptNolists.get(0);
            String result = e.getChildText("result");
            String resultMsg = e.getChildText("resultMsg");
            if ("0".equalsIgnoreCase(result)) {
                // Another page is requested only when this page is full and start*10 is not a
                // multiple of the total. With a total of 25, pages 1 and 2 give 10 and 20 and
                // continue, and page 3 holds 5 entries and stops. With a total of 20, page 2 gives
                // 0 and stops.
                if (recieptNolists.size() >= 10 && ((getStart() * 10) % totalNum) != 0) {
                    setHasNextPage(true);
                } else {
                    setHasNextPage(false);
                }
                for (int i = 0; i < recieptNolists.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    Element list = recieptNolists.get(i);
                    String acceptNo = list.getChildText("acceptNo");
                    // The bank's backhostGyno is stored under the key hostGyno.
                    String hostGyno = list.getChildText("backhostGyno");
                    String transAmount = list.getChildText("transAmount");
                    String debitFlag = list.getChildText("debitFlag");
                    String subpoenaSeqNo = list.getChildText("subpoenaSeqNo");
                    jsonObject.put("acceptNo", acceptNo);
                    jsonObject.put("hostGyno", hostGyno);
                    jsonObject.put("transAmount", transAmount);
                    jsonObject.put("debitFlag", debitFlag);
                    jsonObject.put("subpoenaSeqNo", subpoenaSeqNo);
                    retList.add(jsonObject.toJSONString());
                }
                logger.info("DY47功能类执行完毕，返回的数量为=====>：" + retList.size());
                return retList;
            } else {
                logger.error("DY47请求返回失败，银行响应报文：{}", resultMsg);
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("DY47请求返回失败，银行响应报文：%s",
                        "DY47Impl_3", "ebg-receipt-banks-spdb-dc"), resultMsg));
            }
        } else {
            // An empty or absent list is treated as an error, not as zero receipts.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("DY47请求返回回单号列表为空",
                    "DY47Impl_0", "ebg-receipt-banks-spdb-dc"));
        }
    }

    public void openConnection(IConnection connection) {
        try {
            // Stored in the context before opening so send can retrieve the same object for the
            // SSL proxy case.
            EBContext.getContext().setConnection(connection);
            connection.openConnection();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("打开连接异常：%s",
                    "DY47Impl_4", "ebg-receipt-banks-spdb-dc"), e.getMessage()), e);
        }
    }

    public boolean isSSLProxyConnection() {
        // Any non-null proxy type counts as an SSL proxy connection.
        return EBContext.getContext().getProxyType() != null;
    }

    public void send(OutputStream outputStream, String requestStr) {
        if (isSSLProxyConnection()) {
            // Relies on openConnection having stored an SSLConnection in the context.
            SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
            connection.sendMsg(outputStream, requestStr);
        } else {
            IOUtils.sendFully(outputStream, requestStr);
        }
    }
}
