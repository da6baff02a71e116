/*
 * Produces and checks enveloping XML signatures in the W3C XML-DSig layout, and reads single
 * fields back out of them. Signing strips any XML declaration from the input, may re-serialize it
 * through JDOM, wraps it in an Object element, hashes that, builds a SignedInfo block around the
 * digest and RSA-signs it, then appends SignatureValue, the signer certificate and the Object.
 * Verification parses the signature, rebuilds the same Object text, compares its hash with
 * DigestValue and then checks SignatureValue over the re-serialized SignedInfo. Both sides depend
 * on the same Object wrapper string and on zryTrans giving the open/close tag form used when
 * signing.
 */
package cn.org.bjca.jni.utils;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evtetro.BjcaApiEngine;

import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.XmlSignException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.jni.security.SecurityEngine;
import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.valuebean.BJCA_type;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

public class XMLSignUtil extends SuperUtil
{
	/**
	 * applicationName, set through SuperUtil, is passed on to each hash, RSA and Base64 helper
	 * created in the methods below.
	 */
	public XMLSignUtil(String appName)
	{
		super(appName);
	}
	
	/**
	 * 创建SignedInfo字符串
	 * @param digVal 原文摘要值
	 * @return SignedInfo字符串
	 */
	private String CreateSignStr(String digVal, long signMethod)
	{
		// 摘要算法为MD5时标明MD5，否则为SHA1
		String alg = signMethod == BJCA_type.BCA_ALGO_MD5 ? "http://www.w3.org/2001/04/xmldsig-more#md5" : "http://www.w3.org/2000/09/xmldsig#sha1";
		// The SignatureMethod URI is derived from the digest URI: for SHA1 "...xmldsig#sha1"
		// becomes "...xmldsig#rsa-sha1", for MD5 "...xmldsig-more#md5" becomes
		// "...xmldsig-more#rsa-md5". Empty elements are written as open/close pairs with no
		// spaces, the form zryTrans brings re-serialized XML to during verification.
		String outstr = "<SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\">" +
						"<CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\">" +
						"</CanonicalizationMethod>";
		outstr += "<SignatureMethod Algorithm=\"" + alg.replace("#", "#rsa-") + "\"></SignatureMethod>";
		// The Reference URI points at the id given to the Object element that is hashed and later
		// embedded.
		outstr += "<Reference URI=\"#TheFirstObjcet\">";
		outstr += "<Transforms><Transform Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments\"></Transform></Transforms>";
		outstr += "<DigestMethod Algorithm=\"" + alg + "\"></DigestMethod>" +
				  "<DigestValue>";
		// digVal is inserted as the hash helper returns it; verification compares it ignoring
		// letter case.
		outstr += digVal;
		outstr += "</DigestValue>";
		outstr += "</Reference></SignedInfo>";
		
		return outstr;
	}

	/**
	 * 转换JDOM数据成XML字符串。
	 * 
	 * @param icDoc jDom数据
	 * 
	 * @return XML字符串
	 */
	public static String jDomToXmlStr(Document icDoc) throws Exception
	{

		StringWriter lcOut = new StringWriter();

		try
		{
			// The default XMLOutputter writes the XML declaration before the document, so the
			// result includes a header.
			XMLOutputter loXods = new XMLOutputter();
			loXods.output(icDoc, lcOut);

			return lcOut.toString();
		}
		catch (Exception e)
		{

			// Any output failure is rethrown as a plain Exception with the cause's message
			// appended directly after the text.
			throw(new Exception("JDom convert to XML string fail"
					+ e.getMessage()));
		}

	}
	
