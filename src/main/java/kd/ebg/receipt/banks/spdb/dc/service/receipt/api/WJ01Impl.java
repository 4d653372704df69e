/*
 * Downloads one account's receipt file for one day from the bank, either through the receipt proxy
 * or directly. On the direct path, postRequest builds a WJ01 packet whose body holds the
 * server-made signature of the request and prefixes a six-character length. sendFileByDownload
 * then sends it to the configured file-transfer address. recv reads the signed reply, verifies it
 * through Signature, and copies the file bytes that follow on the same stream into the backup
 * folder. Response logging in EBContext is switched off around the transfer so the raw file bytes
 * are not logged.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.Packer;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptDownLoadException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.jdom2.Element;

public class WJ01Impl {

	private static EBGLogger logger = EBGLogger.getInstance().getLogger(
			WJ01Impl.class);
	/**
	 * Created lazily; getInstance is synchronized, so only one instance is made.
	 */
	private static WJ01Impl wj01 = null;

	private WJ01Impl() {

	}

	public static synchronized WJ01Impl getInstance() {
		if (wj01 == null) {
			wj01 = new WJ01Impl();
		}
		return wj01;
	}

	//开关打开时走回单代理下载
	public String postRequest(String accNo, String transDateStr, String bakFilePath) throws Exception {
		// Only the exact string true turns the proxy path on; a missing value or TRUE uses the
		// direct path. The proxy path names the file <accNo>_<transDateStr>.zip and passes that
		// name and the save folder to the proxy through running parameters. It returns the name,
		// or null when the proxy reports anything but success.
		boolean receiptProxyDownloadSwitch = Objects.equals("true", RequestContextUtils.getBankParameterValue("receipt_proxy_download_switch"));
		if(receiptProxyDownloadSwitch){
			//将存储路径传递给运行参数
			RequestContextUtils.setRunningParam("savePath", bakFilePath);
			String fileName =  String.format("%s_%s.zip",accNo,transDateStr);
			RequestContextUtils.setRunningParam("fileName", fileName);
			WJ01ProxyImpl wj01Proxy = new WJ01ProxyImpl();
			BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder()
					.transDate(LocalDateUtil.parserDate(transDateStr))
					.accNo(accNo)
					.receiptFileName(fileName)
					.build();
			BankReceiptResponseEB receiptResponseEB = wj01Proxy.doBiz(bankReceiptRequest);
			if(receiptResponseEB.getCode()== BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()){
				return fileName;
			}
			return null;
		}
		else{
			Element packet = new Element("packet");
			Element WJ01 = Packer.buildWJ01Body(accNo, transDateStr);
			Element head = Packer.buildHeadMessage("WJ01");

			JDomUtils.addChild(packet, head);
			// Only the WJ01 element is signed, not the head; the signature then travels in
			// body/signature beside the head.
			String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(WJ01, RequestContextUtils.getCharset());
			Signature sign = Signature.getInstance();
			String signMsg = sign.sign(srcSign);
			Element body = new Element("body");
			JDomUtils.addChild(body, "signature", signMsg);

			JDomUtils.addChild(packet, body);

			String msg = JDomUtils.root2StringNoIndentLineNoSeparator(packet, RequestContextUtils.getCharset());
			String encoding = RequestContextUtils.getCharset();
			// The length field counts itself: a 994-byte message gives 1000, written into a
			// six-character field padded with spaces.
			String length = "" + (StringLength.getLength4DataWithEncoding(msg, encoding) + 6);
			StringBuilder buffer = new StringBuilder();
			buffer.append(StringLength.fixedLength(length, " ", 6));
			buffer.append(msg);

			return sendFileByDownload(buffer.toString(), bakFilePath);
		}
	}

	private String sendFileByDownload(String rqstStr, String bakFilePath) {
		try {
			//过滤文件流
			EBContext.getContext().setRemoveWriteResponseLog(true);
			ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
			String bankLogin = EBContext.getContext().getBankLoginID();
			SPDBDCCommConfig config = EBConfigBuilder.getInstance()
					.buildConfig(SPDBDCCommConfig.class,bankLogin);
			factory.setIp(config.getBiSafeIP());
			factory.setPort(config.getBiSafeFilePort().toString());
			// The request goes to the file port and /fileTransfer/ path of the address configured
			// for the current bank login, not to the signing server.
			factory.setUri("/fileTransfer/");
			return commumication(factory, rqstStr, bakFilePath);
		} catch (Exception e) {
			logger.error("请求JW01接口发生异常：{}", e.getMessage());
			throw EBExceiptionUtil.serviceException(e);
		} finally {
			EBContext.getContext().setRemoveWriteResponseLog(false);
		}
	}

	private String commumication(ConnectionFactory factory, String requestStr, String bakFilePath) {
		try {
			IConnection conn = factory.createExchangeConnection();
			// openConnection stores the connection in EBContext so send can use it for a proxy
			// connection.
			openConnection(conn);
			try (OutputStream os = conn.getOutputStream()) {
				send(os, requestStr);
				try (InputStream is = conn.getInputStream()) {
					return recv(is, bakFilePath);
				}
			}
		} catch (Exception e) {
			logger.error("请求WJ01接口-异常:{}", e.getMessage());
			throw EBExceiptionUtil.serviceException(e);
		}
	}

	public String recv(InputStream in, String bakFilePath) throws IOException {
		//先读取6位报文长度
			byte[] lengthdata = new byte[6];
			// The six-byte header holds the total length including itself, so for a header of 1000
			// the loop reads 994 more bytes. Reading stops once that many bytes are in or the
			// stream ends.
			in.readNBytes(lengthdata, 0, 6);
			String lengthstr = new String(lengthdata).trim();
			int length = Integer.parseInt(lengthstr);
			byte[] rcv = new byte[length];
			int j = 0;
			int srcindex = 0;
			int readLength = length - 6;
			while (j >= 0) {
				byte[] rcvtmp = new byte[readLength];
				j = in.read(rcvtmp);
				if (j < 0) {
					break;
				}
				readLength = readLength - j;
				System.arraycopy(rcvtmp, 0, rcv, srcindex, j);
				srcindex += j;
				if (srcindex == length - 6) {
					break;
				}
			}
			EBContext.getContext().setRemoveWriteResponseLog(true);
			// The reply is decoded as GBK regardless of the request charset. Signature then
			// verifies it and returns the <sic> body, which is parsed as XML.
			String contentstr = new String(rcv, "GBK");
			logger.infoFilerLog(contentstr);
			String rspData = Signature.getInstance().validateSignedData(contentstr);

			Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
			logger.infoFilerLog(rspData);

			String retfileLengthStr = body.getChildText("fileLength");
			String retfileName = body.getChildText("fileName");
			String fileStatus = body.getChildText("fileStatus");
			// A file follows only when fileStatus is 0 and both fileLength and fileName are
			// present; otherwise a ReceiptDownLoadException carrying the response is thrown.
			if ((Objects.equals(fileStatus, "0")) && (StringUtils.isNotEmpty(retfileLengthStr)) && (StringUtils.isNotEmpty(retfileName))) {
				File tempFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + retfileName);
				// A name that resolves outside the backup folder, such as one containing ../, is
				// rejected before anything is written.
				if (!isInsideFolder(new File(bakFilePath + File.separator), tempFile)) {
					logger.error("回单文件名不合法：{}", retfileName);
					throw new IOException("回单文件名不合法：" + retfileName);
				}
				// An older file with the same name is deleted and the folder is created if needed,
				// so createNewFile starts from an empty file.
				if (tempFile.exists()) {
					boolean isDelete = tempFile.delete();
					logger.info("文件名:{}-是否删除：{} ", tempFile.getName(), isDelete);
				}
				File bakFile = FileCommonUtils.getFileByPath(bakFilePath);
				if (!bakFile.exists()) {
					boolean flag = bakFile.mkdirs();
					logger.info("SPDC-DC-WJ01Impl 目录不存在 :{} 创建结果{} ", bakFilePath, flag);
				}
				boolean flag = tempFile.createNewFile();
				logger.info("SPDC-DC-WJ01Impl 创建文件 :{} 创建结果{} ", retfileName, flag);
				int fileLength = Integer.parseInt(retfileLengthStr);
				try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
					byte[] readTemp = new byte[8096];
					int k = 0;
					// Exactly fileLength bytes are copied in chunks of at most 8096. Each read is
					// capped at what remains, so bytes after the file are not consumed; an early
					// end of stream stops the copy.
					for (int byteCounts = 0; byteCounts < fileLength; byteCounts += k) {
						k = in.read(readTemp, 0, Math.min(readTemp.length, fileLength - byteCounts));
						if (k < 0) {
							break;
						}
						fileOutputStream.write(readTemp, 0, k);
					}
				}
				EBContext.getContext().setRemoveWriteResponseLog(false);
				return retfileName;
			}
			logger.error("回单文件未生成，银行响应报文：{}", rspData);
			throw new ReceiptDownLoadException(String.format(ResManager.loadKDString("回单文件未生成，银行响应报文：%s。", "WJ01Impl_2", "ebg-receipt-banks-spdb-dc"), rspData));
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Both paths are made canonical, resolving .. and links. The folder gets a trailing
		// separator so that a sibling such as /data/bak2 is not taken as inside /data/bak.
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * Stores the connection in EBContext before opening it, because send reads it back from there
	 * for a proxy connection; an open failure is wrapped with its message.
	 */
	public void openConnection(IConnection connection) {
		try {
			EBContext.getContext().setConnection(connection);
			connection.openConnection();
		} catch (IOException e) {
			throw EBExceiptionUtil.serviceException(
					String.format(ResManager.loadKDString("打开连接异常：%s。", "WJ01Impl_3", "ebg-receipt-banks-spdb-dc"), e.getMessage()), e);
		}
	}

	/**
	 * Any non-null proxy type counts as an SSL proxy connection.
	 */
	public boolean isSSLProxyConnection() {
		return EBContext.getContext().getProxyType() != null;
	}

	/**
	 * Proxy connections send through the SSLConnection stored by openConnection; others write the
	 * string directly to the stream.
	 */
	public void send(OutputStream outputStream, String requestStr) {
		if (isSSLProxyConnection()) {
			SSLConnection connection = (SSLConnection) EBContext.getContext()
					.getConnection();
			connection.sendMsg(outputStream, requestStr);
		} else {
			IOUtils.sendFully(outputStream, requestStr);
		}
	}
}
