// Stand-in for the host platform's request context: one context a thread, holding the bank login,
// its parameters, the running params, the connection and the proxy type (null: no SSL proxy).
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.framework.communication.IConnection;

public class EBContext {

    private static final ThreadLocal<EBContext> CONTEXT = ThreadLocal.withInitial(EBContext::new);

    private String bankLoginID;
    private final Map<String, String> bankParameters = new HashMap<>();
    private final Map<String, String> runningParams = new HashMap<>();
    private IConnection connection;
    private String proxyType;

    public static EBContext getContext() {
        return CONTEXT.get();
    }

    /** Starts a new context on this thread for the given bank login and its parameters. */
    public static EBContext newContext(String bankLoginID, Map<String, String> bankParameters) {
        EBContext context = new EBContext();
        context.bankLoginID = bankLoginID;
        context.bankParameters.putAll(bankParameters);
        CONTEXT.set(context);
        return context;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public Map<String, String> getBankParameters() {
        return bankParameters;
    }

    public Map<String, String> getRunningParams() {
        return runningParams;
    }

    public IConnection getConnection() {
        return connection;
    }

    public void setConnection(IConnection connection) {
        this.connection = connection;
    }

    public String getProxyType() {
        return proxyType;
    }

    public boolean isUnitTest() {
        return false;
    }

    public String getUnitTestData() {
        return null;
    }

    /** This stand-in writes no response log, so there is nothing to leave out of it. */
    public void setRemoveWriteResponseLog(boolean removeWriteResponseLog) {
    }
}
