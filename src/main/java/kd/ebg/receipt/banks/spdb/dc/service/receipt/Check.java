/*
 * Helpers that locate a required node in a bank response and throw a localized service exception
 * naming it when it is absent. getIndex backs the two public index lookups, which differ only in
 * the label shown in the message, and checkNoNullChildElement does the same check for a direct
 * JDOM child element.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

public class Check {

    /**
     * Returns the first position that indexOf finds, so the node is matched as plain text; for
     * example "<a>" inside "x<a>" gives 1.
     */
    private static int getIndex(String dataType, String signed, String node){
        int index = signed.indexOf(node);
        if (-1 == index){
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("%1$s 银行响应数据中没有包含%2$s节点。","Check_6",
                            "ebg-receipt-banks-spdb-dc"), dataType, node));
        }
        return index;
    }

    public static int getDecodeSignIndex(String signed, String node) {
        return getIndex(ResManager.loadKDString("验证签名","Check_2",
                "ebg-receipt-banks-spdb-dc"), signed, node);
    }

    public static int getSignIndex(String signed, String node) {
        return getIndex(ResManager.loadKDString("签名","Check_3",
                "ebg-receipt-banks-spdb-dc"), signed, node);
    }

    /**
     * getChild with a bare name checks only direct children in no namespace, and the message
     * prints the parent Element itself.
     */
    public static Element checkNoNullChildElement(Element parent, String node){
        Element child = parent.getChild(node);
        if (null == child){
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("节点%1$s中没有包含子节点%2$s，请检查银行响应报文是否包含该节点。","Check_7",
                            "ebg-receipt-banks-spdb-dc"), parent, node));
        }
        return child;
    }

}
