/*
 * Converts a legacy properties file into the newer XML configuration and writes the result to the
 * configured XML path. getAllProperties reads the legacy file and reduces it to a fixed set of
 * keys with defaults. createDevices, createTrustCerts, createCerts and createWebapps each turn
 * that set into one subtree under a wrapper element. convOldPro_noNew puts those subtrees under a
 * fresh root and overwrites the target file. addNewXmlFromPro copies the root loaded by XmlConfig
 * and appends only the entries whose keys are not already listed.
 */
package com.fenvavia.security.Util;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.framework.Log;
import cn.org.bjca.utils.GetPathUtil;

import com.fenvavia.security.SecurityEngineDeal_oldJni;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * 
 * 处理旧的properties的类
 */
public class ConversionOldPro extends Log {
    public static final String fName = GetPathUtil.getXMLConfigue();

	public ConversionOldPro() {
    }
	
	public ConversionOldPro(String appName){
		super(appName);
	}


	/**
	 * 如果在新的xml存在的情况下,增加信息.
	 */
	public void addNewXmlFromPro() throws FileNotFoundException, JDOMException, IOException {
		// The existing configuration is loaded before XmlConfig.root and its certificate, trust
		// and device tables are consulted below.
		XmlConfig.loadConfig();
	
		// The clone has no parent, which new Document(root) requires. Because the JDOM clone is
		// deep, the additions below do not touch the shared XmlConfig.root.
		Element root = (Element)XmlConfig.root.clone();
		
		Properties allPro = getAllProperties();
		
		// Each child is cloned because getChild returns an element still attached to its wrapper,
		// and JDOM refuses to add an element that already has a parent.
		Element device = (Element)createDevices().getChild("device").clone();
		Element trustcerts = (Element)createTrustCerts(allPro).clone();
		Element cert = (Element)createCerts(allPro).getChild("cert").clone();
		Element webapp = (Element)createWebapps(allPro).getChild("webapp").clone();
		
		// 添加webapps
		root.getChild("webapps").addContent(webapp);
		// 添加certs
		String containerId = allPro.getProperty("container");
		// The webapp above is appended without a check. The cert is added only when its container
		// id is not already a key of the existing certificate table.
		Hashtable listCert = XmlConfig.getListCerts();
		if (!listCert.containsKey(containerId)) {
			root.getChild("certs").addContent(cert);
		}
		// 添加trustcerts
		Hashtable listTrustcerts = XmlConfig.getListTrustcerts();
		// Trust entries are checked one by one by alias. For example, with caType "A;B" and A
		// already known, only B is cloned into trustcerts.
		List trustCertList = trustcerts.getChildren("trustcert");
		Iterator iterTrustcerts = trustCertList.iterator();
		while (iterTrustcerts.hasNext()) {
			Element eTrustcert = (Element) iterTrustcerts.next();
			String alias = eTrustcert.getChildText("alias");
			if (!listTrustcerts.containsKey(alias)) {
				Element trustCert = (Element)eTrustcert.clone();
				
				root.getChild("trustcerts").addContent(trustCert);
			}
		}
		//添加ProviderName
		Hashtable listDevices = XmlConfig.getListDevices();
		// The device from createDevices is added only when the device table has no key equal to
		// its fixed name.
		if (!listDevices.containsKey("BJCASOFT")) {
			root.getChild("devices").addContent(device);	
		}
		
		// 构造一个新的Document
		Document doc = new Document(root);
		
		// Compact format normalizes whitespace inside text. Setting an indent then puts each
		// element on its own line, indented by four spaces, and the output is declared and encoded
		// as gb2312.
		Format format = Format.getCompactFormat();
		format.setEncoding("gb2312");
		format.setIndent("    ");
		XMLOutputter XMLOut = new XMLOutputter(format);
		// The whole configuration file is truncated and rewritten with the merged document.
		FileOutputStream out = new FileOutputStream(GetPathUtil.getXMLConfigue());
		XMLOut.output(doc, out);
		out.close();
	}
	
