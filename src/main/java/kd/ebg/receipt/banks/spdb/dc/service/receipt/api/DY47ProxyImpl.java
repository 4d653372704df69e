package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.business.receipt.atom.AbstractProxyReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

/**
 * Sends an already framed and signed DY47 packet through the front proxy. pack passes the request
 * string through unchanged. configFactory adds the signing host headers, the transaction code and
 * the DY47 path. parse unwraps the proxy's JSON reply into the bank's GBK text for
 * DY47Impl.parseResponse.
 */
public class DY47ProxyImpl extends AbstractProxyReceiptImpl implements IBankReceipt {


    @Override
    public String getDeveloper() {
        return "XY";
    }

    @Override
    public String getBizCode() {
        return "DY47";
    }

    @Override
    public String getBizDesc() {
        return "DY47";
    }

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {
        return bankReceiptRequest.getRequestStr();
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        JSONObject jsonObject = JSONObject.parseObject(responseStr);
        String base64Str = jsonObject.getString("data");
        // The proxy returns the bank reply Base64 encoded in the "data" field, decoded here as GBK
        // like the packet itself; a missing field fails on decode.
        byte[] bytes = Base64.getDecoder().decode(base64Str);
        try {
            return BankReceiptResponseEB.success(new String(bytes, "GBK"));
        } catch (Throwable e) {
            // Any failure building the string, including an unsupported charset, becomes a
            // ReceiptException.
            throw new ReceiptException(e.getMessage(), e);
        }
    }

    @Override
    public boolean isSave() {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The headers and URI are set after the base configuration, so these are the last values
        // written for this request.
        super.configFactory(factory);
        // The signing host and port come from bank parameters. A missing parameter is passed to
        // the header as returned.
        factory.setHttpHeader("sign_ip", RequestContextUtils.getBankParameterValue("biSignIp"));
        factory.setHttpHeader("sign_port", RequestContextUtils.getBankParameterValue("biSignPort"));
        factory.setHttpHeader("transCode", getBizCode());
        factory.setUri("/fileTransfer/");
    }

}
