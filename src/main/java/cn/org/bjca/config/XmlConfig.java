/*
 * Loads a single XML configuration file into static lookup tables of devices, trust certificates,
 * server certificates, webapps, each webapp's prohibit lists, and each webapp's device type.
 * loadConfig reads and parses the file and pulls the version text. It then fills each table from
 * its section, ending with a derived table that links webapp to cert container to device
 * providertype. Every table is built in a local Hashtable and then assigned to its volatile field
 * in one step, so a reader sees either the old table or the new one. The static getters return
 * those live tables, and ValueProvider reads them.
 */
package cn.org.bjca.config;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.framework.Log;
import cn.org.bjca.java.utils.FileUtil;
import cn.org.bjca.utils.GetPathUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * xml配置文件管理类
 */
public class XmlConfig extends Log {

    /**
     * Only forwards appName to Log; all configuration state is static and is shared by every
     * instance.
     */
    public XmlConfig(String appName) {
        super(appName);
    }


    //设备
    private static volatile Hashtable listDevices = new Hashtable();
    //用户信任证书
    private static volatile Hashtable listTrustcerts = new Hashtable();
    //服务端签名证书
    private static volatile Hashtable listCerts = new Hashtable();
    //appName容器映射
    private static volatile Hashtable listWebapps = new Hashtable();
    //appName下被吊销证书
    private static volatile Hashtable listWebappsProhibits = new Hashtable();
    //加密设备类型
    private static volatile Hashtable listWebappsDeviceType = new Hashtable();
    /**
     * Both stay null until loadConfig succeeds, and each later call replaces them.
     */
    public static String version = null;
    public static Element root = null;

    /**
     * 加载xml配置文件
     *
     * @throws JDOMException
     * @throws IOException
     */
    public static void loadConfig() throws JDOMException, IOException {
        FileUtil fu = new FileUtil("");
        LoggerUtil.systemlog("all", "Reload xml configue file, path == " + GetPathUtil.getXMLConfigue());
        // The path is asked for again on every reload, and the whole file is read into memory
        // before parsing.
        byte[] xmlFileByte = fu.readFile(GetPathUtil.getXMLConfigue());

        ByteArrayInputStream byteInStream = new ByteArrayInputStream(xmlFileByte);
        // Names the Xerces SAX parser class explicitly, so that class must be on the classpath.
        SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
        //禁止解析外部实体
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Also stops Xerces from fetching an external DTD named in a DOCTYPE, which would
        // otherwise be loaded even without validation.
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = builder.build(byteInStream);
        root = doc.getRootElement();

        // getChild returns null when the element is absent, so a file without <version> fails here
        // with NullPointerException.
        Element eVersion = root.getChild("version");
        version = eVersion.getTextTrim();

        // Every one of these four sections must exist, because each setter calls getChildren on
        // its argument.
        Element eDevices = root.getChild("devices");
        Element eTrustcerts = root.getChild("trustcerts");
        Element eCerts = root.getChild("certs");
        Element eWebapps = root.getChild("webapps");

        // The order matters: setWebappsDeviceType must run last, because it reads the device, cert
        // and webapp tables that these calls replace.
        setDevices(eDevices);
        setTrustcerts(eTrustcerts);
        setCerts(eCerts);
        setWebapps(eWebapps);

        setWebappsDeviceType();
    }

    /**
     * 设备
     *
     * @param eDevices
     */
    private static void setDevices(Element eDevices) {
        // Built locally and published only at the end, so a parse error partway leaves the
        // previous table in place.
        Hashtable devices = new Hashtable();
        List listDevice = eDevices.getChildren("device");
        Iterator iterDevices = listDevice.iterator();
        while (iterDevices.hasNext()) {
            Properties device = new Properties();
            //获得device子元素
            Element eDevice = (Element) iterDevices.next();

            // getChildText returns null for a missing child, and Properties (a Hashtable) rejects
            // null values, so all four children are required.
            String name = eDevice.getChildText("name");
            String providertype = eDevice.getChildText("providertype");
            String provider = eDevice.getChildText("provider");
            String privatedll = eDevice.getChildText("privatedll");

            device.put("name", name);
            device.put("providertype", providertype);
            device.put("provider", provider);
            device.put("privatedll", privatedll);
            // Keyed by name, so if two devices share a name the later one replaces the earlier.
            devices.put(name, device);
        }
        listDevices = devices;
    }

