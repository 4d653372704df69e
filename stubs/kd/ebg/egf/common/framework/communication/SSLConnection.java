// Stand-in for the host platform's SSL proxy connection; no proxy is set up in this stand-in.
package kd.ebg.egf.common.framework.communication;

import java.io.InputStream;
import java.io.OutputStream;

public interface SSLConnection extends IConnection {

    void sendMsg(OutputStream outputStream, String message);

    String getResponse(InputStream inputStream) throws Exception;
}
