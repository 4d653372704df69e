// Stand-in for the host platform's length helpers: byte lengths in an encoding, left-padded fields.
package kd.ebg.egf.common.utils.string;

import java.nio.charset.Charset;

public class StringLength {

    public static int getLength4DataWithEncoding(String data, String encoding) {
        return data.getBytes(Charset.forName(encoding)).length;
    }

    public static String fixedLength(String value, String filler, int length) {
        StringBuilder buffer = new StringBuilder();
        while (buffer.length() + value.length() < length) {
            buffer.append(filler);
        }
        return buffer.append(value).toString();
    }
}
