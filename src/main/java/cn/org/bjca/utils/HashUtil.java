package cn.org.bjca.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.java.utils.FileUtil;
import cn.org.bjca.valuebean.BJCA_type;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * 摘要工具类，算法号：1 MD2，2 MD5，3 SHA1，0（默认）SHA1
 */
public class HashUtil extends SuperUtil {

    public HashUtil(String appName) {
        super(appName);
    }

    /**
     * 由算法号取摘要算法名
     * @param alg long 算法号
     * @throws NoSuchAlgorithmException 未知的算法号
     * @return String JCE摘要算法名
     */
    public static String getHashName(long alg) throws NoSuchAlgorithmException {
        if (alg == 0 || alg == BJCA_type.BCA_ALGO_SHA1_160) {
            return "SHA1";
        } else if (alg == BJCA_type.BCA_ALGO_MD2) {
            return "MD2";
        } else if (alg == BJCA_type.BCA_ALGO_MD5) {
            return "MD5";
        }
        throw new NoSuchAlgorithmException("Unknown hash algorithm " + alg);
    }

    /**
     * 数据摘要
     * @return String Base64编码的摘要值
     */
    public String BJS_Hash(long alg, byte[] data) throws HashException, Base64Exception {
        return new Base64Util(applicationName).BJS_EncodeBase64(BJS_HashBytes(alg, data));
    }

    /**
     * 数据摘要
     * @return byte[] 摘要值
     */
    public byte[] BJS_HashBytes(long alg, byte[] data) throws HashException {
        try {
            return MessageDigest.getInstance(getHashName(alg)).digest(data);
        } catch (Exception e) {
            errorlog("Exception in hash data!", e);
            debuglog("Exception in hash data!");
            throw new HashException("Exception in hash data!");
        }
    }

    /**
     * 文件摘要
     * @return byte[] 文件内容的摘要值
     */
    public byte[] BJS_HashFile(long alg, String path) throws HashException {
        byte[] data = new FileUtil(applicationName).readFile(path);
        if (data == null) {
            errorlog("Exception in hash file, can not read " + path);
            throw new HashException("Exception in hash file!");
        }
        return BJS_HashBytes(alg, data);
    }

    /**
     * 对文件列表和字符串列表依次做摘要
     * @return byte[] 摘要值
     */
    public byte[] hashAll(ArrayList fileList, ArrayList stringList, long alg) throws NoSuchAlgorithmException {
        FileUtil fileUtil = new FileUtil(applicationName);
        MessageDigest md = MessageDigest.getInstance(getHashName(alg));
        for (int i = 0; i < fileList.size(); i++) {
            md.update(fileUtil.readFile((String) fileList.get(i)));
        }
        for (int i = 0; i < stringList.size(); i++) {
            md.update(((String) stringList.get(i)).getBytes());
        }
        return md.digest();
    }
}
