/*
 * Builds the signed WJ01 request for one account and transaction date, and writes the raw reply to
 * disk. pack serializes the body only to sign it. It sends a packet holding the header and a body
 * that carries just the signature, prefixed with a 6-character length field. recv reads the whole
 * reply stream into memory and saves it under the directory and file name taken from the running
 * params "savePath" and "fileName". parse passes the reply text through as a success.
 * configFactory aims the connection at the biSafe host and file port, with the signing host and
 * port sent as HTTP headers.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.Packer;
import kd.ebg.receipt.business.receipt.atom.AbstractProxyReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.jdom2.Element;

public class WJ01ProxyImpl extends AbstractProxyReceiptImpl implements IBankReceipt {
    @Override
    public String getDeveloper() {
        return "XY";
    }

    @Override
    public String getBizCode() {
        return "WJ01";
    }

    @Override
    public String getBizDesc() {
        return "WJO1";
    }

    /**
     * Both the signed text and the final message use the request context's charset, so the length
     * header counts bytes in that charset, not characters.
     */
    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        String accNo = bankReceiptRequest.getAccNo();
        String transDateStr = LocalDateUtil.formatDate(bankReceiptRequest.getTransDate());
        Element packet = new Element("packet");
        Element body = Packer.buildWJ01Body(accNo, transDateStr);
        Element head = Packer.buildHeadMessage("WJ01");
        JDomUtils.addChild(packet, head);

        //根据body生成signature
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signMsg = sign.sign(srcSign);

        // The packet gets a fresh body element whose only child is the signature. The original
        // body element is never attached, so its fields reach the wire only through the signed
        // string.
        Element bodySign = new Element("body");
        JDomUtils.addChild(bodySign, "signature", signMsg);
        JDomUtils.addChild(packet, bodySign);
        String msg = JDomUtils.root2StringNoIndentLineNoSeparator(packet, RequestContextUtils.getCharset());
        String encoding = RequestContextUtils.getCharset();
        // The header counts its own 6 characters. For a 300-byte message the value is "306",
        // padded with spaces to 6 characters, then the message follows.
        String length = Integer.toString(StringLength.getLength4DataWithEncoding(msg, encoding) + 6);

        StringBuilder buffer = new StringBuilder();
        buffer.append(StringLength.fixedLength(length, " ", 6));
        buffer.append(msg);
        return buffer.toString();
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String response) {
        return BankReceiptResponseEB.success(response);
    }

    @Override
    public String  recv(InputStream iis) {

        String savePath = RequestContextUtils.getRunningParam("savePath");
        String fileName = RequestContextUtils.getRunningParam("fileName");
        try {
            byte[] data = readInputStream(iis);
            String content = new String(data);
            if (EBGStringUtils.isEmpty(content)) {
                throw new ReceiptException(ResManager.loadKDString("WJ01接口响应数据为空，请联系银行处理。", "WJ01ProxyImpl_0", "ebg-receipt-banks-spdb-dc"));
            }
            File saveDir = FileCommonUtils.getFileByPath(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            // 新建文件输出流
            File file = FileCommonUtils.getFileByPath(saveDir + File.separator + fileName);
            try (FileOutputStream fos = new FileOutputStream(file);) {
                // 保存该文件
                fos.write(data);
            }
            return fileName;
        } catch (Exception e) {
            throw new ReceiptException(e);
        }
    }

    /**
     * Reads in 1024-byte chunks until the stream reports end, so it blocks until the peer closes
     * its side. The input stream is left open for the caller to close.
     */
    private byte[] readInputStream(InputStream inStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();) {
            while((len = inStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        }
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setIp(RequestContextUtils.getBankParameterValue("biSafeIP"));
        factory.setPort(RequestContextUtils.getBankParameterValue("biSafeFilePort"));
        factory.setHttpHeader("sign_ip",RequestContextUtils.getBankParameterValue("biSignIp"));
        factory.setHttpHeader("sign_port",RequestContextUtils.getBankParameterValue("biSignPort"));
        factory.setUri("/fileTransfer/");
    }

    @Override
    public String setFileType() {
        return ".zip";
    }

    @Override
    public boolean isRemoveResponseWrite() {
        return true;
    }
}
