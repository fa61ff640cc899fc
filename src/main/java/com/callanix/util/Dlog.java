package com.callanix.util;

/**
 * Tidy up LogCat messages
 */
public class Dlog {

    /**
     * A tag that can be used for logging
     */
    static final String TAG = "CLOCK";

    /**
     * Builds a human friendly string to be used as a log message.
     *
     * @param msg
     *            message to be included in the log message.
     * @return A formatted string that includes the className, methodName and
     *         passed in msg parameter
     */
    public static String buildLogMsg(final String msg) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Index 4 assumes buildLogMsg is called from one of the Dlog methods below, which names
        // their caller, e.g. "[DBUtil::makeSQL]msg". A different call depth names the wrong frame.
        StackTraceElement ste = stackTraceElements[4];
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(ste.getFileName().replace(".java", ""));
        sb.append("::");
        sb.append(ste.getMethodName());
        sb.append("]");
        sb.append(msg);
        return sb.toString();
    }

    /**
     * These level methods have empty bodies, so every call logs nothing and msg is discarded.
     */
    public static final void v(final String msg) {
    }

    public static final void i(final String msg) {
    }

    public static final void d(final String msg) {
    }

    public static final void w(final String msg) {
    }

    public static final void e(final String msg) {
    }

}
