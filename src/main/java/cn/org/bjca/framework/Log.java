/*
 * Forwards each debug, system and error message, with an optional throwable, to LoggerUtil under
 * the stored application name, which stays null when the no-argument constructor is used.
 */
package cn.org.bjca.framework;

import bjca.org.multi.util.LoggerUtil;

public class Log {
    public String applicationName = null;

    public Log() {
    }

    public Log(String appName) {
        applicationName = appName;
    }

    public void debuglog(String info) {
        LoggerUtil.debuglog(applicationName, info);
    }

    public void debuglog(String info, Throwable ex) {
        LoggerUtil.debuglog(applicationName, info, ex);
    }

    public void systemlog(String info) {
        LoggerUtil.systemlog(applicationName, info);
    }

    public void errorlog(String info) {
        LoggerUtil.errorlog(applicationName, info);
    }

    public void errorlog(String info, Throwable ex) {
        LoggerUtil.errorlog(applicationName, info, ex);
    }
}
