// Stand-in for the host platform's task handler base.
package kd.ebg.receipt.business.receipt.atom;

public abstract class AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
}
