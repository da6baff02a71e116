/*
 * Converts a legacy XML configuration into the newer layout and writes it to the configured XML
 * path. getAllCert collects the available certificate containers from the old Cert node.
 * getAllTrust collects the trust entries from the Trust node and also stores the VerifyTime text
 * in the verifyTime field. The create methods build device, trust, certificate and webapp subtrees
 * from those lists; createWebapps reads verifyTime, so getAllTrust must run first on the same
 * instance. convOldXml_noNew writes a fresh document, while addNewXmlFromXml appends to a copy of
 * the loaded configuration only what that configuration does not already list.
 */
package com.fenvavia.security.Util;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.framework.Log;
import cn.org.bjca.utils.GetPathUtil;

import com.fenvavia.security.SecurityEngineDeal_oldJni;
import cn.org.bjca.valuebean.CertContainerObject;
import cn.org.bjca.valuebean.TrustObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 处理旧的xml的类
 */
public class ConversionOldXml extends Log {
	/**
	 * Set by getAllTrust from the old VerifyTime node and read by createWebapps. It stays null
	 * until getAllTrust meets such a node.
	 */
	private String verifyTime;

    public ConversionOldXml() {
    }
	
    public ConversionOldXml(String appName){
		super(appName);
	}
    
    /**
     * 如果在新的xml存在的情况下,增加信息.
     */
    public void addNewXmlFromXml() throws FileNotFoundException, JDOMException, IOException{
    	XmlConfig.loadConfig();
		// The deep clone has no parent, so it can become the root of a new Document, and the
		// shared XmlConfig.root is left unchanged.
		Element newRoot = (Element)XmlConfig.root.clone();
		
		// External general and parameter entities are switched off, so the parser does not fetch
		// content referenced by entity declarations in the old file.
		SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
		// 禁止解析外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document oldDoc = builder.build(new File(GetPathUtil.getOldXMLConfigue()));
		// root
		Element root = oldDoc.getRootElement();
		
		// Both lists must be built before the create calls. certlist needs at least one available
		// certificate, because createCerts and createWebapps read element 0.
		List certlist = getAllCert(root);
		List trulist = getAllTrust(root);

		Element device = (Element)createDevices().getChild("device").clone();
		Element trustcerts = (Element)createTrustCerts(trulist).clone();
		// Children are cloned because getChild leaves them attached to their wrapper, and JDOM
		// will not add an element that still has a parent.
		Element cert = (Element)createCerts(certlist, trulist).getChild("cert").clone();
		Element webapp = (Element)createWebapps(certlist, trulist).getChild("webapp").clone();
		
		// 添加webapps
		newRoot.getChild("webapps").addContent(webapp);
		// 添加certs
		String containerId = cert.getChildText("container");
		Hashtable listCert = XmlConfig.getListCerts();
		if (!listCert.containsKey(containerId)) {
			newRoot.getChild("certs").addContent(cert);
		}
		// 添加trustcerts
		Hashtable listTrustcerts = XmlConfig.getListTrustcerts();
		// Each trust entry is added only when its alias is not yet a key of the trust table. For
		// example, old entries A and B with A already configured add only B.
		List trustCertList = trustcerts.getChildren("trustcert");
		Iterator iterTrustcerts = trustCertList.iterator();
		while (iterTrustcerts.hasNext()) {
			Element eTrustcert = (Element) iterTrustcerts.next();
			String alias = eTrustcert.getChildText("alias");
			if (!listTrustcerts.containsKey(alias)) {
				Element trustCert = (Element)eTrustcert.clone();
				
				newRoot.getChild("trustcerts").addContent(trustCert);
			}
		}
		//添加ProviderName
		Hashtable listDevices = XmlConfig.getListDevices();
		// The fixed device entry is added only if the device table does not already hold its name.
		if (!listDevices.containsKey("BJCASOFT")) {
			newRoot.getChild("devices").addContent(device);	
		}
		
		//构造一个新的Document
		Document doc = new Document(newRoot);
		// Compact format normalizes text whitespace, and the indent makes each element start on
		// its own four-space-indented line. The file is written as gb2312 over the existing
		// configuration.
		Format format = Format.getCompactFormat();
		format.setEncoding("gb2312");
		format.setIndent("    ");
		XMLOutputter XMLOut = new XMLOutputter(format);
		FileOutputStream out = new FileOutputStream(GetPathUtil.getXMLConfigue());
		XMLOut.output(doc, out);
		out.close();
    }
    
