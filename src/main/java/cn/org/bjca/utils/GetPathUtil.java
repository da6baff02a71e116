package cn.org.bjca.utils;

import cn.org.bjca.framework.SuperUtil;

/**
 * 根目录下各配置文件、证书与密钥文件的路径
 */
public class GetPathUtil extends SuperUtil {

    private static String bjcaRootPath = null;

    public GetPathUtil(String appName) {
        super(appName);
    }

    /**
     * 设置根目录，配置文件目录即根目录
     * @param path String
     */
    public static void setBJCAROOT_Path(String path) {
        bjcaRootPath = path;
    }

    /**
     * @return 根目录，未设置时为null
     */
    public static String getBJCAROOT_Path() {
        return bjcaRootPath;
    }

    /**
     * 未设置根目录时取默认根目录：系统属性BJCAROOT，否则Windows下为C:/BJCAROOT，其他系统为/usr/BJCAROOT
     */
    public static void setConfigPath() {
        if (bjcaRootPath != null) {
            return;
        }
        String path = System.getProperty("BJCAROOT");
        if (path == null || path.length() == 0) {
            path = System.getProperty("os.name").toLowerCase().startsWith("windows")
                    ? "C:/BJCAROOT" : "/usr/BJCAROOT";
        }
        setBJCAROOT_Path(path);
    }

    /**
     * @return 配置文件目录，未设置根目录时先取默认根目录
     */
    public static String getConfigPath() {
        if (bjcaRootPath == null) {
            setConfigPath();
        }
        return bjcaRootPath;
    }

    public static String getXMLConfigue() {
        return getConfigPath() + "/BJCA_ServerConfig.xml";
    }

    public static String getOldXMLConfigue() {
        return getConfigPath() + "/BJCA_SvrConfig.xml";
    }

    public static String getOldPropertyDirectory() {
        return getConfigPath() + "/BJCA_SvrConfig.properties";
    }

    public String getDiskExchCert(String container) {
        return getKeyPath(container) + "ExchCert.der";
    }

    public String getDiskExchPfx(String container) {
        return getKeyPath(container) + "Exch.pfx";
    }

    public String getDiskSignCert(String container) {
        return getKeyPath(container) + "SignCert.der";
    }

    public String getDiskSignPfx(String container) {
        return getKeyPath(container) + "Sign.pfx";
    }

    public String getEnciphermentJksPath(String container) {
        return getKeyPath(container) + "Exch.jks";
    }

    public String getTrustP7b(String caAlias) {
        return getConfigPath() + "/Trust/p7b/" + caAlias + ".p7b";
    }

    public String getTrustCrl(String caAlias) {
        return getConfigPath() + "/Trust/crl/" + caAlias + ".crl";
    }

    private String getKeyPath(String container) {
        return getConfigPath() + "/Key/" + container + "/";
    }
}
