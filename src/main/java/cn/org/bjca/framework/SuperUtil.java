/*
 * Adds only constructors to Log, passing an application name through when one is given.
 */
package cn.org.bjca.framework;

public class SuperUtil extends Log {
    public SuperUtil() {
    }

    public SuperUtil(String appName) {
        super(appName);
    }
}
