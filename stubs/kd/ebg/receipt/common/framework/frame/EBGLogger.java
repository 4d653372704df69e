// Stand-in for the host platform's logger, on java.util.logging; "{}" takes the next argument.
package kd.ebg.receipt.common.framework.frame;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EBGLogger {

    private static final EBGLogger INSTANCE = new EBGLogger(Logger.getLogger(EBGLogger.class.getName()));

    private final Logger logger;

    private EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> type) {
        return new EBGLogger(Logger.getLogger(type.getName()));
    }

    public void info(String message, Object... args) {
        log(Level.INFO, message, args);
    }

    public void infoFilerLog(String message) {
        log(Level.FINE, message);
    }

    public void error(String message, Object... args) {
        log(Level.SEVERE, message, args);
    }

    private void log(Level level, String message, Object... args) {
        StringBuilder text = new StringBuilder(String.valueOf(message));
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at < 0) {
                text.append(' ').append(arg);
            } else {
                text.replace(at, at + 2, String.valueOf(arg));
            }
        }
        logger.log(level, text.toString());
    }
}
