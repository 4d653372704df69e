// Stand-in for the host platform's receipt proxy request: factory, configFactory, connection,
// writes pack(request), reads with recv, returns parse(request, reply).
package kd.ebg.receipt.business.receipt.atom;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public abstract class AbstractProxyReceiptImpl implements IBankReceipt {

    public abstract String pack(BankReceiptRequest request);

    public abstract BankReceiptResponseEB parse(BankReceiptRequest request, String response);

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptRequest request) {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        configFactory(factory);
        try {
            IConnection connection = factory.createExchangeConnection();
            connection.openConnection();
            try (OutputStream os = connection.getOutputStream()) {
                IOUtils.sendFully(os, pack(request));
            }
            try (InputStream is = connection.getInputStream()) {
                return parse(request, recv(is));
            }
        } catch (ReceiptException e) {
            throw e;
        } catch (Exception e) {
            throw new ReceiptException(e.getMessage(), e);
        }
    }

    public void configFactory(ConnectionFactory factory) {
        factory.setIp(RequestContextUtils.getBankParameterValue("ip"));
        factory.setPort(RequestContextUtils.getBankParameterValue("exchangePort"));
    }

    public String recv(InputStream inputStream) {
        return IOUtils.readFully(inputStream);
    }

    public boolean isSave() {
        return true;
    }

    public String setFileType() {
        return "";
    }

    public boolean isRemoveResponseWrite() {
        return false;
    }
}
