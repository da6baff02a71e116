package cn.org.bjca.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.org.bjca.SampleRoot;
import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.java.utils.Pkcs7Util;
import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.security.SuperEngine;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** The configuration, trust file and CRL threads, on a copy of the sample root. */
public class ThreadsTest {

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theThreadsReloadAChangedConfigurationTrustFileAndCrl() throws Exception {
        File root = SampleRoot.copyRoot();
        SecurityEngineDeal.setRootPath(root.getPath());
        SecurityEngineDeal engine = SecurityEngineDeal.getInstance("purejava");
        await(() -> SuperEngine.listCrl.containsKey("SecXCA"));

        File config = new File(root, "BJCA_ServerConfig.xml");
        String xml = new String(Files.readAllBytes(config.toPath()), "UTF-8");
        int start = xml.indexOf("    <webapp>\n      <name>purejava</name>");
        String webapp = xml.substring(start, xml.indexOf("    </webapp>\n", start) + 14);
        int locked = xml.indexOf("    <webapp>\n      <name>SecXV3COMLocked</name>");
        xml = xml.substring(0, locked) + xml.substring(xml.indexOf("    </webapp>\n", locked) + 14);
        Files.write(config.toPath(), xml.replace(webapp, webapp + webapp.replace("purejava", "reloaded")).getBytes("UTF-8"));
        await(() -> XmlConfig.getWebappsDeviceType("reloaded") != null);
        assertNull(XmlConfig.getWebappsDeviceType("SecXV3COMLocked"));

        String untrusted = Base64.getEncoder().encodeToString(SampleRoot.testCert("UntrustedUser"));
        assertEquals(-1, engine.validateCert(untrusted));
        String chains = Base64.getEncoder().encodeToString(SampleRoot.p7b(SampleRoot.read("Users/SecXCA.der"))) + "###"
                + Base64.getEncoder().encodeToString(SampleRoot.p7b(SampleRoot.testCert("UntrustedUser")));
        Files.write(new File(root, "Trust/p7b/purejava").toPath(),
                new Pkcs7Util("test").BJE_Pkcs7EncodeEnvelope(chains, SampleRoot.serverCert(), 0).getBytes());
        await(() -> {
            try {
                return engine.validateCert(untrusted) == 1;
            } catch (Exception e) {
                return false;
            }
        });

        SuperEngine.listCrl.remove("SecXCA");
        new File(root, "Trust/crl/SecXCA.crl").setLastModified(System.currentTimeMillis() + 5000);
        await(() -> SuperEngine.listCrl.containsKey("SecXCA"));
    }
}
