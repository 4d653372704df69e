// Stand-in for the host platform's receipt-info service; nothing of it is called.
package kd.ebg.receipt.common.framework.services.receipt;

public class EBCReceiptInfoJsonService {
}
