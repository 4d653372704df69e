// Stand-in for the host platform's receipt proxy request type.
package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;

public interface IBankReceipt extends IBankService {

    BankReceiptResponseEB doBiz(BankReceiptRequest request);
}
