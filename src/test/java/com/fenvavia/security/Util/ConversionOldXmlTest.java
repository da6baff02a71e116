package com.fenvavia.security.Util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.org.bjca.SampleRoot;

import com.fenvavia.security.SecurityEngineDeal;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConversionOldXmlTest {

    private static final String OLD_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SecX><Cert><CerSecXSoft>"
            + "<avail>1</avail><uniqID>SF1</uniqID><uniqIdOid>1.2.156.10260.4.1.1</uniqIdOid>"
            + "<subjectname>SecX Test Server</subjectname><dept>Server</dept><issueName>SecX Test CA</issueName>"
            + "<tradeType>1</tradeType><devType>BJSOFT</devType><caType>SecXCA</caType><password>12345678</password>"
            + "<keyType>1</keyType><keyNode><signature><serialNum/></signature><exchange><serialNum/></exchange></keyNode>"
            + "</CerSecXSoft></Cert><Trust><SecXCA><CAName>SecX Test CA</CAName><uniqIdOid>1.2.156.10260.4.1.1</uniqIdOid>"
            + "</SecXCA><VerifyType>1</VerifyType><VerifyTime>24</VerifyTime></Trust></SecX>";

    @Test
    public void anOldXmlConfigurationBecomesAWorkingApplication() throws Exception {
        File root = SampleRoot.copyRoot();
        new File(root, "BJCA_ServerConfig.xml").delete();
        cn.org.bjca.security.SecurityEngineDeal.setRootPath(root.getPath());
        Files.write(new File(root, "BJCA_SvrConfig.xml").toPath(), OLD_XML.getBytes("UTF-8"));
        assertTrue(ConversionUtil.isConversion());

        new ConversionOldXml("").convOldXml_noNew();
        assertFalse(ConversionUtil.isConversion());

        SecurityEngineDeal old = SecurityEngineDeal.getInstance();
        assertTrue(old.SignedData_Verify("converted", old.SignedData_Sign("converted"), old.GetServerCertificate()));
    }
}
