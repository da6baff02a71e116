package cn.org.bjca.valuebean;

/**
 * 存储用户信任证书信息
 */
public class TrustObject {

	//信任证书索引
	private String id;
	//信任证书主题
	private String name;
	//证书UniqueIDOID值
	private String uniqIdOid;
	//CRL下载地址
	private String url;
	//CRL本地路径
	private String localPath;

	public TrustObject(String id, String name, String uniqIdOid) {
		this(id, name, uniqIdOid, null, null);
	}

	public TrustObject(String id, String name, String uniqIdOid, String url, String localPath) {
		this.id = id;
		this.name = name;
		this.uniqIdOid = uniqIdOid;
		this.url = url;
		this.localPath = localPath;
	}

	/**
	 * @return 信任证书索引
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return 信任证书主题
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return 证书UniqueIDOID值
	 */
	public String getUniqIdOid() {
		return uniqIdOid;
	}
}
