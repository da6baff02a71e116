/*
 * Encodes byte arrays as Base64 text with no line separators, and decodes Base64 text back to
 * bytes. Logging goes through the errorlog and debuglog methods inherited from SuperUtil. The
 * constructor passes the application name to SuperUtil.
 */
package cn.org.bjca.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.framework.SuperUtil;

import java.util.Base64;

public class Base64Util
    extends SuperUtil {
    /**
     * base64转换工具类，继承SuperUtil
     * @param appName String
     */
    public Base64Util(String appName) {
        super(appName);
    }

    /**
     * base64编码
     * @param data byte[]
     * @throws Base64Exception
     * @return String
     */
    public String BJS_EncodeBase64(byte[] data) throws Base64Exception {
        String sData = null;

        // The basic java.util encoder never inserts line breaks, so the loop below normally finds
        // no separator and the encoded string is returned unchanged.
        String strTmpData = Base64.getEncoder().encodeToString(data);
        String lineSep = System.getProperty("line.separator");
        int linelen = lineSep.length();
        int endIndex = strTmpData.indexOf(lineSep);
        boolean flag = true;
        // Each pass keeps the text before the next separator and drops the separator itself. flag
        // stays true until the first match, so sData starts from null. For example, "QUJD\nREVG"
        // with "\n" becomes "QUJDREVG".
        while (endIndex != -1) {
            if (flag) {
                sData = strTmpData.substring(0, endIndex);
            }
            else {
                sData = sData +
                    strTmpData.substring(0, endIndex);
            }
            strTmpData = strTmpData.substring(endIndex + linelen);
            flag = false;
            endIndex = strTmpData.indexOf(lineSep);
        }
        if (flag) {
            sData = strTmpData;
        }
        else {
            sData = sData + strTmpData;
        }
        return sData;
    }

    /**
     * base64编码
     * @param data byte[]
     * @param len int
     * @throws Base64Exception
     * @return String
     */
    public String BJS_EncodeBase64(byte[] data, int len) throws Base64Exception {
        // Only the first len bytes are encoded: a 5-byte array with len 3 encodes three bytes. A
        // len above data.length throws ArrayIndexOutOfBoundsException, and a negative len throws
        // NegativeArraySizeException.
        byte[] newData = new byte[len];
        for (int i = 0; i < len; i++) {
            newData[i] = data[i];
        }
        String sData = null;
        String strTmpData = Base64.getEncoder().encodeToString(newData);
        String lineSep = System.getProperty("line.separator");
        int linelen = lineSep.length();
        int endIndex = strTmpData.indexOf(lineSep);
        boolean flag = true;
        while (endIndex != -1) {
            if (flag) {
                sData = strTmpData.substring(0, endIndex);
            }
            else {
                sData = sData +
                    strTmpData.substring(0, endIndex);
            }
            strTmpData = strTmpData.substring(endIndex + linelen);
            flag = false;
            endIndex = strTmpData.indexOf(lineSep);
        }
        if (flag) {
            sData = strTmpData;
        }
        else {
            sData = sData + strTmpData;
        }

        return sData;

    }

    /**
     * base64解码
     * @param data String
     * @throws Base64Exception
     * @return byte[]
     */
    public byte[] BJS_DecodeBase64(String data) throws Base64Exception {
        byte[] bData = null;
        try {
            // The MIME decoder skips characters outside the Base64 alphabet, such as line breaks,
            // so wrapped text decodes too. Any failure is logged and null is returned, so callers
            // must check the result for null.
            bData = Base64.getMimeDecoder().decode(data);
        }
        catch (Exception e) {
            bData = null;
            errorlog("Exception in base64 decode", e);
            debuglog("Exception in base64 decode");
        }
        return bData;
    }

}
