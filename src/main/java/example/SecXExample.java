package example;

import cn.org.bjca.security.SecurityEngineDeal;

/**
 * 示例：服务器应用使用安全引擎（根目录取系统属性BJCAROOT，应用名默认purejava）
 */
public class SecXExample {

    public static void main(String[] args) throws Exception {
        String app = args.length > 0 ? args[0] : "purejava";
        SecurityEngineDeal engine = SecurityEngineDeal.getInstance(app);
        try {
            String cert = engine.getServerCertificate();
            System.out.println("application: " + engine.getApplicationName());
            System.out.println("server certificate subject: " + engine.getCertInfo(cert, 17));
            String signature = engine.signData("hello SecX");
            System.out.println("signature verifies: " + engine.verifySignedData(cert, "hello SecX", signature));
            String envelope = engine.encodeP7EnvelopedData(cert, "secret message");
            System.out.println("envelope opens to: " + engine.decodeP7EnvelopedData(envelope));
            String timeStamp = engine.createTimeStamp(engine.createTimeStampRequest("hello SecX"));
            System.out.println("time stamp at " + engine.getTimeStampInfo(timeStamp, 1) + " verifies: "
                    + engine.verifyTimeStamp("hello SecX", timeStamp));
        } finally {
            engine.release();
        }
    }
}