	/**
	 * 处理旧的xml,生成新的xml
	 */
	public void convOldXml_noNew() throws FileNotFoundException, JDOMException, IOException{
		// This builder uses the default parser, with the same entity features disabled. If the old
		// file is missing or malformed, build throws before anything is written.
		SAXBuilder builder = new SAXBuilder();
		// 禁止解析外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document oldDoc = builder.build(new File(GetPathUtil.getOldXMLConfigue()));
		
		Element root = oldDoc.getRootElement();
		
		List certlist = getAllCert(root);
		List trulist = getAllTrust(root);
		// 生成新的xml文件
		Element bjcaroot = new Element("bjcaroot");
		// 版本
		Element version = new Element("version");
		version.setText("2");
		
		// 获取设备列表
		Element devices = createDevices();
		// 获取信任管理所有信息
		Element trustcerts = createTrustCerts(trulist);
		// 获取证书容器
		Element certs = createCerts(certlist, trulist);
		// 获取应用程序
		Element webapps = createWebapps(certlist, trulist);
		  
		// The children are added in the order version, devices, trustcerts, certs, webapps, and
		// this order is kept in the output.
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
	 * @param trulist
	 * @return
	 */
	public Element createTrustCerts(List trulist) {
		Element trustcerts = new Element("trustcerts");
		
		int length = trulist.size();
		
		for (int i = 0; i < length; i++) {
			// Each item must be a TrustObject; its id, name and uniqIdOid fill alias, subjec and
			// uniqidoid. An empty list gives an empty trustcerts element.
			TrustObject trustObject = (TrustObject)trulist.get(i);
			
			Element trustcert = new Element("trustcert");
			
			Element alias = new Element("alias");
			alias.setText(trustObject.getId());
			
			Element subjec = new Element("subjec");
			subjec.setText(trustObject.getName());
			
			Element uniqidoid = new Element("uniqidoid");
			uniqidoid.setText(trustObject.getUniqIdOid());
			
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
	 * @param certlist
	 * @param trulist
	 * @return
	 */
	public Element createCerts(List certlist, List trulist){
		Element certs = new Element("certs");
		// Only the first available certificate is converted. An empty list makes get(0) throw
		// IndexOutOfBoundsException.
		CertContainerObject certObject = (CertContainerObject)certlist.get(0);
		
		Element cert = new Element("cert");
		
		Element container = new Element("container");
		container.setText(certObject.getId());
		
		Element uniqid = new Element("uniqid");
		uniqid.setText(certObject.getUniqId());
		
		Element uniqidoid = new Element("uniqidoid");
		uniqidoid.setText(certObject.getUniqIdOid());
		
		Element subjectname = new Element("subjectname");
		subjectname.setText(certObject.getSubjectName());
		
		Element dept = new Element("dept");
		dept.setText(certObject.getDeptName());
		
		Element issueName = new Element("issueName");
		issueName.setText(certObject.getIssueName());
		
		Element avail = new Element("avail");
		// 默认为有效
		avail.setText("1");

		Element tradetype = new Element("tradetype");
		tradetype.setText(certObject.getTradeType());
		
		Element devicename = new Element("devicename");
		devicename.setText("BJCASOFT");
		
		// 此证书只对应一条网信任子节点
		Element trustcert = new Element("trustcert");
		// The text is the old certificate's caType value.
		trustcert.setText(certObject.getCaType());
		
		Element password = new Element("password");
		password.setText(certObject.getPassword());

		Element keytype = new Element("keytype");
		keytype.setText("1");
		
		Element keynode = new Element("keynode");
		Element signature = new Element("signature");
		Element signKeySn = new Element("serialnum");
		// Each serial number is whatever getAllCert stored from the old signature or exchange
		// node.
		signKeySn.setText(certObject.getSignKeySn());
		signature.addContent(signKeySn);
		Element exchange = new Element("exchange");
		Element exchKeySn = new Element("serialnum");
		exchKeySn.setText(certObject.getExchKeySn());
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
	 * @param certlist
	 * @param trulist
	 * @return
	 */
	public Element createWebapps(List certlist, List trulist) {
		// 增加webapps
		Element webapps = new Element("webapps");
		
		Element webapp = new Element("webapp");
		Element name = new Element("name");
		name.setText(SecurityEngineDeal_oldJni.applicationName);
		
		Element container = new Element("container");
		// Container and uniqidoid come from the same first certificate as in createCerts, so the
		// webapp points at the converted container.
		String containId = ((CertContainerObject)certlist.get(0)).getId();
		container.setText(containId);

		Element uniqidoid = new Element("uniqidoid");
		uniqidoid.setText(((CertContainerObject)certlist.get(0)).getUniqIdOid());

		Element debug = new Element("debug");
		debug.setText("false");

		// certverify		
		Element certverify = new Element("certverify");

		Element catype = new Element("catype");
		// catype lists every trust id, joined by getAllCaType.
		catype.setText(getAllCaType(trulist));
		
		Element policytype = new Element("policytype");
		policytype.setText("2");
		
		Element verifytime = new Element("verifytime");
		// The verifyTime value comes from the last getAllTrust call on this instance.
		verifytime.setText(verifyTime);
		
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
	 * 获得所有信任证书列表，以;分隔
	 * 
	 * @return 所有CA证书
	 */
	public String getAllCaType(List trulist){
		int length = trulist.size();
		StringBuffer strBuf = new StringBuffer();
		
		for (int i = 0; i < length; i++) {
			TrustObject trustObject = (TrustObject)trulist.get(i);
			String id = trustObject.getId();
			// The first id is appended bare and each later one with a leading ';'. So ids A, B, C
			// give "A;B;C", a single id gives just that id, and an empty list gives an empty
			// string.
			if (i == 0) {
				strBuf.append(id);
			}
			else {
				strBuf.append(";" + id);				
			}
		}
		
		return strBuf.toString();
	}

	/**
	 * 遍历Cert节点,获取所有有效(avail为1)的证书
	 * 
	 * @param root
	 * @return
	 */
	public List getAllCert(Element root) {
		List certlist = new ArrayList();
		// The old root must have a Cert child, and each of its children an avail child, or a
		// NullPointerException follows. Only children whose avail text is exactly "1" are kept.
		Element certemt = root.getChild("Cert");
		Iterator i = certemt.getChildren().iterator();
		while (i.hasNext()) {
			Element emt = (Element)i.next();
			
			if (emt.getChildText("avail").equals("1")) {
				CertContainerObject certObj = new CertContainerObject();
				// The id is the element name minus its first three characters, so a child named
				// abc01 gives 01. Names shorter than three characters make substring throw.
				certObj.setId(emt.getName().substring(3));
				certObj.setUniqId(emt.getChildText("uniqID"));
				certObj.setUniqIdOid(emt.getChildText("uniqIdOid"));
				certObj.setSubjectName(emt.getChildText("subjectname"));
				certObj.setDeptName(emt.getChildText("dept"));
				certObj.setIssueName(emt.getChildText("issueName"));
				certObj.setAvailable(true);
				certObj.setTradeType(emt.getChildText("tradeType"));
				certObj.setDevType(emt.getChildText("devType"));
				certObj.setCaType(emt.getChildText("caType"));
				certObj.setPassword(emt.getChildText("password"));
				certObj.setKeyType(emt.getChildText("keyType"));
				
				// keyNode must exist, but signature and exchange are each optional. A missing one
				// leaves that serial number unset on the object.
				Element signemt = emt.getChild("keyNode").getChild("signature");
				if (signemt != null) {
					certObj.setSignKeySn(signemt.getChildText("serialNum"));					
				}
				
				Element exchemt = emt.getChild("keyNode").getChild("exchange");
				if (exchemt != null) {
					certObj.setExchKeySn(exchemt.getChildText("serialNum"));					
				}
				
				certlist.add(certObj);
			}
		}
		return certlist;
	}
	
	/**
	 * 遍历Trust节点,获取信任证书列表,并记录VerifyTime
	 * 
	 * @param root
	 * @return
	 */
	public List getAllTrust(Element root) {
		List trulist = new ArrayList();
		// The old root must have a Trust child. Each of its children except VerifyType and
		// VerifyTime becomes a TrustObject, in document order, built from the element name, CAName
		// text and uniqIdOid text.
		Element truemt = root.getChild("Trust");
		Iterator i = truemt.getChildren().iterator();
		while (i.hasNext()) {
			Element emt = (Element)i.next();
			
			if (!emt.getName().equals("VerifyType") && !emt.getName().equals("VerifyTime")) {
				trulist.add(new TrustObject(emt.getName(), emt.getChildText("CAName"), emt.getChildText("uniqIdOid")));
			}
			else {
				if (emt.getName().equals("VerifyTime")) {
					// VerifyType is skipped. If VerifyTime appears more than once, the text of the
					// last one wins.
					verifyTime = emt.getText();
				}
			}
		}
		return trulist;
	}

}