	/**
	 * 处理旧的properties,生成新的xml.
	 * 这里,没有考虑老的xml配置文件里是否有老的配置信息存在
	 */
	public void convOldPro_noNew() throws FileNotFoundException, JDOMException, IOException {
		// Only the legacy properties feed this document, so anything already at the target path is
		// replaced.
		Properties allPro = getAllProperties();
		// 生成新的xml文件
		Element bjcaroot = new Element("bjcaroot");
		// 版本
		Element version = new Element("version");
		version.setText("2");

		// 获取设备列表
		Element devices = createDevices();
		
		// 获取信任管理所有信息
		Element trustcerts = createTrustCerts(allPro);
		
		// 获取证书容器
		Element certs = createCerts(allPro);
		
		// 获取应用程序
		Element webapps = createWebapps(allPro);
		
		
		// The children are added in the order version, devices, trustcerts, certs, webapps, which
		// is the element order written to the file.
		bjcaroot.addContent(version);
		bjcaroot.addContent(devices);
		bjcaroot.addContent(trustcerts);
		bjcaroot.addContent(certs);
		bjcaroot.addContent(webapps);
		
		// 构造一个新的Document
		Document doc = new Document(bjcaroot);
		
		Format format = Format.getCompactFormat();
		format.setEncoding("gb2312");
		format.setIndent("    ");
		XMLOutputter XMLOut = new XMLOutputter(format);
		FileOutputStream out = new FileOutputStream(GetPathUtil.getXMLConfigue());
		XMLOut.output(doc, out);
		out.close();
	}
	
	/**
	 * 
	 * 创建devices
	 * 
	 * @return
	 */
	public Element createDevices () {		
		// 增加设备
		Element devices = new Element("devices");
		Element device = new Element("device");
		
		Element name = new Element("name");
		name.setText("BJCASOFT");
		
		Element providertype = new Element("providertype");
		providertype.setText("3");
		
		Element provider = new Element("provider");
		
		Element privatedll = new Element("privatedll");
		
		device.addContent(name);
		device.addContent(providertype);
		device.addContent(provider);
		device.addContent(privatedll);
		
		devices.addContent(device);
		
		return devices;
	}
	
	/**
	 * 
	 * 创建trustcerts
	 * 
	 * @param pro
	 * @return
	 */
	public Element createTrustCerts(Properties pro) {
		Element trustcerts = new Element("trustcerts");
		// One trustcert is produced for each ';'-separated id in caType, so "A;B" gives aliases A
		// and B. The default empty caType still yields one entry with an empty alias, because
		// "".split(";") returns a single empty string.
		String[] trustCerts = getTrustCertList(pro.getProperty("caType"));
		
		for (int i = 0; i < trustCerts.length; i++) {
			String certId = trustCerts[i];
			Element trustcert = new Element("trustcert");
			
			Element alias = new Element("alias");
			alias.setText(certId);
			
			// Only alias carries data; subjec, uniqidoid and the crl url and localpath stay empty.
			Element subjec = new Element("subjec");
			
			Element uniqidoid = new Element("uniqidoid");
			
			Element crldistributionpoin = new Element("crldistributionpoin");
			
			Element url = new Element("url");
			
			Element localpath = new Element("localpath");
			
			crldistributionpoin.addContent(url);
			crldistributionpoin.addContent(localpath);
			
			trustcert.addContent(alias);
			trustcert.addContent(subjec);
			trustcert.addContent(uniqidoid);
			trustcert.addContent(crldistributionpoin);
			
			trustcerts.addContent(trustcert);
		}

		return trustcerts;
	}
	
	/**
	 * 
	 * 创建certs
	 * 
	 * @param pro
	 * @return
	 */
	public Element createCerts(Properties pro){
		Element certs = new Element("certs");
		Element cert = new Element("cert");
		
		Element container = new Element("container");
		// Only container, uniqidoid and password come from the properties. avail, keytype and the
		// device name are fixed, and the remaining children are empty placeholders.
		container.setText(pro.getProperty("container"));
		
		Element uniqid = new Element("uniqid");
		
		Element uniqidoid = new Element("uniqidoid");
		uniqidoid.setText(pro.getProperty("uniqIdOid"));
		
		Element subjectname = new Element("subjectname");
		
		Element dept = new Element("dept");
		
		Element issueName = new Element("issueName");
		
		Element avail = new Element("avail");
		avail.setText("1");

		Element tradetype = new Element("tradetype");
		
		Element devicename = new Element("devicename");
		devicename.setText("BJCASOFT");
		
		Element trustcert = new Element("trustcert");
		
		Element password = new Element("password");
		password.setText(pro.getProperty("password"));

		Element keytype = new Element("keytype");
		keytype.setText("1");
		
		Element keynode = new Element("keynode");
		Element signature = new Element("signature");
		Element signKeySn = new Element("serialnum");
		signature.addContent(signKeySn);
		Element exchange = new Element("exchange");
		Element exchKeySn = new Element("serialnum");
		exchange.addContent(exchKeySn);
		keynode.addContent(signature);
		keynode.addContent(exchange);
		
		cert.addContent(container);
		cert.addContent(uniqid);
		cert.addContent(uniqidoid);
		cert.addContent(subjectname);
		cert.addContent(dept);
		cert.addContent(issueName);
		cert.addContent(avail);
		cert.addContent(tradetype);
		cert.addContent(devicename);
		cert.addContent(trustcert);
		cert.addContent(password);
		cert.addContent(keytype);
		cert.addContent(keynode);
		
		certs.addContent(cert);
		
		return certs;
	}
	
