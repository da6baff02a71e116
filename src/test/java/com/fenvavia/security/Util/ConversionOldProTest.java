package com.fenvavia.security.Util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.org.bjca.SampleRoot;
import cn.org.bjca.exception.InitException;

import com.fenvavia.security.SecurityEngineDeal;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConversionOldProTest {

    @Test
    public void anOldPropertiesConfigurationBecomesAWorkingApplication() throws Exception {
        File root = SampleRoot.copyRoot();
        new File(root, "BJCA_ServerConfig.xml").delete();
        cn.org.bjca.security.SecurityEngineDeal.setRootPath(root.getPath());
        try {
            ConversionUtil.isConversion();
            fail();
        } catch (InitException noOldConfiguration) {
        }
        Files.write(new File(root, "BJCA_SvrConfig.properties").toPath(), ("container=SecXSoft\npassword=12345678\n"
                + "keyType=1\ncaType=SecXCA\nuniqIdOid=1.2.156.10260.4.1.1\n").getBytes());
        assertTrue(ConversionUtil.isConversion());

        new ConversionOldPro("").convOldPro_noNew();
        assertFalse(ConversionUtil.isConversion());

        SecurityEngineDeal old = SecurityEngineDeal.getInstance();
        assertTrue(old.SignedData_Verify("converted", old.SignedData_Sign("converted"), old.GetServerCertificate()));
    }
}