    /**
     * 用户信任证书列表
     *
     * @param eTrustcerts
     */
    private static void setTrustcerts(Element eTrustcerts) {
        Hashtable trustcerts = new Hashtable();
        List listTrustcert = eTrustcerts.getChildren("trustcert");
        Iterator iterTrustcerts = listTrustcert.iterator();
        while (iterTrustcerts.hasNext()) {
            Properties trustcert = new Properties();
            //获得trustcerts子元素
            Element eTrustcert = (Element) iterTrustcerts.next();

            String alias = eTrustcert.getChildText("alias");
            String subjec = eTrustcert.getChildText("subjec");
            String uniqidoid = eTrustcert.getChildText("uniqidoid");
            // The nested crldistributionpoin element is required, since its url and localpath are
            // read without a null check.
            Element crldistributionpoin = eTrustcert.getChild("crldistributionpoin");
            String url = crldistributionpoin.getChildText("url");
            String localpath = crldistributionpoin.getChildText("localpath");

            trustcert.put("alias", alias);
            trustcert.put("subjec", subjec);
            trustcert.put("uniqidoid", uniqidoid);
            trustcert.put("url", url);
            trustcert.put("localpath", localpath);

            // Keyed by alias, the value that webapp catype tokens look up in ValueProvider.
            trustcerts.put(alias, trustcert);
        }
        listTrustcerts = trustcerts;
    }

    /**
     * 服务端签名证书
     *
     * @param eCerts
     */
    private static void setCerts(Element eCerts) {
        Hashtable certs = new Hashtable();
        List listCert = eCerts.getChildren("cert");
        Iterator iterCert = listCert.iterator();
        while (iterCert.hasNext()) {
            Properties cert = new Properties();
            Element eCert = (Element) iterCert.next();

            String container = eCert.getChildText("container");
            String uniqid = eCert.getChildText("uniqid");
            String uniqidoid = eCert.getChildText("uniqidoid");
            String subjectname = eCert.getChildText("subjectname");
            String dept = eCert.getChildText("dept");
            String issueName = eCert.getChildText("issueName");
            String avail = eCert.getChildText("avail");
            String tradetype = eCert.getChildText("tradetype");
            String devicename = eCert.getChildText("devicename");
            String trustcert = eCert.getChildText("trustcert");
            String password = eCert.getChildText("password");
            String keytype = eCert.getChildText("keytype");

            // keynode and both its signature and exchange children must be present, each with a
            // serialnum.
            Element keynode = eCert.getChild("keynode");
            Element signature = keynode.getChild("signature");
            String signatureSerialnum = signature.getChildText("serialnum");//签名证书密钥对序列号
            Element exchange = keynode.getChild("exchange");
            String exchangeSerialnum = exchange.getChildText("serialnum");//加密证书密钥对序列号

            cert.put("container", container);
            cert.put("uniqid", uniqid);
            cert.put("uniqidoid", uniqidoid);
            cert.put("subjectname", subjectname);
            cert.put("dept", dept);
            cert.put("issueName", issueName);
            cert.put("avail", avail);
            cert.put("tradetype", tradetype);
            cert.put("devicename", devicename);
            cert.put("trustcert", trustcert);
            cert.put("password", password);
            cert.put("keytype", keytype);
            cert.put("signatureSerialnum", signatureSerialnum);
            cert.put("exchangeSerialnum", exchangeSerialnum);
            // Keyed by container, which webapp entries reference in setWebappsDeviceType.
            certs.put(container, cert);
        }
        listCerts = certs;
    }

