package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

import org.jdom2.Element;

/**
 * Builds the head and the bodies of the SPDB_DC packets; only the body is signed by the callers.
 */
public class Packer {

    /**
     * The head carries the login's enterprise customer number as masterID and a packetID unique to
     * this message.
     */
    public static Element buildHeadMessage(String transCode) {
        // The masterID below comes from the SPDBDCCommConfig built for the login in the current
        // EBContext, so a context must be set on this thread first.
        String bankLogin = EBContext.getContext().getBankLoginID();
        SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLogin);
        Element head = new Element("head");
        JDomUtils.addChild(head, "transCode", transCode);
        JDomUtils.addChild(head, "signFlag", "1");
        JDomUtils.addChild(head, "masterID", config.getMasterNo());
        // Dashes are stripped, so the id is the 32 hex digits of a random UUID, new for every
        // head; PackerTest builds two heads and expects different ids.
        JDomUtils.addChild(head, "packetID", UUID.randomUUID().toString().replace("-", ""));
        // Local time, to the second, e.g. "2026-12-01 09:30:05".
        JDomUtils.addChild(head, "timeStamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return head;
    }

    /**
     * Asks for one page of 10 receipts of the day, starting at record beginNumber (from 1); the
     * account and day are given as in WJ01.
     */
    public static Element buildDY47Body(String accNo, String transDate, int beginNumber) {
        // Starts from the WJ01 body, so acctNo, beginDate and endDate come first and the paging
        // fields follow.
        Element body = buildWJ01Body(accNo, transDate);
        JDomUtils.addChild(body, "beginNumber", String.valueOf(beginNumber));
        // Pages are 10 wide, so 25 receipts take beginNumber 1, 11 and 21.
        JDomUtils.addChild(body, "queryNumber", "10");
        return body;
    }

    /**
     * One day only: beginDate and endDate are both transDate.
     */
    public static Element buildWJ01Body(String accNo, String transDate) {
        Element body = new Element("body");
        JDomUtils.addChild(body, "acctNo", accNo);
        JDomUtils.addChild(body, "beginDate", transDate);
        JDomUtils.addChild(body, "endDate", transDate);
        return body;
    }

    /**
     * Asks for the receipt file whose acceptNo is recNo; the day is not part of this request.
     */
    public static Element buildWJ12Body(String accNo, String transDate, String recNo) {
        Element body = new Element("body");
        JDomUtils.addChild(body, "acctNo", accNo);
        JDomUtils.addChild(body, "fileDownloadFlag", "1");
        JDomUtils.addChild(body, "fileDownloadPar", recNo);
        return body;
    }
}
