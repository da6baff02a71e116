/*
 * Builds and checks XML signatures in which the signed content sits inside the Signature element
 * itself. Signing reparses the input, wraps its serialized form in an Object element, hashes it
 * through HashUtil and puts the digest into a hand-built SignedInfo. It then RSA-signs that
 * SignedInfo text through RsaUtil and assembles the Signature with the certificate taken from
 * SecurityEngine. Verifying rebuilds the same Object text, rehashes and compares it, then checks
 * the signature over the reserialized SignedInfo with the embedded certificate. Every parse shares
 * the one builder made in the constructors, and the serialization helpers strip the declaration
 * and expand self-closing tags so rebuilt text matches what was signed.
 */
package cn.org.bjca.jni.utils;

import evtetro.BjcaApiEngine;

import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.XmlSignException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.jni.security.SecurityEngine;
import cn.org.bjca.utils.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLSignUtil_old extends SuperUtil{

    /**
     * Shared parser used by every parse in this class; it stays null if builder creation fails in
     * initDocumentBuilder, and since DocumentBuilder is not thread-safe one instance should not
     * parse from several threads at once.
     */
    DocumentBuilder db;

    /**
     * Both constructors end by creating the parser, so db is ready before any public method runs.
     */
    public  XMLSignUtil_old(String appName){
        super(appName);
        initDocumentBuilder();
    }

    public XMLSignUtil_old() {
        initDocumentBuilder();
    }

    private void initDocumentBuilder() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setIgnoringElementContentWhitespace(true);
            // external entities and DTDs are never loaded
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                this.debuglog("", e);
            }
            dbf.setExpandEntityReferences(false);
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            this.errorlog("",e);
            this.debuglog("",e);
        }
    }

    /**
     * The returned text is exactly what gets RSA-signed, so it is written with explicit end tags
     * and its own default namespace; that is the form getXMLText produces when verification
     * reserializes the parsed SignedInfo, and both forms must agree for the check to pass. The
     * Reference URI names the same id the Object wrapper carries.
     */
    private String CreateSignStr(String digVal) {
        String outstr = "";

        outstr = "<SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\">";
        outstr += "<CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\">";
        outstr += "</CanonicalizationMethod>";
        outstr += "<SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#rsa-sha1\">";
        outstr += "</SignatureMethod>";
        outstr += "<Reference URI=\"#TheFirstObjcet\">";
        outstr += "<Transforms><Transform Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments\"></Transform></Transforms>";
        outstr += "<DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"></DigestMethod>";
        outstr += "<DigestValue>";
        outstr += digVal;
        outstr += "</DigestValue>";
        outstr += "</Reference></SignedInfo>";

        return outstr;

    }

    /**
     * The key and algorithm parameters are passed straight to the hash and RSA helpers; any
     * failure, including a null signature or a missing certificate, is logged and rethrown as
     * XmlSignException.
     */
    public String BJX_SignedDataXML_Sign(BjcaApiEngine apiengine,SecurityEngine safeEng,String xmlsrc, long signMethod,int m_Iinitmodel,String m_password,byte[] m_signPfx,String m_keyType, String m_container) throws XmlSignException  {

        HashUtil hashUtil = new HashUtil(applicationName);
        RsaUtil rsaUtil = new RsaUtil(applicationName);

        try {
            // drop the XML declaration
            String org_xml=xmlsrc.startsWith("<?") ? xmlsrc.substring(xmlsrc.indexOf(">")) : xmlsrc;
            org_xml=org_xml.substring(org_xml.indexOf("<"));
            String digxml="";
            // With the declaration gone the UTF-8 bytes are read as UTF-8 whatever encoding the
            // input declared; the parse and reserialization give the root element in the form
            // verification can reproduce.
            Document node_tmp = getDocumentFromString(org_xml.getBytes("UTF-8"));

            String xmlStr = this.getXMLText(node_tmp);
            // This wrapper must be character-for-character the one the verify method rebuilds, or
            // the recomputed digest will differ.
            digxml =  "<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">";
            digxml += xmlStr;
            digxml += "</Object>";

            // Uses the platform default charset, as the verify method does when it hashes the
            // rebuilt wrapper.
            byte[] tmpbyte = digxml.getBytes();

            String digval = hashUtil.BJS_Hash(apiengine, signMethod,tmpbyte, tmpbyte.length);

            // The digest string returned by the hash helper is placed verbatim inside DigestValue.
            String sInfo = this.CreateSignStr(digval);
            String sVal = rsaUtil.BJK_RsaSign(apiengine, sInfo.getBytes(),signMethod,m_Iinitmodel,m_password,m_signPfx,m_keyType, m_container);

            if (sVal == null) {
                this.errorlog("Rsa签名出错!");
                this.debuglog("Rsa签名出错!");
                throw (new Exception("Rsa签名出错!"));
            }
            // The content goes into an Object with only the id attribute; it inherits the
            // signature namespace from the enclosing Signature, and verification adds the
            // namespace back explicitly before hashing.
            String out = "<?xml version=\"1.0\" encoding=\"GB2312\"?>\n";
            out += "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">";
            out += sInfo;
            out += "<SignatureValue>";
            out += sVal;
            out += "</SignatureValue>";
            // The certificate is fetched only after signing, so a missing certificate still fails
            // the whole call; its text is inserted as-is and later base64-decoded by the verify
            // method.
            String cert = safeEng.getSignCertString();
            if (cert == null) {
                this.errorlog("签名证书不存在！");
                this.debuglog("签名证书不存在！");
                throw (new Exception("签名证书不存在！"));
            }
            out += "<KeyInfo><X509Data><X509Certificate>";
            out += cert;
            out += "</X509Certificate></X509Data></KeyInfo>";
            out += "<Object id=\"TheFirstObjcet\">";
            out += xmlStr;
            out += "</Object></Signature>";

            return out;

        } catch (Exception e) {
            this.errorlog("xml签名出错！", e);
            this.debuglog("xml签名出错！", e);

            throw new XmlSignException("xml签名出错！");
        }
    }

    /**
     * Returns false on a digest mismatch or when the RSA check fails; parse errors and other
     * exceptions become XmlVerifySignException instead.
     */
    public boolean BJX_SignedDataXML_Verify(BjcaApiEngine apiengine,String XmlSign, long signMethod) throws XmlVerifySignException {

        HashUtil hashUtil = new HashUtil(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);
        RsaUtil rsaUtil = new RsaUtil(applicationName);


        try {
            // Encoded as GB2312 to match the declaration the sign method writes at the top of its
            // output.
            ByteArrayInputStream bips = new ByteArrayInputStream(XmlSign.getBytes("GB2312"));
            Document doc = db.parse(bips);

            Node node_tmp = this.SelectNode(doc, "Signature/Object");
            // getNodeText yields only the Object's inner content, which is rewrapped here to
            // recreate the exact string hashed while signing.
            String objStr = this.getNodeText(node_tmp);
            objStr = "<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">" + objStr + "</Object>";
            byte[] tmpbyte = objStr.getBytes();
            String digval = hashUtil.BJS_Hash(apiengine, signMethod,tmpbyte, tmpbyte.length);

            node_tmp = this.SelectNode(doc, "Signature/SignedInfo/Reference/DigestValue");
            String srcDigVal = this.getNodeText(node_tmp);

            // Digests are compared ignoring case, so hex in upper or lower case is accepted.
            if (digval.compareToIgnoreCase(srcDigVal) != 0) {
                this.errorlog("hash error.new hash is " + digval);
                this.debuglog("hash error.new hash is " + digval);
                this.errorlog("old hash is " + srcDigVal);
                this.debuglog("old hash is " + srcDigVal);

                return false;
            }

            node_tmp = this.SelectNode(doc, "Signature/SignedInfo");
            // The verification succeeds only if this reserialized SignedInfo equals, byte for
            // byte, the string produced by CreateSignStr and signed earlier.
            String signStr = this.getXMLText(node_tmp);

            node_tmp = this.SelectNode(doc, "Signature/KeyInfo/X509Data/X509Certificate");
            String certStr = this.getNodeText(node_tmp);

            node_tmp = this.SelectNode(doc, "Signature/SignatureValue");
            String signCode = this.getNodeText(node_tmp);

            // The certificate is carried as base64 text; RsaVerify receives the decoded bytes.
            byte[] certbuf = base64Util.BJS_DecodeBase64(certStr);

            boolean flag = rsaUtil.BJK_RsaVerify(apiengine, signStr.getBytes(),signCode, certbuf, signMethod);
            return flag;

        } catch (Exception e) {
            this.errorlog("xml验签名出错！", e);
            this.debuglog("xml验签名出错！", e);
            throw new XmlVerifySignException("xml验签名出错！");
        }
    }

    // follows a "/"-separated path of child names (case-insensitive); null if a step is missing
    private Node SelectNode(Node parentNode, String xpath) {
        String[] nodepath = xpath.split("/");
        Node tmpNode = parentNode;
        int j;
        for (int i = 0; i < nodepath.length; i++) {
            NodeList nlist = tmpNode.getChildNodes();
            for (j = 0; j < nlist.getLength(); j++) {
                if (nlist.item(j).getNodeName().compareToIgnoreCase(nodepath[i]) == 0) {
                    tmpNode = nlist.item(j);
                    break;
                }
            }
            // j equals the length only when the inner loop ended without a break, meaning no child
            // matched this step.
            if (j == nlist.getLength())
                return null;
        }
        return tmpNode;
    }

    // serializes the node and returns only its inner content
    private String getNodeText(Node objnode) {
        String ret;
        String out;

        ByteArrayOutputStream baops = new ByteArrayOutputStream(10240);
        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();

            t.setOutputProperty(OutputKeys.ENCODING, "GB2312");
            t.transform(new DOMSource(objnode), new StreamResult(baops));
        } catch (Exception e) {
            this.errorlog("", e);
            this.debuglog("", e);
        }
        ret = baops.toString(Charset.forName("GB2312"));
        int ind = ret.indexOf('>');
        ret = ret.substring(ind + 1);
        ind = ret.indexOf('>');
        int end = ret.lastIndexOf('<');
        ret = ret.substring(ind + 1, end);
        out = this.zryTrans(ret);
        return out;
    }

    // serializes the node without the XML declaration
    private String getXMLText(Node objnode) {

        String ret;
        String out;

        ByteArrayOutputStream baops = new ByteArrayOutputStream(10240);
        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();

            t.setOutputProperty(OutputKeys.ENCODING, "GB2312");
            t.transform(new DOMSource(objnode), new StreamResult(baops));

        } catch (Exception e) {
            this.errorlog("", e);
            this.debuglog("", e);
        }
        ret = baops.toString(Charset.forName("GB2312"));
        int ind = ret.indexOf('>');
        ret = ret.substring(ind);
        ret = ret.substring(ret.indexOf('<'));
        out = this.zryTrans(ret);
        return out;


    }

    /**
     * When the node holds Signature/SignedInfo, the whole Signature is returned and every
     * SignedInfo start tag gets the signature namespace unless one already declares it; any other
     * node yields only its inner content.
     */
    public String getObjText(Node objnode) {
        String ret=null;
        String out;
        Node tmpnode = this.SelectNode(objnode,"Signature/SignedInfo");
        if (tmpnode==null)
            return this.getNodeText(objnode);
        tmpnode = this.SelectNode(objnode,"Signature");
        ret=this.getXMLText(tmpnode);
        int rt=ret.indexOf("<SignedInfo xmlns");
        if (rt<0) {
            ret = ret.replaceAll("<SignedInfo", "<SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"");

        }
        out = this.zryTrans(ret);
        return out;
    }

    /**
     * Attribute names match ignoring case; if several match, the last one wins, and null means
     * none matched.
     */
    private String getAttributeText(Node objnode, String attName) {
        String ret = null;
        NamedNodeMap nnm = objnode.getAttributes();
        for (int i = 0; i < nnm.getLength(); i++) {
            if (nnm.item(i).getNodeName().compareToIgnoreCase(attName) == 0) {
                ret = nnm.item(i).getNodeValue();
            }
        }
        return ret;
    }

    // expands self-closing tags "<x .../>" into "<x ...></x>"
    private String zryTrans(String srcstr) {
        String tmpstr = srcstr;
        int endlen = 0;
        String nodestr = "";
        while (true) {
            endlen = tmpstr.indexOf("/>", endlen);
            // indexOf gives -1 once no "/>" remains; a "/>" at index 0 also ends the loop, since
            // it cannot close a tag.
            if (endlen < 1)
                break;
            int startlen = tmpstr.lastIndexOf('<', endlen);
            int spacelen = tmpstr.indexOf(' ', startlen);
            if (spacelen < endlen && spacelen > 0)
                nodestr = tmpstr.substring(startlen + 1, spacelen);
            else
                nodestr = tmpstr.substring(startlen + 1, endlen);
            tmpstr = tmpstr.replaceFirst("/>", "></" + nodestr + ">");
        }
        return tmpstr;
    }

    /**
     * Type 1 returns the signed content, 2 the digest, 3 the signature value, 4 the certificate
     * text, 5 and 6 the Algorithm attributes of DigestMethod and SignatureMethod; other values
     * return null. Only parse and I/O errors become GetXMLSignInfoException.
     */
    public String BJX_getXMLSignatureInfo(String XmlSign,int type) throws GetXMLSignInfoException {
        try {
            Node node_obj;
            String ret = "";
            ByteArrayInputStream bips = new ByteArrayInputStream(XmlSign.getBytes("GB2312"));
            Document doc = db.parse(bips);
            switch (type) {
                case 1:
                    node_obj = SelectNode(doc, "Signature/Object");
                    ret = getNodeText(node_obj);
                    break;
                case 2:
                    node_obj = SelectNode(doc, "Signature/SignedInfo/Reference/DigestValue");
                    ret = getNodeText(node_obj);
                    break;
                case 3:
                    node_obj = SelectNode(doc, "Signature/SignatureValue");
                    ret = getNodeText(node_obj);
                    break;
                case 4:
                    node_obj = SelectNode(doc, "Signature/KeyInfo/X509Data/X509Certificate");
                    ret = getNodeText(node_obj);
                    break;
                case 5:
                    node_obj = SelectNode(doc, "Signature/SignedInfo/Reference/DigestMethod");
                    ret = getAttributeText(node_obj, "Algorithm");
                    break;
                case 6:
                    node_obj = SelectNode(doc, "Signature/SignedInfo/SignatureMethod");
                    ret = getAttributeText(node_obj, "Algorithm");
                    break;
                default:
                    ret = null;
            }
            return ret;
        } catch (SAXException e) {
            this.errorlog("获取XML签名信息出错！", e);
            this.debuglog("获取XML签名信息出错！", e);
            throw new GetXMLSignInfoException("获取XML签名信息出错！");
        } catch (IOException e) {
            this.errorlog("获取XML签名信息出错！", e);
            this.debuglog("获取XML签名信息出错！", e);
            throw new GetXMLSignInfoException("获取XML签名信息出错！");
        }
    }

    /**
     * Parses with the shared builder and lets parse errors reach the caller; the encoding is taken
     * from the bytes and any declaration they contain.
     */
    public Document getDocumentFromString(byte[] xml) throws SAXException, IOException{

        ByteArrayInputStream bips = new ByteArrayInputStream(xml);
        Document doc = db.parse(bips);
        return doc;
    }
}
