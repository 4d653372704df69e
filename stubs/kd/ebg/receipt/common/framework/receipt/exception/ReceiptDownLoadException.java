// Stand-in for the host platform's receipt download exception.
package kd.ebg.receipt.common.framework.receipt.exception;

public class ReceiptDownLoadException extends ReceiptException {

    public ReceiptDownLoadException(String message) {
        super(message);
    }
}
