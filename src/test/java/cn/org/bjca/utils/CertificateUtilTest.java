package cn.org.bjca.utils;

import static org.junit.Assert.assertEquals;

import cn.org.bjca.SampleRoot;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class CertificateUtilTest {

    private static Properties prohibits(String serial, String uniqId) {
        Properties prohibits = new Properties();
        prohibits.put("serialnum", new ArrayList(Arrays.asList(serial)));
        prohibits.put("uniqid", new ArrayList(Arrays.asList(uniqId)));
        return prohibits;
    }

    @Test
    public void aCertificateOnTheProhibitListIsRefusedBySerialOrUniqueId() throws Exception {
        CertificateUtil util = new CertificateUtil("test");
        byte[] user = SampleRoot.read("Users/ValidUser.der");
        ArrayList cas = new ArrayList(Arrays.asList(CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(SampleRoot.read("Users/SecXCA.der")))));
        String oid = "1.2.156.10260.4.1.1";
        assertEquals(1, util.BJC_VerifyUsrCertificate(user, cas, "", "2", null, prohibits("", ""), oid));
        assertEquals(-3, util.BJC_VerifyUsrCertificate(user, cas, "", "2", null, prohibits("1002", ""), oid));
        assertEquals(-3, util.BJC_VerifyUsrCertificate(user, cas, "", "2", null,
                prohibits("", "SF110000000000000002"), oid));
        assertEquals(0, util.BJC_VerifyUsrCertificate("damaged".getBytes(), cas, "", "2", null, null, oid));
    }
}
