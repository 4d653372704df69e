// Stand-in for the host platform's receipt exception.
package kd.ebg.receipt.common.framework.receipt.exception;

public class ReceiptException extends RuntimeException {

    public ReceiptException(String message) {
        super(message);
    }

    public ReceiptException(Throwable cause) {
        super(cause);
    }

    public ReceiptException(String message, Throwable cause) {
        super(message, cause);
    }
}
