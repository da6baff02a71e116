package cn.org.bjca.valuebean;

/**
 * 存储容器证书信息
 */
public class CertContainerObject {
	
	//SN号
	private String id;
	//证书唯一性标识
	private String uniqId;
  //证书UniqueIDOID值
  private String uniqIdOid;
  //证书名称
	private String subjectName;
	//证书部门
	private String deptName;
	//证书颁发机构
	private String issueName;
	//证书是否可用
	private boolean available;
	//证书业务类型
	private String tradeType;
	//证书介质类型
	private String devType;
	//证书机构类型	
	private String caType;
	//证书密码
	private String password;
	//密钥类型
	private String keyType;
	//签名密钥SN
	private String signKeySn;
	//加密密钥SN
	private String exchKeySn;
  

  /**
	* 是否有效
   * @return the available
   */
  public boolean isAvailable() {
    // Defaults to false until setAvailable is called. Every String property stays null until its
    // setter runs.
    return available;
  }
  /**
   * 部门名称
   * @return the deptName
   */
  public String getDeptName() {
    return deptName;
  }
	
  /**
	* 介质类型
   * @return the devType
   */
	public String getDevType() {
    return devType;
  }
	
	/**
	* Get交换密钥
   * @return the exchKeySn
   */
	public String getExchKeySn() {
    // The exchange and signing key SNs are set independently. Nothing here requires both, so
    // either may be null.
    return exchKeySn;
  }
	
	/**
	* 证书序列号
   * @return the id
   */
	public String getId() {
    return id;
  }
	
	/**
	* 颁发者名称
   * @return the issueName
   */
	public String getIssueName() {
    return issueName;
  }

	/**
	* 密钥类型
   * @return Returns the keyType.
   */
  public String getKeyType() {
    return keyType;
  }

  /**
	* Get签名密钥
   * @return the signKeySn
   */
	public String getSignKeySn() {
    return signKeySn;
  }
  
	/**
	* 颁发给证书
   * @return the subjectName
   */
	public String getSubjectName() {
    return subjectName;
  }
	
	/**
	* 业务类型
   * @return the tradeType
   */
	public String getTradeType() {
    return tradeType;
  }
	
	/**
	* 唯一性标识
   * @return the uniqId
   */
	public String getUniqId() {
    return uniqId;
  }
	
  /**
   * OID值
   * @return Returns the uniqIdOid.
   */
  public String getUniqIdOid() {
    // Nothing here ties this OID to uniqId. Each is stored on its own, so a caller changing one
    // must also set the other.
    return uniqIdOid;
  }
  
	/**
	* 是否有效
   * @param b the available to set
   */
	public void setAvailable(boolean b) {
    this.available = b;
  }
	
	/**
	* 部门名称
   * @param string the deptName to set
   */
	public void setDeptName(String string) {
    deptName = string;
  }
	
	/**
	* 介质类型
   * @param string the devType to set
   */
	public void setDevType(String string) {
    devType = string;
  }
	
	/**
	* 设置交换密钥
   * @param string the exchKeySn to set
   */
	public void setExchKeySn(String string) {
    exchKeySn = string;
  }
	
	/**
	* 证书序列号
   * @param string the id to set
   */
	public void setId(String string) {
    id = string;
  }
	
	/**
	* 颁发者名称
   * @param string the issueName to set
   */
	public void setIssueName(String string) {
    issueName = string;
  }
	
	/**
	* 密钥类型
   * @param keyType The keyType to set.
   */
  public void setKeyType(String keyType) {
    this.keyType = keyType;
  }
  
  /**
	* 设置签名密钥
   * @param string the signKeySn to set
   */
	public void setSignKeySn(String string) {
    signKeySn = string;
  }
	
	/**
	* 颁发给证书
   * @param string the subjectName to set
   */
	public void setSubjectName(String string) {
    subjectName = string;
  }
	
	/**
	* 业务类型
   * @param string the tradeType to set
   */
	public void setTradeType(String string) {
    tradeType = string;
  }
	
	/**
	* 唯一性标识
   * @param string the uniqId to set
   */
	public void setUniqId(String string) {
    uniqId = string;
  }
	
	/**
	* OID值
   * @param oid The uniqIdOid to set.
   */
  public void setUniqIdOid(String oid) {
    this.uniqIdOid = oid;
  }

  /**
   * @return caType
   */
  public String getCaType()
  {
    return caType;
  }

  /**
   * @return password
   */
  public String getPassword()
  {
    // Returns the stored reference exactly as given to setPassword. It is never cleared or altered
    // here.
    return password;
  }

  /**
   * @param string
   */
  public void setCaType(String string)
  {
    caType = string;
  }

  /**
   * @param string
   */
  public void setPassword(String string)
  {
    // Stored without any check; null and empty values are kept as given.
    password = string;
  }

}
