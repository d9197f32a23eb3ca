package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Form;

/**
 * Handles application logging.
 */
public final class Logger {

    /**
     * ALL is BASE, the lowest int, so it lets every level through.
     */
    public static final int BASE = Integer.MIN_VALUE;
    public static final int ALL = Logger.BASE;
    public static final int TRACE = 5000;
    public static final int DEBUG = 10000;
    public static final int INFO = 20000;
    public static final int WARN = 30000;
    public static final int ERROR = 40000;
    public static final int FATAL = 50000;

    static final int LOGSIZE = 20;

    private int minLevel = ALL;

    Form logForm = new Form("Log");

    public final void trace(Object message) {
        log(message, TRACE);
    }

    public final void debug(Object message) {
        log(message, DEBUG);
    }

    public final void info(Object message) {
        log(message, INFO);
    }

    public final void warn(Object message) {
        log(message, WARN);
    }

    /**
     * Appends each parameter of the table to the log.
     */
    public final void dumpSettings(ParamTable table) {
        for (Enumeration names = table.keys(); names.hasMoreElements(); ) {
            // A table of one entry prints it as ParamTable does, arrays element by element.
            ParamTable entry = new ParamTable();
            Object name = names.nextElement();
            entry.put(name, table.get(name));
            log(entry, INFO);
        }
    }

    public final synchronized void log(Object message, int level) {
        // Messages below minLevel are dropped; minLevel is ALL, so everything is logged.
        if (level >= minLevel) {
            StringBuffer finalOutput = new StringBuffer();
            String desc;

            // ALL shares its value with BASE; levels not listed print as UNKNOWN.
            switch (level) {
            case ALL:   desc = "ALL: ";   break;
            case TRACE: desc = "TRACE: "; break;
            case DEBUG: desc = "DEBUG: "; break;
            case INFO:  desc = "INFO: ";  break;
            case WARN:  desc = "WARN: ";  break;
            case ERROR: desc = "ERROR: "; break;
            case FATAL: desc = "FATAL: "; break;
            default:    desc = "UNKNOWN: "; break;
            }

            finalOutput.append(desc);
            finalOutput.append(message);
            String finalStr = finalOutput.toString();

            // always print to stdout
            System.out.println(finalStr);

            // maintain a buffer to be used to display the last 20 lines
            if (logForm.size() == LOGSIZE) {
                logForm.delete(0);
            }
            logForm.append(finalStr);
        }
    }

}
