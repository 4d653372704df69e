// Stand-in for the host platform's stream helpers: strings in the context's charset.
package kd.ebg.egf.common.framework.communication.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import kd.ebg.receipt.common.framework.context.RequestContextUtils;

public class IOUtils {

    public static void sendFully(OutputStream outputStream, String message) {
        try {
            outputStream.write(message.getBytes(RequestContextUtils.getCharset()));
            outputStream.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String readFully(InputStream inputStream) {
        try {
            return new String(inputStream.readAllBytes(), RequestContextUtils.getCharset());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
