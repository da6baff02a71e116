/*
 * Declares the contract that engine classes implement and holds the registries they share, which
 * are static because they are interface fields. listApp holds the engines, and listCrl holds
 * parsed CRLs that CRLThread fills. After it reloads CRLs, CRLThread calls verifyCRL on each value
 * of listApp.
 */
package cn.org.bjca.security;

import cn.org.bjca.exception.InitException;
import cn.org.bjca.utils.CRLThread;
import cn.org.bjca.utils.P7Thread;
import cn.org.bjca.utils.XmlThread;

import java.util.Hashtable;

/**
 * <p>Description: 数安证引擎模版</p>
 */
public interface SuperEngine {
    final static String defalutAppV3 = "SecXV3Default";
    final static String defalutAppV2 = "BJCASecXV2Default";
    /**
     * CRLThread casts every value to SuperEngine, so only engine objects may be stored here.
     */
    final static Hashtable listApp = new Hashtable();
    /**
     * Keys are CRL file names with the ".crl" part cut off, and values are X509CRLObject
     * instances.
     */
    final static Hashtable listCrl = new Hashtable();
    XmlThread xmlThread = new XmlThread();
    P7Thread p7Thread = new P7Thread();
    CRLThread crlThread = new CRLThread();

    /**
     * 版本号
     */
    public static final String version = "Secx Version:2.5.11" + " build" +
                                         "201101061431";

    /**
     * 设置是否打印日志
     * @param isDebug boolean
     * @throws InitException
     */
    public void setDebug(boolean isDebug) throws InitException;

    /**
     * 返回当前应用
     * @return String
     */
    public String getApplicationName();

    /**
     * 初始化应用配置文件信息
     */
    public void initAppValue();

    /**
     * 初始化信任根证书列表信息
     */
    public void initP7Cert();

    /**
     * 判断CRL列表里面的文件是否有更新，如果有，引擎相应的动态更新
     */
    public void verifyCRL();

}
