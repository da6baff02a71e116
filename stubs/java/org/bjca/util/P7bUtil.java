/* Stand-in for the vendor's P7bUtil, written from its caller: the certificates of a certs-only PKCS#7. */
package org.bjca.util;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class P7bUtil {

    /** The certificates of a DER certs-only PKCS#7, the CA that issues no other certificate of the chain first. */
    public static Certificate[] getCertChain(byte[] p7b) throws CertificateException {
        ArrayList certs = new ArrayList(CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(p7b)));
        for (int i = 0; i < certs.size(); i++) {
            X509Certificate ca = (X509Certificate) certs.get(i);
            boolean issuesOther = false;
            for (int j = 0; j < certs.size(); j++) {
                X509Certificate other = (X509Certificate) certs.get(j);
                issuesOther |= j != i && ca.getSubjectX500Principal().equals(other.getIssuerX500Principal());
            }
            if (!issuesOther) {
                certs.add(0, certs.remove(i));
                break;
            }
        }
        return (Certificate[]) certs.toArray(new Certificate[certs.size()]);
    }
}