	/**
	 * 
	 * 创建webapps
	 * 
	 * @param pro
	 * @return
	 */
	public Element createWebapps(Properties pro) {
		// 增加webapps
		Element webapps = new Element("webapps");
		
		Element webapp = new Element("webapp");
		Element name = new Element("name");
		// The static applicationName is read at call time, so its current value becomes the webapp
		// name.
		name.setText(SecurityEngineDeal_oldJni.applicationName);
		
		Element container = new Element("container");
		String containId = pro.getProperty("container");
		container.setText(containId);

		Element uniqidoid = new Element("uniqidoid");
		uniqidoid.setText(pro.getProperty("uniqIdOid"));

		Element debug = new Element("debug");
		debug.setText("false");

		// certverify		
		Element certverify = new Element("certverify");

		Element catype = new Element("catype");
		catype.setText(pro.getProperty("caType"));
		
		Element policytype = new Element("policytype");
		policytype.setText("2");
		
		Element verifytime = new Element("verifytime");
		verifytime.setText(pro.getProperty("verifyTime"));
		
		Element prohibitlist = new Element("prohibitlist");
		Element uniqid = new Element("uniqid");
		Element serialnum = new Element("serialnum");
		prohibitlist.addContent(uniqid);
		prohibitlist.addContent(serialnum);
		
		certverify.addContent(catype);
		certverify.addContent(policytype);
		certverify.addContent(verifytime);
		certverify.addContent(prohibitlist);
		
		webapp.addContent(name);
		webapp.addContent(container);
		webapp.addContent(uniqidoid);
		webapp.addContent(debug);
		webapp.addContent(certverify);
		
		webapps.addContent(webapp);

		return webapps;
		
	}
	
	/**
	 * 
	 * 加载旧的properties,并封装成一个properties对象
	 * 返回
	 * 
	 * @return 所有信息对象
	 */
	public Properties getAllProperties() throws IOException{
		Properties allPro = new Properties();
		
		String propPath = GetPathUtil.getOldPropertyDirectory();

		// A missing legacy file makes the FileInputStream constructor throw FileNotFoundException
		// before anything is parsed.
		InputStream is = new FileInputStream(propPath);

		allPro.load(is);
		is.close();
		
		// 获取证书容器信息
		String container = allPro.getProperty("container");
		String password = allPro.getProperty("password");
		String keyType = allPro.getProperty("keyType");
		String devType = allPro.getProperty("devType", "BJSOFT");
		
		String provider = allPro.getProperty("provider", "");
		String privateDll = allPro.getProperty("privateDll", "");
		String uniqIdOid = allPro.getProperty("uniqIdOid", "2.16.840.1.113732.2");
		String initmodel = "3";
		
		String verifyTime = allPro.getProperty("verifyTime", "");
		String caType = allPro.getProperty("caType", "");
		
		// Only these ten keys reach the create methods; any other entries in the legacy file are
		// dropped.
		Properties pro = new Properties();
		pro.put("container", container);
		pro.put("password", password);
		pro.put("keyType", keyType);
		pro.put("devType", devType);
		pro.put("provider", provider);
		pro.put("privateDll", privateDll);
		pro.put("uniqIdOid", uniqIdOid);
		pro.put("initmodel", initmodel);
		pro.put("verifyTime", verifyTime);
		pro.put("caType", caType);
		
		return pro;
	}
	
	/**
	 * 
	 * 把一个用;分隔的证书列表字符串转换为字符串数组
	 * 
	 * @param trustCerts
	 * @return
	 */
	public String[] getTrustCertList(String trustCerts) {
		// split drops trailing empty strings, so "A;B;" gives [A, B]. An argument of "" gives one
		// empty string, and a null argument throws NullPointerException.
		String[] trustCert = trustCerts.split(";");
		return trustCert;
	}

}