	public static String jDomToXmlStr_noHead(Document icDoc) throws Exception
	{

		StringWriter lcOut = new StringWriter();

		try
		{
			XMLOutputter loXods = new XMLOutputter();
			loXods.output(icDoc, lcOut);
			
			String originalData = lcOut.toString();
			// Takes the first '>' as the end of the declaration XMLOutputter writes, then skips to
			// the next '<': "<?xml version='1.0'?>\n<a/>" gives ">\n<a/>" and then "<a/>".
			originalData = originalData.substring( originalData.indexOf(">") );
			originalData = originalData.substring( originalData.indexOf("<") );
			String noHeadData = originalData;

			return noHeadData;
		}
		catch (Exception e)
		{

			throw(new Exception("JDom convert to XML string fail"
					+ e.getMessage()));
		}

	}
	
	
	/**
	 * 对XML数据进行签名
	 * @param xmlsrc 需签名的XML数据
	 * @return XML签名
	 */
	public String BJX_SignedDataXML_Sign(BjcaApiEngine apiengine,SecurityEngine safeEng,
										 String xmlsrc,long signMethod,
										 int m_Iinitmodel,String m_password,
										 byte[] m_signPfx,String m_keyType,
										 String m_container) throws XmlSignException
	{
		// Fresh helpers are created per call, so nothing is shared between signing calls.
		cn.org.bjca.utils.HashUtil hashUtil = new cn.org.bjca.utils.HashUtil(applicationName);
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		
		try
		{
			// A leading "<?...?>" declaration is removed the same way as in jDomToXmlStr_noHead;
			// input without one is only trimmed up to its first '<'.
			String org_xml = xmlsrc.startsWith("<?") ? xmlsrc.substring(xmlsrc.indexOf(">")) : xmlsrc;
			org_xml = org_xml.substring(org_xml.indexOf("<"));
			String xmlStr = org_xml;
			//对待签名的字符串进行格式化处理
			if(org_xml.indexOf("http://www.w3.org/2000/09/xmldsig#") ==  -1){
				Document node_tmp = getDocumentFromString(org_xml.getBytes("UTF-8"));
				xmlStr = getXMLTextByElement_noFormat(node_tmp.getRootElement());
				debuglog("xml签名之前，对原文进行格式化处理，处理结果 == ");
				debuglog(xmlStr);
			}
			// The digest covers this wrapper, not just the content; verification rebuilds exactly
			// the same string, so its attributes and their order must stay identical on both
			// sides.
			String digxml = "<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">" + xmlStr + "</Object>";
			byte[] tmpbyte = digxml.getBytes("UTF-8");
			String digval = hashUtil.BJS_Hash(signMethod, tmpbyte);
			String sInfo = CreateSignStr(digval, signMethod);
			// The RSA signature is computed over the SignedInfo string encoded with the platform
			// default charset, while the digest above uses UTF-8 bytes.
			String sVal = rsaUtil.BJK_RsaSign(apiengine,sInfo.getBytes(), signMethod,m_Iinitmodel,m_password, 
										m_signPfx,m_keyType,m_container);
			if(sVal == null)
				throw new Exception("Rsa签名出错!");
						
			// The embedded Object below has no xmlns attribute and takes the XML-DSig default
			// namespace from this Signature element, which is why verification adds the xmlns back
			// before hashing.
			String out = "<?xml version=\"1.0\" encoding=\"GB18030\"?>\n" +
						 "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">";
			out += sInfo;
			out += "<SignatureValue>";
			out += sVal;
			out += "</SignatureValue>";
			
			String cert = safeEng.getSignCertString();
			if(cert == null)
				throw new Exception("签名证书不存在！");
			
			out += "<KeyInfo><X509Data><X509Certificate>" ;
			out += cert; 
			out += "</X509Certificate></X509Data></KeyInfo>";
			out += "<Object id=\"TheFirstObjcet\">";
			out += xmlStr;
			out += "</Object></Signature>";
			
			return out;
		}
		catch(Exception e)
		{
			// Every failure, including parse, hash, RSA and missing-certificate errors, is logged
			// and surfaced as XmlSignException without the cause attached.
			errorlog("xml签名出错！",e);
			debuglog("xml签名出错！",e);
			throw new XmlSignException("xml签名出错！");
		}
		
	}
	
