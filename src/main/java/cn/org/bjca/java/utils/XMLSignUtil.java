/*
 * Builds and checks XML signatures as plain text. Signing wraps the content in an Object element,
 * hashes it, builds a SignedInfo string around that digest, RSA-signs SignedInfo, and joins the
 * pieces into a Signature document. Verifying parses that document, rebuilds the same Object
 * wrapper, compares digests, then checks the RSA signature over SignedInfo serialized again with
 * the embedded certificate. Text helpers serialize a node, cut at the first '>' and last '<', and
 * pass the result through zryTrans, so parsed text matches the string-built form. The _old path
 * uses the DOM builder field with GBK input and MD2.
 */
package cn.org.bjca.java.utils;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.XmlSignException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.java.security.SecurityEngine;
import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.HashUtil;
import cn.org.bjca.valuebean.BJCA_type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.security.PrivateKey;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bjca.jce.interfaces.P11Interface;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLSignUtil extends SuperUtil {
	/**
	 * Namespace-aware DOM builder used only by the _old methods; it stays null if the
	 * constructor's configuration fails, because that error is only logged.
	 */
	DocumentBuilder db;

	public XMLSignUtil(String applicationName) {
		super(applicationName);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// 禁止 DOCTYPE，防止外部实体注入
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			errorlog("Exception in creating the document builder of the old interface", e);
		}
	}

	/**
	 * The signature is computed over these exact bytes, and verification recomputes it over
	 * SignedInfo serialized again, so any change here must still serialize back to identical text,
	 * with explicit end tags. Any signMethod other than MD5 is labelled SHA1 here.
	 */
	private String CreateSignStr(String digVal, long signMethod) {
		// 摘要算法为MD5时标明MD5，否则为SHA1
		String alg = signMethod == BJCA_type.BCA_ALGO_MD5 ? "http://www.w3.org/2001/04/xmldsig-more#md5" : "http://www.w3.org/2000/09/xmldsig#sha1";
		String outstr = "<SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\">"
				+ "<CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"></CanonicalizationMethod>";
		// The signature URI comes from the digest URI: "...xmldsig#sha1" becomes
		// "...xmldsig#rsa-sha1", and "...xmldsig-more#md5" becomes "...xmldsig-more#rsa-md5".
		outstr += "<SignatureMethod Algorithm=\"" + alg.replace("#", "#rsa-") + "\"></SignatureMethod>";
		outstr += "<Reference URI=\"#TheFirstObjcet\">";
		outstr += "<Transforms><Transform Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments\"></Transform></Transforms>";
		outstr += "<DigestMethod Algorithm=\"" + alg + "\"></DigestMethod>";
		outstr += "<DigestValue>";
		outstr += digVal;
		outstr += "</DigestValue>";
		outstr += "</Reference></SignedInfo>";
		return outstr;
	}

	/**
	 * 将 JDom 格式转换为 XML 格式的字符串
	 * 
	 * @param icDoc
	 *            JDom 的 Document 对象
	 * @return 返回 XML 格式的字符串
	 * @throws Exception
	 */
	public static String jDomToXmlStr(Document icDoc) throws Exception {
		// 将 JDom 转换为 XML
		java.io.StringWriter lcOut = new java.io.StringWriter();
		// XMLOutputter's default format writes the XML declaration; any failure becomes a plain
		// Exception with the cause's message appended.
		try {
			new org.jdom.output.XMLOutputter().output(icDoc, lcOut);
			return lcOut.toString();
		} catch (Exception e) {
			throw new Exception("JDom convert to XML string fail"
					+ e.getMessage());
		}
	}

	/**
	 * Same as jDomToXmlStr, but with the leading declaration removed.
	 */
	public static String jDomToXmlStr_noHead(Document icDoc) throws Exception {
		// 将 JDom 转换为 XML
		java.io.StringWriter lcOut = new java.io.StringWriter();
		try {
			new org.jdom.output.XMLOutputter().output(icDoc, lcOut);
			String originalData = lcOut.toString();
			// substring(indexOf(">")) keeps the '>' itself, so the next step moves on to the first
			// '<'. Example: "<?xml ...?>\r\n<a/>" becomes ">\r\n<a/>", then "<a/>".
			originalData = originalData
					.substring(originalData.indexOf(">"));
			originalData = originalData.substring(originalData.indexOf("<"));

			String noHeadData = originalData;
			return noHeadData;
		} catch (Exception e) {
			throw new Exception("JDom convert to XML string fail"
					+ e.getMessage());
		}
	}

	/**
	 * 对xml进行签名
	 * 
	 * @param xmlsrc
	 *            待签名字符串
	 * @return 签名后的字符串
	 * @throws XmlSignException
	 * 
	 *             <Signature xmlns="http://www.w3.org/2000/09/xmldsig#">
	 *             <SignedInfo> <CanonicalizationMethod
	 *             Algorithm=
	 *             "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"></CanonicalizationMethod>
	 *             <SignatureMethod
	 *             Algorithm="http://www.w3.org/2000/09/xmldsig#rsa-sha1"></SignatureMethod>
	 *             <Reference URI="#TheFirstObjcet"><Transforms>
	 *             <Transform Algorithm="http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"
	 *             ></Transform></Transforms> <DigestMethod
	 *             Algorithm="http://www.w3.org/2000/09/xmldsig#sha1"></DigestMethod>
	 *             <DigestValue>digvalue</DigestValue> </Reference>
	 *             </SignedInfo> <SignatureValue>singval</SignatureValue>
	 *             <KeyInfo><X509Data><X509Certificate>MIIE.....</X509Certificate
	 *             ></X509Data></KeyInfo><Object id="TheFirstObjcet">
	 *             <xfdf/></Object> </Signature>
	 */
	public String BJX_SignedDataXML_Sign(SecurityEngine safeEng, String xmlsrc,
			long signMethod, int m_Iinitmodel, byte[] m_signPfx,
			String m_keyType, String m_container, PrivateKey privateKey,
			P11Interface p11Impl) throws XmlSignException {
		HashUtil hashUtil = new HashUtil(applicationName);
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		try {
			// 去除XML声明
			String org_xml = xmlsrc.startsWith("<?") ? xmlsrc.substring(xmlsrc.indexOf(">")) : xmlsrc;
			org_xml = org_xml.substring(org_xml.indexOf("<"));
			String xmlStr = org_xml;
			// Content that does not already mention the xmldsig namespace is parsed and written
			// back through JDOM and zryTrans, so it takes the form the verify and info methods
			// later extract. Content that does mention it is kept verbatim.
			if (org_xml.indexOf("http://www.w3.org/2000/09/xmldsig#") == -1) {
				Document node_tmp = this.getDocumentFromString(org_xml
						.getBytes("UTF-8"));
				xmlStr = this.getXMLTextByElement_noFormat(node_tmp
						.getRootElement());
				debuglog("Formate the xml content before signature ,formate result == ");
				debuglog(xmlStr);
			}
			// The digest covers the content inside this namespaced Object wrapper.
			// BJX_SignedDataXML_Verify rebuilds the identical wrapper, so the two strings must
			// change together.
			String digxml = "<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">"
					+ xmlStr + "</Object>";
			byte[] tmpbyte = digxml.getBytes("UTF-8");
			String digval = hashUtil.BJS_Hash(signMethod, tmpbyte);
			String sInfo = CreateSignStr(digval, signMethod);
			// Signs the SignedInfo text without hashing it again; getBytes() uses the default
			// charset, as the matching call in verification does.
			byte[] sValByte = rsaUtil.BJK_RsaSignNoHash(sInfo.getBytes(),
					signMethod, m_Iinitmodel, m_signPfx, m_keyType, m_container,
					privateKey, p11Impl);
			String sVal = base64Util.BJS_EncodeBase64(sValByte);
			if (sVal == null) {
				throw new Exception("Exception in signature by rsa,xml signature!");
			}
			String out = "<?xml version=\"1.0\" encoding=\"GB18030\"?>\n<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">";
			out += sInfo;
			out += "<SignatureValue>";
			out += sVal;
			out += "</SignatureValue>";
			// The certificate string is inserted as-is, and verification Base64-decodes it.
			String cert = safeEng.getSignCertString();
			if (cert == null) {
				throw new Exception("Signature certificate is inexistence!");
			}
			out += "<KeyInfo><X509Data><X509Certificate>";
			out += cert;
			out += "</X509Certificate></X509Data></KeyInfo>";
			// This exact literal, with id and no xmlns, is what the verify and info methods search
			// for to cut out the signed content, so its spelling must not change.
			out += "<Object id=\"TheFirstObjcet\">";
			out += xmlStr;
			out += "</Object></Signature>";
			return out;
		} catch (Exception e) {
			errorlog("Exception in signing the xml,xml signature!", e);
			debuglog("Exception in signing the xml,xml signature!");
			throw new XmlSignException(
					"Exception in signature,xml signature!");
		}
	}

	/**
	 * 验证一个xml签名字符串是否有效
	 * 
	 * @param xmlSign
	 *            签名字符串
	 * @return boolean 合法为true,非法为false
	 * @throws XmlVerifySignException
	 */
	public boolean BJX_SignedDataXML_Verify(String xmlSign, long signMethod)
			throws XmlVerifySignException {
		HashUtil hashUtil = new HashUtil(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		try {
			Document doc = getDocumentFromString(xmlSign.getBytes());
			Element rootElement = doc.getRootElement();

			// The value taken from JDOM is used only when the signature text lacks the xmldsig
			// namespace. Output from BJX_SignedDataXML_Sign always contains it, so the raw
			// substring below replaces it.
			Element nodeElement = (Element) SelectNode(rootElement, "Object");
			String objStr = getNodeText_noFormatContent(nodeElement);
			if (xmlSign.indexOf("http://www.w3.org/2000/09/xmldsig#") != -1) {
				int start = xmlSign.indexOf("<Object id=\"TheFirstObjcet\">");
				int end = xmlSign.lastIndexOf("</Object>");
				// Takes the raw text between the first literal Object start tag and the last
				// "</Object>". This keeps the signed content byte for byte, including nested
				// Object elements.
				objStr = xmlSign.substring(start + "<Object id=\"TheFirstObjcet\">".length(), end);
				debuglog("Deal with original xml before verfying xmlSignValue,result == ");
				debuglog(objStr);
			}
			objStr = "<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">"
					+ objStr + "</Object>";
			byte[] tmpbyte = objStr.getBytes("UTF-8");
			String digval = hashUtil.BJS_Hash(signMethod, tmpbyte);
			Element node_tmp = SelectNode(rootElement,
					"SignedInfo/Reference/DigestValue");
			String srcDigVal = getNodeText(node_tmp);
			// The case-insensitive comparison tolerates hex digests in either case; a mismatch
			// returns false rather than throwing.
			if (digval.compareToIgnoreCase(srcDigVal) != 0) {
				debuglog("hash error.new hash is " + digval);
				debuglog("old hash is " + srcDigVal);
				return false;
			}
			// SignedInfo is written in compact format and passed through zryTrans to reproduce the
			// string CreateSignStr built, because the RSA check runs over those bytes.
			node_tmp = SelectNode(rootElement, "SignedInfo");
			String signStr = getXMLTextByElement(node_tmp);
			node_tmp = SelectNode(rootElement,
					"KeyInfo/X509Data/X509Certificate");
			String certStr = getNodeText(node_tmp);
			node_tmp = SelectNode(rootElement, "SignatureValue");
			String signCode = getNodeText(node_tmp);
			byte[] certbuf = base64Util.BJS_DecodeBase64(certStr);
			byte[] signatureByte = base64Util.BJS_DecodeBase64(signCode);
			boolean flag = rsaUtil.BJK_RsaVerifyNoHash(signStr.getBytes(),
					signatureByte, certbuf, signMethod);
			return flag;
		} catch (Exception e) {
			errorlog("Exception in verfying the signature of xml,xml signature!", e);
			debuglog("Exception in verfying the signature of xml,xml signature!");
			throw new XmlVerifySignException(
					"Exception in verfying the signature of xml,xml signature!");
		}
	}

	/**
	 * Older verifier: parses GBK bytes with the DOM builder, always uses MD2 for both the digest
	 * and the RSA check, and returns false instead of throwing on any exception.
	 */
	public boolean signedDataXML_Verify_old(String XmlSign) {
		try {
			HashUtil hashUtil = new HashUtil(applicationName);
			RsaUtil rsaUtil = new RsaUtil(applicationName);
			Base64Util base64Util = new Base64Util(applicationName);
			ByteArrayInputStream bips = new ByteArrayInputStream(XmlSign.getBytes("GBK"));
			org.w3c.dom.Document doc = db.parse(bips);
			// DOM paths start at the Document node, so they include the root name "Signature"; the
			// JDOM paths start at the root element and omit it.
			Node node_tmp = selectNode_old(doc, "Signature/Object");
			String objStr = getOriginalData_old(XmlSign);
			objStr = "<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">"
					+ objStr + "</Object>";
			String digval = hashUtil.BJS_Hash(BJCA_type.BCA_ALGO_MD2, objStr.getBytes());
			if (digval == null) {
				errorlog("Exception in verifying xml signature of hash operation, old interface");
				debuglog("Exception in verifying xml signature of hash operation, old interface");
				return false;
			}
			node_tmp = selectNode_old(doc, "Signature/SignedInfo/Reference/DigestValue");
			String srcDigVal = getNodeText_old(node_tmp);
			if (digval.compareToIgnoreCase(srcDigVal) != 0) {
				debuglog("hash error.new hash is " + digval);
				debuglog("old hash is " + srcDigVal);
				debuglog("xml is " + objStr);
				System.out.println("hash error.new hash is " + digval);
				System.out.println("old hash is " + srcDigVal);
				System.out.println("xml is " + objStr);
				return false;
			}
			node_tmp = selectNode_old(doc, "Signature/SignedInfo");
			String signStr = getXMLText_old(node_tmp);
			node_tmp = selectNode_old(doc, "Signature/KeyInfo/X509Data/X509Certificate");
			String certStr = getNodeText_old(node_tmp);
			node_tmp = selectNode_old(doc, "Signature/SignatureValue");
			String signCode = getNodeText_old(node_tmp);
			byte[] certbuf = base64Util.BJS_DecodeBase64(certStr);
			byte[] signatureByte = base64Util.BJS_DecodeBase64(signCode);
			boolean flag = rsaUtil.BJK_RsaVerifyNoHash(signStr.getBytes(),
					signatureByte, certbuf, BJCA_type.BCA_ALGO_MD2);
			return flag;
		} catch (Exception e) {
			errorlog("Exception in verifying xml signature, old interface", e);
			debuglog("Exception in verifying xml signature, old interface");
			return false;
		}
	}

	/**
	 * 取指定节点的内容文本
	 * 
	 * @param objnode
	 *            要查询的节点
	 * @return 查询结果
	 */
	private String getNodeText_old(Node objnode) {
		// Transformer output carries an XML declaration, so the first '>' ends the declaration,
		// the second ends the node's start tag, and the last '<' begins its end tag. Example:
		// "<?xml ...?><DigestValue>abc</DigestValue>" gives "abc".
		ByteArrayOutputStream baops = new ByteArrayOutputStream(10240);
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "GB2312");
			t.transform(new DOMSource(objnode), new StreamResult(baops));
		} catch (Exception e) {
			errorlog("Exception in return character string without endpoint node , xml signature",
					e);
			debuglog("Exception in return character string without endpoint node , xml signature");
		}
		String ret = baops.toString(Charset.forName("GB2312"));

		int ind = ret.indexOf('>');
		ret = ret.substring(ind + 1);
		ind = ret.indexOf('>');
		int end = ret.lastIndexOf('<');
		ret = ret.substring(ind+1, end);

		String out = zryTrans(ret);

		return out;
	}

	/**
	 * Removes only the declaration and keeps the node's own tags, as SignedInfo is signed with its
	 * tags.
	 */
	private String getXMLText_old(Node objnode) {
		ByteArrayOutputStream baops = new ByteArrayOutputStream(10240);
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "GB2312");
			t.transform(new DOMSource(objnode), new StreamResult(baops));
		} catch (Exception e) {
			errorlog("Exception in getXMLText_old XMLSignUtil", e);
			debuglog("Exception in getXMLText_old XMLSignUtil");
		}
		String ret = baops.toString(Charset.forName("GB2312"));
		int ind = ret.indexOf('>');
		ret = ret.substring(ind);
		ret = ret.substring(ret.indexOf('<'));
		String out = zryTrans(ret);
		return out;
	}

	/**
	 * Same raw cut as in BJX_SignedDataXML_Verify: from after the first literal Object start tag
	 * up to the last "</Object>".
	 */
	private String getOriginalData_old(String ori) {
		int beginIndex = ori.indexOf("<Object id=\"TheFirstObjcet\">");
		int endIndex = ori.lastIndexOf("</Object>");
		String out = ori.substring(beginIndex
				+ "<Object id=\"TheFirstObjcet\">".length(), endIndex);
		return out;
	}

	/**
	 * Walks the path one segment at a time. At each level it takes the first child whose node name
	 * matches, ignoring case, and returns null if any segment has no match, which is detected when
	 * j reaches the list length.
	 */
	private Node selectNode_old(Node parentNode, String xpath) {
		String[] nodepath = xpath.split("/");
		Node tmpNode = parentNode;
		int i, j;
		for (i = 0; i < nodepath.length; i++) {
			NodeList nlist = tmpNode.getChildNodes();
			for (j = 0; j < nlist.getLength(); j++) {
				if (nlist.item(j).getNodeName()
						.compareToIgnoreCase(nodepath[i]) == 0) {
					tmpNode = nlist.item(j);
					break;
				}
			}
			if (j == nlist.getLength())
				return null;
		}
		return tmpNode;
	}

	/**
	 * JDOM counterpart of selectNode_old. It starts from the given element and compares local
	 * names without a prefix, ignoring case; a missing segment gives null.
	 */
	private Element SelectNode(Element parentNode, String xpath) {
		String[] nodepath = xpath.split("/");
		Element tmpNode = parentNode;
		int i, j;
		for (i = 0; i < nodepath.length; i++) {
			List nlist = tmpNode.getChildren();
			for (j = 0; j < nlist.size(); j++) {
				if (((Element) nlist.get(j)).getName().compareToIgnoreCase(
						nodepath[i]) == 0) {
					tmpNode = (Element) nlist.get(j);
					break;
				}
			}
			if (j == nlist.size())
				return null;
		}
		return tmpNode;
	}

	/**
	 * 取指定节点的内容文本
	 * 
	 * @param objnode
	 *            要查询的节点
	 * @return 查询结果
	 */
	private String getNodeText(Element objnode) {

		// Compact format trims whitespace. Cutting after the first '>' and before the last '<'
		// leaves the inner content, so "<DigestValue>abc</DigestValue>" gives "abc". An empty
		// element written as "<x/>" leaves no '<' after the first cut, so substring throws.
		String ret = "";
		
		try {
			 Format format=Format.getCompactFormat();
			 XMLOutputter XMLOut = new XMLOutputter(format);
			 ret=XMLOut.outputString(objnode);
		} catch (Exception e) {
			errorlog("Exception in getNodeText ", e);
			debuglog("Exception in getNodeText");
		}
		int ind = ret.indexOf('>');
		ret = ret.substring(ind + 1);
		int end = ret.lastIndexOf('<');
		ret = ret.substring(0, end);

		String out = zryTrans(ret);
		return out;
	}

	/**
	 * 提取标签内容，不做格式化
	 */
	private String getNodeText_noFormatContent(Element objnode) {

		// The default format keeps text and whitespace as parsed, unlike the compact getNodeText.
		String ret = "";

		try {
			XMLOutputter XMLOut = new XMLOutputter();
			ret = XMLOut.outputString(objnode);
		} catch (Exception e) {
			errorlog("Exception in getNodeText_noFormatContent XMLSignUtil", e);
			debuglog("Exception in getNodeText_noFormatContent XMLSignUtil");
		}
		int ind = ret.indexOf('>');
		ret = ret.substring(ind + 1);
		int end = ret.lastIndexOf('<');
		ret = ret.substring(0, end);

		String out = zryTrans(ret);
		return out;
	}

	/**
	 * Returns the whole element, tags included, in compact format; used for SignedInfo during
	 * verification.
	 */
	private String getXMLTextByElement(Element objnode) {
		String ret = "";
		try {
			Format format = Format.getCompactFormat();
			XMLOutputter XMLOut = new XMLOutputter(format);
			ret = XMLOut.outputString(objnode);
		} catch (Exception e) {
			errorlog("Exception in getXMLTextByElement XMLSignUtil", e);
			debuglog("Exception in getXMLTextByElement XMLSignUtil");
		}
		String out = zryTrans(ret);
		return out;
	}

	private String getXMLTextByElement_noFormat(Element objnode) {
		String ret = "";
		try {
			XMLOutputter XMLOut = new XMLOutputter();
			ret = XMLOut.outputString(objnode);
		} catch (Exception e) {
			errorlog("Exception in getXMLTextByElement_noFormat XMLSignUtil", e);
			debuglog("Exception in getXMLTextByElement_noFormat XMLSignUtil");
		}
		String out = zryTrans(ret);
		return out;
	}

	private String getAttributeText(Element objnode, String attName) {
        String ret = objnode.getAttributeValue(attName);
		return ret;
	}

	// 将自闭合标签 <x .../> 展开为 <x ...></x>，并去除 ">" 前的空格
	private String zryTrans(String srcstr) {
		String tmpstr = srcstr;
		String nodestr = "";
		int startlen, endlen, spacelen;
		endlen = 0;
		while (true) {
			endlen = tmpstr.indexOf("/>", endlen);
			// A result below 1, meaning none found or a "/>" at index 0, ends the loop. Each
			// replaceAll collapses one level of spacing, so up to three spaces before '>' are
			// removed.
			if (endlen < 1) {
				tmpstr = tmpstr.replaceAll(" >", ">");
				tmpstr = tmpstr.replaceAll(" >", ">");
				tmpstr = tmpstr.replaceAll(" >", ">");
				break;
			}
			startlen = tmpstr.lastIndexOf('<', endlen);
			spacelen = tmpstr.indexOf(' ', startlen);
			if (spacelen < endlen && spacelen > 0) {
				nodestr = tmpstr.substring(startlen + 1, spacelen);
			} else {
				nodestr = tmpstr.substring(startlen + 1, endlen);
			}
			// replaceFirst takes a regular expression; "/>" has no special characters, so it
			// matches literally.
			tmpstr = tmpstr.replaceFirst("/>", "></" + nodestr + ">");
		}
		return tmpstr;
	}

	/**
	 * 取XML签名信息
	 * 
	 * @param xmlSign
	 *            XML签名字符串
	 * @param type
	 *            获取信息类型 1.原文 2.摘要 3.签名值 4.证书 5.摘要算法 6.签名算法
	 * @return 查询结果
	 * @throws GetXMLSignInfoException
	 * @throws JDOMException 
	 */
	public String BJX_getXMLSignatureInfo(String xmlSign, int type)
			throws GetXMLSignInfoException, JDOMException {
		// Only IOException is turned into GetXMLSignInfoException; JDOMException from parsing and
		// runtime errors, such as a missing node, propagate unchanged.
		try {
			Element node_obj, rootElement;
			String ret = "";
			Document doc = getDocumentFromString(xmlSign.getBytes());
			rootElement = doc.getRootElement();
			switch (type) {
			// 取xml内容
			case 1: {
				// For signatures in the namespaced form, the original text is the same raw cut
				// used in verification, not JDOM output.
				if (xmlSign.indexOf("http://www.w3.org/2000/09/xmldsig#") != -1) {
					int start = xmlSign.indexOf("<Object id=\"TheFirstObjcet\">");
					int end = xmlSign.lastIndexOf("</Object>");
					ret = xmlSign.substring(
							start + "<Object id=\"TheFirstObjcet\">".length(),
							end);
				} else {
					node_obj = SelectNode(rootElement, "Object");
					ret = getNodeText(node_obj);
					debuglog("Get XMLSignature infomation, original text == ");
					debuglog(ret);
				}
			}
				break;
			// 取摘要
			case 2: {
				node_obj = SelectNode(rootElement,
						"SignedInfo/Reference/DigestValue");
				ret = this.getNodeText(node_obj);
			}
				break;
			// 取签名数据
			case 3: {
				node_obj = SelectNode(rootElement, "SignatureValue");
				ret = getNodeText(node_obj);
			}
				break;
			// 取证书
			case 4: {
				node_obj = SelectNode(rootElement, "KeyInfo/X509Data/X509Certificate");
				ret = getNodeText(node_obj);
			}
				break;
			// 取摘要算法
			case 5: {
				node_obj = SelectNode(rootElement, "SignedInfo/Reference/DigestMethod");
				// Types 5 and 6 return the Algorithm attribute, which JDOM gives as null when it
				// is absent.
				ret = getAttributeText(node_obj, "Algorithm");
			}
				break;
			// 取签名算法
			case 6: {
				node_obj = SelectNode(rootElement, "SignedInfo/SignatureMethod");
				ret = getAttributeText(node_obj, "Algorithm");
			}
				break;
			// A type outside 1 to 6 returns null, not an error.
			default:
				ret = null;
				break;
			}
			return ret;
		} catch (IOException e) {
			errorlog("IOException in get xml signature infomation!",e);
			debuglog("IOException in get xml signature infomation!");
			throw new GetXMLSignInfoException(
					"IOException in get xml signature infomation!");
		}
	}

	public Document getDocumentFromString(byte[] xml) throws JDOMException, IOException {
		ByteArrayInputStream bips = new ByteArrayInputStream(xml);
		// Names the Xerces SAX parser class explicitly, so that class must be on the classpath.
		// The parser works out the encoding from the bytes, so callers pass UTF-8 or
		// default-charset bytes.
		SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
		// 禁止 DOCTYPE，防止外部实体注入
		builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = builder.build(bips);
		return doc;
	}

	public org.w3c.dom.Document getDocumentFromString_old(byte[] xml)
			throws SAXException, IOException {
		ByteArrayInputStream bips = new ByteArrayInputStream(xml);
		// Relies on the builder field; it throws NullPointerException if the constructor failed to
		// create it.
		org.w3c.dom.Document doc = db.parse(bips);
		return doc;
	}
	/**
	 * Demo run: signs a sample string through the "purejava" engine, verifies it, then prints each
	 * info type from 1 to 6.
	 */
	public static void main(String[] arg) {
		try {
			SecurityEngineDeal sed = SecurityEngineDeal.getInstance("purejava");
			String signData2 = sed.signDataXML(
					"<sss><a>\u65fb\u73fa\u73a5\u5f22\u52bc\u749f\u7424\u8d5f\u5586\u5803\u7fc0\u74a0\u7526\u8653\u794e\u97e1\u8283\u6fdb\u6607</a>");
			System.out.println(signData2);
			boolean isSuccess = sed.verifySignedDataXML(signData2);
			System.out.println(isSuccess);
			for(int i=1;i<7;i++)
				System.out.println(sed.getXMLSignatureInfo(signData2,i));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