    /**
     * 设置AppName下CA类型、作废证书等信息
     *
     * @param eWebapps
     */
    private static void setWebapps(Element eWebapps) {
        Hashtable webapps = new Hashtable();
        Hashtable prohibits = new Hashtable();
        List listWebapp = eWebapps.getChildren("webapp");
        Iterator iterWebapp = listWebapp.iterator();
        while (iterWebapp.hasNext()) {
            Properties webapp = new Properties();
            Properties prohibit = new Properties();
            Element eWebapp = (Element) iterWebapp.next();

            String name = eWebapp.getChildText("name");
            String container = eWebapp.getChildText("container");
            String uniqidoid = eWebapp.getChildText("uniqidoid");
            String debug = eWebapp.getChildText("debug");

            Element certverify = eWebapp.getChild("certverify");
            // certverify is required and supplies catype, policytype and verifytime, which are
            // stored flat in the webapp Properties.
            String catype = certverify.getChildText("catype");
            String policytype = certverify.getChildText("policytype");
            String verifytime = certverify.getChildText("verifytime");

            webapp.put("name", name);
            webapp.put("uniqidoid", uniqidoid);
            webapp.put("debug", debug);
            webapp.put("container", container);
            webapp.put("catype", catype);
            webapp.put("policytype", policytype);
            webapp.put("verifytime", verifytime);

            webapps.put(name, webapp);
            // prohibitlist must exist, but it may have no uniqid or serialnum children, which
            // gives empty lists.
            Element prohibitlist = certverify.getChild("prohibitlist");
            ArrayList listUniqid = new ArrayList();
            ArrayList listSerialnum = new ArrayList();

            List uniqids = prohibitlist.getChildren("uniqid");
            Iterator iterUniqid = uniqids.iterator();
            while (iterUniqid.hasNext()) {
                Element eUniqid = (Element) iterUniqid.next();
                String uniqid = eUniqid.getTextTrim();
                listUniqid.add(uniqid);
            }

            List serialnums = prohibitlist.getChildren("serialnum");
            Iterator iterSerialnum = serialnums.iterator();
            while (iterSerialnum.hasNext()) {
                Element eSerialnum = (Element) iterSerialnum.next();
                String serialnum = eSerialnum.getTextTrim();
                listSerialnum.add(serialnum);
            }

            // These values are ArrayLists, not Strings, so callers must use get:
            // Properties.getProperty returns null for non-String values.
            prohibit.put("uniqid", listUniqid);
            prohibit.put("serialnum", listSerialnum);
            prohibits.put(name, prohibit);
        }
        // The webapp and prohibit tables are assigned one after the other, both keyed by webapp
        // name.
        listWebapps = webapps;
        listWebappsProhibits = prohibits;
    }

    /**
     * 加密设备类型
     */
    private static void setWebappsDeviceType() {
        Hashtable deviceTypes = new Hashtable();
        // Resolves each webapp through two lookups: a webapp with container "c1" finds cert "c1",
        // whose devicename "d1" finds device "d1", whose providertype is stored under the webapp
        // name.
        Set webappNameSet = listWebapps.keySet();
        Iterator webNameIter = webappNameSet.iterator();
        while (webNameIter.hasNext()) {
            String webName = (String) webNameIter.next();
            Properties webapp = (Properties) listWebapps.get(webName);
            String container = webapp.getProperty("container");
            // Every webapp's container must name a loaded cert, and that cert's devicename must
            // name a loaded device, or a null lookup throws NullPointerException.
            Properties cert = (Properties) listCerts.get(container);
            String deviceName = cert.getProperty("devicename");
            Properties device = (Properties) listDevices.get(deviceName);
            String deviceType = device.getProperty("providertype");
            deviceTypes.put(webName, deviceType);
        }
        listWebappsDeviceType = deviceTypes;
    }

    /**
     * 根据appName获取加密设备类型
     *
     * @param appName 配置文件中webapp元素的帅选参数
     * @return 使用证书的加密设备类型
     */
    public static String getWebappsDeviceType(String appName) {
        // Returns null for an unknown appName, or before the first loadConfig, since the table
        // starts empty.
        return (String) listWebappsDeviceType.get(appName);
    }

    public static String getVersion() {
        return version;
    }

    /**
     * Returns the live shared table, not a copy, so changes made by a caller affect every other
     * reader.
     */
    public static Hashtable getListDevices() {
        return listDevices;
    }

    public static Hashtable getListTrustcerts() {
        return listTrustcerts;
    }

    public static Hashtable getListCerts() {
        return listCerts;
    }

    public static Hashtable getListWebapps() {
        return listWebapps;
    }

    public static Hashtable getListWebappsProhibits() {
        return listWebappsProhibits;
    }
}
