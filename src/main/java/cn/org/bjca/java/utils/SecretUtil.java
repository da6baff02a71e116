package cn.org.bjca.java.utils;

import cn.org.bjca.exception.SecretRecoveryException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.framework.SuperUtil;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * 沙米尔门限秘密分割：秘密分为N份，任意K份可恢复。
 * 每个字节在GF(256)上取K-1次随机多项式，第i份为其在x=i处的值；
 * 每份编码为Base64（序号、门限K、各字节的值），各份以逗号分隔。
 */
public class SecretUtil extends SuperUtil {

    public SecretUtil(String applicationName) {
        super(applicationName);
    }

    /**
     * 秘密分割
     * @param secret String 秘密
     * @param N int 分割份数（1-255）
     * @param K int 恢复所需份数（1-N）
     * @param algID int 未使用
     * @return String 逗号分隔的各份
     */
    public String BJ_SecertSegment(String secret, int N, int K, int algID) throws SecretSegmentException {
        if (secret == null || K < 1 || K > N || N > 255) {
            errorlog("Wrong parameters of secret segment, N == " + N + ", K == " + K);
            throw new SecretSegmentException("Wrong parameters of secret segment!");
        }
        byte[] data = secret.getBytes();
        byte[][] shares = new byte[N][data.length + 2];
        SecureRandom random = new SecureRandom();
        byte[] coef = new byte[K];
        for (int j = 0; j < data.length; j++) {
            random.nextBytes(coef);
            coef[0] = data[j];
            for (int i = 0; i < N; i++) {
                int x = i + 1, y = 0;
                for (int c = K - 1; c >= 0; c--) {
                    y = mul(y, x) ^ (coef[c] & 0xff);
                }
                shares[i][j + 2] = (byte) y;
            }
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < N; i++) {
            shares[i][0] = (byte) (i + 1);
            shares[i][1] = (byte) K;
            out.append(i == 0 ? "" : ",").append(Base64.getEncoder().encodeToString(shares[i]));
        }
        return out.toString();
    }

    /**
     * 秘密恢复
     * @param segments String 逗号分隔的至少K份
     * @return String 秘密
     */
    public String BJ_SecertRecovery(String segments) throws SecretRecoveryException {
        try {
            Hashtable byIndex = new Hashtable();
            StringTokenizer st = new StringTokenizer(segments, ",");
            while (st.hasMoreTokens()) {
                byte[] share = Base64.getDecoder().decode(st.nextToken().trim());
                byIndex.put(Integer.valueOf(share[0] & 0xff), share);
            }
            byte[][] shares = (byte[][]) byIndex.values().toArray(new byte[0][]);
            int k = shares[0][1] & 0xff;
            if (shares.length < k) {
                throw new IllegalArgumentException(shares.length + " segments, " + k + " needed");
            }
            byte[] secret = new byte[shares[0].length - 2];
            for (int j = 0; j < secret.length; j++) {
                int value = 0;
                for (int i = 0; i < k; i++) {
                    int xi = shares[i][0] & 0xff, basis = 1;
                    for (int m = 0; m < k; m++) {
                        int xm = shares[m][0] & 0xff;
                        if (m != i) {
                            basis = mul(basis, div(xm, xm ^ xi));
                        }
                    }
                    value ^= mul(shares[i][j + 2] & 0xff, basis);
                }
                secret[j] = (byte) value;
            }
            return new String(secret);
        } catch (Exception e) {
            errorlog("Exception in secret recovery!", e);
            debuglog("Exception in secret recovery!");
            throw new SecretRecoveryException("Exception in secret recovery!");
        }
    }

    /** GF(256)乘法，模多项式x^8+x^4+x^3+x+1 */
    private static int mul(int a, int b) {
        int p = 0;
        while (b != 0) {
            if ((b & 1) != 0) {
                p ^= a;
            }
            a = (a & 0x80) != 0 ? ((a << 1) ^ 0x11b) : (a << 1);
            b >>= 1;
        }
        return p;
    }

    /** GF(256)除法：a乘以b的逆（b^254） */
    private static int div(int a, int b) {
        int inv = 1;
        for (int i = 0; i < 254; i++) {
            inv = mul(inv, b);
        }
        return mul(a, inv);
    }
}
