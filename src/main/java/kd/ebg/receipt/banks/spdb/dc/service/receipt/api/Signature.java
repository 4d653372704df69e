/*
 * Gets and checks signatures through a separate signing server, not locally. sign and
 * validateSignedData each send a plain-text request to the address and port configured for the
 * current bank login. They then check that the reply's <result> ends in 0 and cut out the <sign>
 * or <sic> payload. commumication opens the connection through openConnection, which first stores
 * it in the shared EBContext, so send and recv can fetch it back as an SSLConnection when a proxy
 * type is set. In a unit-test context no connection is made and canned data is returned.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.SSLConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.Check;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class Signature  {
	private final static EBGLogger log = EBGLogger.getInstance().getLogger(
			Signature.class);
	/**
	 * Created lazily on first use; getInstance is synchronized, so concurrent first calls still
	 * create only one instance.
	 */
	private static Signature sign = null;

	private Signature() {

	}

	public static synchronized Signature getInstance() {
		if (sign == null) {
			sign = new Signature();
		}
		return sign;
	}

	/**
	 * 签名
	 * @param srcSign
	 *            签名请求报文
	 * @return 去除换行后的签名数据
	 */
	public synchronized String sign(String srcSign) {
		// Signs the request on the server and returns the text between <sign> and </sign>. A null
		// reply, or a result whose last character before </result> is not 0, raises a service
		// exception. The method is synchronized, so sign calls through the shared instance run one
		// at a time.
		String signStr = comm4Sign(srcSign);
		log.infoFilerLog("签名响应报文：" + signStr);
		if (null == signStr) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获得银行响应'签名'数据为空,请检查'签名'过程是否正常.", "Signature_0", "ebg-receipt-banks-spdb-dc"));
		}
		int resIndex = Check.getSignIndex(signStr, "<result>");
		int enResIndex = Check.getSignIndex(signStr, "</result>");
		// Success is judged only by the single character just before </result>, so a reply such as
		// <result>0</result> passes.
		if (-1 == resIndex || '0' != signStr.charAt(enResIndex - 1)) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的<result>节点值不是0，签名失败。", "Signature_1", "ebg-receipt-banks-spdb-dc"));
		}
		int index = Check.getSignIndex(signStr, "<sign>");
		// The payload starts after the opening tag, so the tag's length (6 characters for <sign>)
		// is added to its index.
		int enIndex = index + "<sign>".length();
		int enBodyIndex = Check.getSignIndex(signStr, "</sign>");
		String signData = signStr.substring(enIndex, enBodyIndex);
		// Every CRLF pair is removed, so a signature wrapped over several lines comes back as one
		// line; a lone LF or CR is kept.
		while (-1 != signData.indexOf("\r\n")) {
			signData = signData.replaceFirst("\r\n", "");
		}
		return signData;
	}

	/**
	 * 验证签名
	 * @param signMsg
	 *            签名数据
	 * @return 验签后的报文体
	 */
	public String validateSignedData(String signMsg) {
		// Sends only the inner text of the message's <signature> element to the server for
		// verification. Returns the original body found between <sic> and </sic> in the reply. A
		// null reply or a result not ending in 0 raises a service exception. Unlike sign, this
		// method is not synchronized.
		int index = Check.getDecodeSignIndex(signMsg, "<signature>");
		int endIndex = Check.getDecodeSignIndex(signMsg, "</signature>");
		signMsg = signMsg.substring(index + "<signature>".length(), endIndex);
		String decodedBody = comm4ValidateSign(signMsg);
		log.infoFilerLog("验签响应报文:" + decodedBody);
		if (null == decodedBody) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获得银行响应'验证签名'数据为空,请检查'验证签名'过程是否正常.",
					"Signature_2", "ebg-receipt-banks-spdb-dc"));
		}
		int resIndex = Check.getDecodeSignIndex(decodedBody, "<result>");
		int enResIndex = Check.getDecodeSignIndex(decodedBody, "</result>");
		if (-1 == resIndex || '0' != decodedBody.charAt(enResIndex - 1)) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的<result>节点值不是0，签名失败。", "Signature_1",
					"ebg-receipt-banks-spdb-dc"));
		}
		index = Check.getDecodeSignIndex(decodedBody, "<sic>");
		int enIndex = index + "<sic>".length();
		int enBodyIndex = Check.getDecodeSignIndex(decodedBody, "</sic>");
		String body = decodedBody.substring(enIndex, enBodyIndex);
		log.info("验签响应报文体:" + body);
		return body;
	}

	/**
	 * Content-Length is the request's byte length in the request charset, not its character count,
	 * so multibyte text is counted correctly. The server address comes from SPDBDCCommConfig built
	 * for the current bank login; any failure is logged and rethrown as a service exception.
	 */
	private String comm4Sign(String rqstStr) {
		try {
			String serverEncoding = RequestContextUtils.getCharset();
			String length = ""
					+ StringLength.getLength4DataWithEncoding(rqstStr,
							serverEncoding);
			ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
			factory.setHttpHeader("Content-Type", "INFOSEC_SIGN/1.0");
			factory.setHttpHeader("Content-Length", length);
			String bankLogin = EBContext.getContext().getBankLoginID();
			SPDBDCCommConfig config = EBConfigBuilder.getInstance()
					.buildConfig(SPDBDCCommConfig.class,bankLogin);
			factory.setIp(config.getSingIP());
			factory.setPort(config.getSingPort().toString());
			return commumication(factory, rqstStr);
		} catch (Exception e) {
			log.error("签名过程发生异常", e);
			throw EBExceiptionUtil.serviceException(e);
		}
	}

	/**
	 * Same as comm4Sign except for the INFOSEC_VERIFY_SIGN/1.0 content type, which asks the server
	 * to verify rather than sign.
	 */
	private String comm4ValidateSign(String rqstStr) {
		try {
			String serverEncoding = RequestContextUtils.getCharset();
			String length = ""
					+ StringLength.getLength4DataWithEncoding(rqstStr,
							serverEncoding);
			ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
			factory.setHttpHeader("Content-Type",
					"INFOSEC_VERIFY_SIGN/1.0");
			factory.setHttpHeader("Content-Length", length);
			String bankLogin = EBContext.getContext().getBankLoginID();
			SPDBDCCommConfig config = EBConfigBuilder.getInstance()
					.buildConfig(SPDBDCCommConfig.class,bankLogin);
			factory.setIp(config.getSingIP());
			factory.setPort(config.getSingPort().toString());
			return commumication(factory, rqstStr);
		} catch (Exception e) {
			log.error("验证签名过程发生异常", e);
			throw EBExceiptionUtil.serviceException(e);
		}
	}

	private String commumication(ConnectionFactory factory, String rqstStr) {
		// In a unit-test context the network is skipped and the context's test data is returned as
		// the reply, so sign and validateSignedData then parse that same text.
		if ((EBContext.getContext() != null)
				&& (EBContext.getContext().isUnitTest())) {
			return EBContext.getContext().getUnitTestData();
		}
		try {
			IConnection conn = factory.createSignConnection();
			openConnection(conn);
			String bizSeqId = "1";

			// The output stream is closed only after the response has been read, because the read
			// is nested inside its try block.
			try (OutputStream os = conn.getOutputStream()) {
				send(os, rqstStr, bizSeqId);
				try (InputStream is = conn.getInputStream()) {
					return recv(is, bizSeqId);
				}
			}
		} catch (Exception e) {
			throw EBExceiptionUtil.serviceException(e);
		}
	}

	/**
	 * The connection is put into EBContext before it is opened, because send and recv read it back
	 * from there; an open failure is wrapped together with its message.
	 */
	public void openConnection(IConnection connection) {
		try {
			EBContext.getContext().setConnection(connection);
			connection.openConnection();
		} catch (IOException e) {
			throw EBExceiptionUtil.serviceException(
					String.format(ResManager.loadKDString("打开连接异常：%s", "Signature_5", "ebg-receipt-banks-spdb-dc"), e.getMessage()), e);
		}
	}

	/**
	 * Any non-null proxy type counts as an SSL proxy connection.
	 */
	public boolean isSSLProxyConnection() {
		return EBContext.getContext().getProxyType() != null;
	}

	/**
	 * With a proxy, the message goes through the SSLConnection stored by openConnection; otherwise
	 * it is written straight to the stream.
	 */
	public void send(OutputStream outputStream, String requestStr,
                     String bizSeqId) {
		if (isSSLProxyConnection()) {
			SSLConnection connection = (SSLConnection) EBContext
					.getContext().getConnection();
			connection.sendMsg(outputStream, requestStr);
		} else {
			IOUtils.sendFully(outputStream, requestStr);
		}
	}

	public String recv(InputStream inputStream, String bizSeqId) {
		if (isSSLProxyConnection()) {
			try {
				SSLConnection connection = (SSLConnection) EBContext
						.getContext().getConnection();
				return connection.getResponse(inputStream);
			} catch (Exception e) {
				// Errors are rewrapped: an empty message gets a fixed text, an EBServiceException
				// keeps its error code, and anything else keeps its message.
				if (StringUtils.isEmpty(e.getMessage())) {
					throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取输入流异常。", "Signature_4", "ebg-receipt-banks-spdb-dc"), e);
				}
				if ((e instanceof EBServiceException)) {
					throw EBExceiptionUtil.serviceException(e.getMessage(),
							((EBServiceException) e).getErrorCode(), e);
				}

				throw EBExceiptionUtil.serviceException(e.getMessage(), e);
			}
		} else {
			return IOUtils.readFully(inputStream);
		}
	}
}
