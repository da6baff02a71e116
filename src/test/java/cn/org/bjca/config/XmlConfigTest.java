package cn.org.bjca.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XmlConfigTest {

    @Test
    public void loadsTheSampleRootAndGivesEachAppItsDeviceType() throws Exception {
        XmlConfig.loadConfig();
        assertEquals("2.5.11", XmlConfig.version);
        assertEquals("4", XmlConfig.getWebappsDeviceType("purejava"));
        assertEquals("5", XmlConfig.getWebappsDeviceType("SecXV3P11"));
        assertEquals("3", XmlConfig.getWebappsDeviceType("SecXV3Default"));
        assertEquals("2", XmlConfig.getWebappsDeviceType("SecXV3COM"));
        assertEquals("3", XmlConfig.getWebappsDeviceType("BJCASecXV2Default"));
        assertEquals("4", XmlConfig.getWebappsDeviceType("BJCASecXV2Java"));
        assertNull(XmlConfig.getWebappsDeviceType("noSuchApp"));
        assertEquals("SecXCA", ValueProvider.getAllTrustName("purejava").get(0));
    }
}
