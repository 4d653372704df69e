// Stand-in for the host platform's connection factory: HTTP POST to http://ip:port/uri with the headers,
// starting from the bank login's ip, exchangePort and charset.
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.receipt.common.framework.context.RequestContextUtils;

public class ConnectionFactory {

    private String ip;
    private String port;
    private String uri = "/";
    private final Map<String, String> httpHeaders = new LinkedHashMap<>();

    public static ConnectionFactory getInstanceAutoInit() {
        ConnectionFactory factory = new ConnectionFactory();
        factory.ip = RequestContextUtils.getBankParameterValue("ip");
        factory.port = RequestContextUtils.getBankParameterValue("exchangePort");
        return factory;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public IConnection createExchangeConnection() {
        return new HttpConnection();
    }

    public IConnection createSignConnection() {
        return new HttpConnection();
    }

    private class HttpConnection implements IConnection {

        private HttpURLConnection connection;

        @Override
        public void openConnection() throws IOException {
            connection = (HttpURLConnection) new URL("http://" + ip + ":" + port + uri).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            httpHeaders.forEach((name, value) -> connection.setRequestProperty(name, value == null ? "" : value));
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return connection.getOutputStream();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return connection.getInputStream();
        }
    }
}