	/**
	 * 对XML签名进行验证
	 * @param xmlSign XML签名
	 * @return 验证结果
	 */
	public boolean BJX_SignedDataXML_Verify(BjcaApiEngine apiengine,String xmlSign,long signMethod) 
				throws XmlVerifySignException {
		cn.org.bjca.utils.HashUtil hashUtil = new cn.org.bjca.utils.HashUtil(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		
		try
		{
			// The signature is parsed from its bytes in the platform default charset.
			Document doc = getDocumentFromString(xmlSign.getBytes());
			Element rootElement = doc.getRootElement();
			
			Element nodeElement = SelectNode(rootElement,"Object");
			// This raw-format inner text is kept only when the signature text lacks the XML-DSig
			// namespace URI; output of BJX_SignedDataXML_Sign always contains it, so the branch
			// below applies to it.
			String objStr = getNodeText_noFormatContent(nodeElement);
			//对验签之前的原文进行非格式化处理
			if(xmlSign.indexOf("http://www.w3.org/2000/09/xmldsig#") !=  -1) {
				int start = xmlSign.indexOf("<Object id=\"TheFirstObjcet\">");
				int end = xmlSign.lastIndexOf("</Object>");
				// 28 is the length of the opening tag <Object id="TheFirstObjcet"> (7 for
				// "<Object", 1 space, 4 for id=", 14 for the id, 2 for the closing quote and '>'),
				// so this is the exact text between that tag and the last "</Object>", untouched
				// by the parser.
				objStr = xmlSign.substring(start + 28, end);
				debuglog("xml验证签名之前，对原文进行非格式化处理，处理结果 == ");
				debuglog(objStr);
			}
			// Rebuilds the wrapper the signer hashed, re-adding the namespace the embedded copy
			// inherited from Signature.
			objStr = "<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">" + objStr + "</Object>";
			byte[] tmpbyte = objStr.getBytes("UTF-8");
			String digval = hashUtil.BJS_Hash(signMethod, tmpbyte);              
			Element node_tmp = SelectNode(rootElement,"SignedInfo/Reference/DigestValue");
			String srcDigVal = getNodeText(node_tmp) ;
			// A digest mismatch returns false at once, before any RSA check.
			if(digval.compareToIgnoreCase(srcDigVal) != 0)
				return false;
			
			node_tmp = SelectNode(rootElement,"SignedInfo");
			// SignedInfo is re-serialized in compact form and passed through zryTrans so its empty
			// elements come out as open/close pairs as in CreateSignStr; the RSA check runs over
			// this text.
			String signStr = getXMLTextByElement(node_tmp);
			node_tmp = SelectNode(rootElement,"KeyInfo/X509Data/X509Certificate");
			String certStr = getNodeText(node_tmp); 

			node_tmp = SelectNode(rootElement,"SignatureValue");
			String signCode = getNodeText(node_tmp);
			
			// The certificate text from KeyInfo is Base64-decoded into bytes for the RSA verifier.
			byte[] certbuf = base64Util.BJS_DecodeBase64(certStr);
			
			boolean flag = rsaUtil.BJK_RsaVerify(apiengine, signStr.getBytes(), signCode, certbuf, 
									signMethod);
									
			return flag;
		}
		catch(Exception e)
		{
			// Parse or helper errors become XmlVerifySignException; false is returned only for a
			// failed digest or RSA check.
			errorlog("xml验签名出错！",e);
			debuglog("xml验签名出错！",e);
			throw new XmlVerifySignException("xml验签名出错！");
		}
	}
	
	private Element SelectNode(Element parentNode,String xpath)
	{
		// Walks a slash-separated path from parentNode, taking at each step the first child
		// element whose name matches ignoring case; "SignedInfo/Reference/DigestValue" descends
		// three levels, and a step with no match returns null.
		String[] nodepath = xpath.split("/");
		Element tmpNode = parentNode;
		
		for( int i = 0; i < nodepath.length; i++)
		{
			@SuppressWarnings("rawtypes")
			List nlist = tmpNode.getChildren();
			int j;
			for( j = 0; j < nlist.size(); j++)
			{
				if(((Element)nlist.get(j)).getName().compareToIgnoreCase(nodepath[i]) == 0)
				{
					tmpNode = (Element)nlist.get(j);
					break;
				}
			}
			// j equals the list size only when the inner loop ended without a break, i.e. no child
			// matched.
			if(j == nlist.size())
				return null;
		}
		
		return tmpNode;
	}
	
	private String getNodeText(Element objnode)
	{
		String ret = "";
		
		try
		{
			// Compact format normalizes whitespace in text, so Base64 values lose indentation and
			// line layout.
			Format format = Format.getCompactFormat();
			XMLOutputter XMLOut = new XMLOutputter(format);
			ret = XMLOut.outputString(objnode);		
			
		}
		catch(Exception e)
		{
			errorlog("",e);
			debuglog("",e);
		}
		// Keeps the inner content by cutting after the first '>' and before the last '<':
		// "<DigestValue>abc</DigestValue>" gives "abc".
		int ind = ret.indexOf('>');
		
		ret = ret.substring(ind + 1);
		int end = ret.lastIndexOf('<');
		
		ret = ret.substring(0, end);
		String out = zryTrans(ret);
		return out;
	}
	
	private String getNodeText_noFormatContent(Element objnode)
	{
		String ret = "";
		
		try
		{
			// The default raw format keeps text whitespace as it is, unlike getNodeText, so the
			// inner content matches what was hashed.
			XMLOutputter XMLOut = new XMLOutputter();
			ret = XMLOut.outputString(objnode);		
			
		}
		catch(Exception e)
		{
			errorlog("",e);
			debuglog("",e);
		}
		int ind = ret.indexOf('>');
		
		ret = ret.substring(ind + 1);
		int end = ret.lastIndexOf('<');
		
		ret = ret.substring(0, end);
		String out = zryTrans(ret);
		return out;
	}
	
	private String getXMLTextByElement(Element objnode)
	{
		String ret = "";
		
		try
		{
			// Unlike getNodeText this keeps the element's own tags, giving the whole SignedInfo
			// block.
			Format format = Format.getCompactFormat();
			XMLOutputter XMLOut = new XMLOutputter(format);
			ret = XMLOut.outputString(objnode);					
		}
		catch(Exception e)
		{
			errorlog("",e);
			debuglog("",e);
		}
		
		String out = zryTrans(ret);
		return out;
	}
	
	private String getXMLTextByElement_noFormat(Element objnode)
	{
		String ret = "";
		
		try
		{
			XMLOutputter XMLOut = new XMLOutputter();
			// Raw format keeps whitespace; the signer uses this to normalize input before hashing.
			ret = XMLOut.outputString(objnode);					
		}
		catch(Exception e)
		{
			errorlog("",e);
			debuglog("",e);
		}
		
		String out = zryTrans(ret);
		return out;
	}
	
	private String getAttributeText(Element objnode,String attName)
	{
		String ret;
		
		// JDOM returns null when the attribute is absent.
		ret = objnode.getAttributeValue(attName);
		
		return ret;
	}
	
	/*
	 * 将自闭合标签展开为开闭标签，并去除 ">" 前的空格
	 */
	private String zryTrans(String srcstr)
	{
		String tmpstr = srcstr;
		String nodestr = "";
		int endlen = 0;
		
		while(true)
		{
			// Each pass searches for "/>" from where the last one was found; endlen below 1 (not
			// found, or at index 0) ends the loop.
			endlen = tmpstr.indexOf("/>",endlen);
			
			if(endlen < 1)
				break;
			
			// The tag name runs from the '<' before "/>" to the first space, or to "/>" when no
			// space comes first; <Transform Algorithm="x" /> yields "Transform" and becomes
			// <Transform Algorithm="x" ></Transform>.
			int startlen = tmpstr.lastIndexOf('<',endlen);
			
			int spacelen = tmpstr.indexOf(' ', startlen);
			if(spacelen < endlen && spacelen > 0)
				nodestr = tmpstr.substring(startlen + 1, spacelen);
			else
				nodestr = tmpstr.substring(startlen + 1, endlen);
				
			// replaceFirst hits the earliest remaining "/>", which is the one just located, since
			// earlier ones were already expanded.
			tmpstr = tmpstr.replaceFirst("/>", "></" + nodestr + ">");
		}
		
		// Each pass removes one space before every '>', so up to three are stripped: "a  >"
		// becomes "a >" then "a>"; this also cleans the " >" left by the expansion above.
		tmpstr = tmpstr.replaceAll(" >", ">");
		tmpstr = tmpstr.replaceAll(" >", ">");
		tmpstr = tmpstr.replaceAll(" >", ">");
		
		return tmpstr;
	}
	
	/**
	 * 获取XML签名信息
	 * @param xmlSign 待获取XML签名信息的签名
	 * @param type 1:签名之前的原文信息；2：原文摘要信息；3：XML签名值；4：XML签名证书；5：原文摘要算法信息；6：签名算法信息。
	 * @return 返回内容
	 */
	public String BJX_getXMLSignatureInfo(String xmlSign,int type) throws GetXMLSignInfoException,JDOMException{
		
		try
		{
			// type picks the field to return; values outside 1 to 6 give null.
			String ret = "";
			
			Document doc = getDocumentFromString(xmlSign.getBytes());
			Element rootElement = doc.getRootElement();
			
			Element node_obj = SelectNode(rootElement,"Object");
						
			switch (type) {
			case 1://签名之前的原文信息
				
				// Same raw extraction as verification, skipping the 28-character opening Object
				// tag.
				if( xmlSign.indexOf("http://www.w3.org/2000/09/xmldsig#") !=  -1) {
					int start = xmlSign.indexOf("<Object id=\"TheFirstObjcet\">");
					int end = xmlSign.lastIndexOf("</Object>");
					ret = xmlSign.substring(start + 28, end);
				} else {
					ret = getNodeText(node_obj);
					debuglog("xml签名值，获取原文信息  == ");
					debuglog(ret);
				}
				
				break;
			case 2: //原文摘要信息
				node_obj = SelectNode(rootElement,"SignedInfo/Reference/DigestValue");
				ret = getNodeText(node_obj) ;
				
				break;
			case 3://	XML签名值
				node_obj = SelectNode(rootElement,"SignatureValue");
				ret =  getNodeText(node_obj);
				
				break;
			case 4:	//XML签名证书
				node_obj = SelectNode(rootElement,"KeyInfo/X509Data/X509Certificate");
				ret = getNodeText(node_obj) ;
				
				break;
				
			case 5:	//原文摘要算法信息
				node_obj = SelectNode(rootElement,"SignedInfo/Reference/DigestMethod");
				// Returns the Algorithm URI as written by CreateSignStr, such as the xmldsig#sha1
				// digest URI.
				ret = getAttributeText(node_obj,"Algorithm");
				
				break;
				
			case 6:	//签名算法信息
				node_obj = SelectNode(rootElement,"SignedInfo/SignatureMethod");
				ret = getAttributeText(node_obj,"Algorithm");
				
				break;
					
			default:
				ret = null;
				break;
			}
			
			return ret;
		}
		catch (IOException e)
		{
			// Only IOException is mapped to GetXMLSignInfoException; JDOMException from parsing
			// propagates to the caller.
			errorlog("获取XML签名信息出错！",e);
			debuglog("获取XML签名信息出错！",e);
			throw new GetXMLSignInfoException("获取XML签名信息出错！");
		}

	}
	
	/* 
	 * 获取xml文档对象
	 */
	public Document getDocumentFromString(byte[] xml) throws JDOMException, IOException {  
	        
	    ByteArrayInputStream bips = new ByteArrayInputStream(xml);  
	    // The Xerces SAX parser is named by class, so it must be on the classpath; the three
	    // features turn off external general and parameter entities and external DTD loading
	    // before the parse.
	    SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");  
	    // 禁止解析外部实体和外部DTD
	    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    Document doc = builder.build(bips);
	          
	    return doc;  
	}
	
	/**
	 * 测试方法
	 */
	public static void main(String[] arg) {
		// Runs a sign, verify and field-dump round trip through SecurityEngineDeal with the
		// "purejava" engine, printing info types 1 to 6.
		try {
			
			SecurityEngineDeal sed = SecurityEngineDeal.getInstance("purejava");
			String signData2 = sed.signDataXML("<sss><a>\u65fb\u73fa\u73a5\u5f22\u52bc\u749f\u7424\u8d5f\u5586\u5803\u7fc0\u74a0\u7526\u8653\u794e\u97e1\u8283\u6fdb\u6607</a>");
			System.out.println(signData2);
			
			boolean isSuccess = sed.verifySignedDataXML(signData2);
			System.out.println(isSuccess);
			
			for(int i = 1; i < 7; i++){
				System.out.println(sed.getXMLSignatureInfo(signData2, i));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
