/*
 * Shared numeric codes, all long except the int field size. Digest algorithms take 1 to 3,
 * symmetric ciphers 100 to 108 and RSA 200, so an algorithm code's family shows from its range.
 */
package cn.org.bjca.valuebean;

public class BJCA_type {

	/* 符号位和标号位的大小 */
	public static final int INT_FIELD_SIZE = 4;
	
	/* 当前支持的算法*/
	public final static long BCA_ALGO_MD2		              = 1;		    /*MD2算法*/
	public final static long BCA_ALGO_MD5		              = 2;		    /*MD5算法*/
	public final static long BCA_ALGO_SHA1_160	          = 3;		    /*SHA-1算法*/
	public final static long BCA_ALGO_DES		              = 100;		/*DES算法*/
	public final static long BCA_ALGO_3DES_2KEY	          = 101;	  /*3des_2key算法*/
	public final static long BCA_ALGO_3DES_3KEY	          = 102;		/*3des_3key算法*/
	public final static long BCA_ALGO_SSF33		            = 103;		/*SSF33算法  */
	public final static long BCA_ALGO_RC2		              = 104;		/*RC2 算法*/
	public final static long BCA_ALGO_RC4		              = 105;		/*RC4算法*/
	public static final long BCA_ALG0_AES_256             = 106;      /* AES-256 算法*/
	public static final long BCA_ALG0_AES_192             = 107;      /* AES-192 算法*/
	public static final long BCA_ALG0_AES_128             = 108;      /* AES-128 算法*/
	public final static long BCA_ALGO_RSA	                = 200;		  /*RSA算法*/

	/**
	 * Key-usage codes 0 to 2 and block mode codes 1 to 4 reuse the digest numbers, so a value only
	 * has meaning where the receiving parameter expects that kind.
	 */
	public final static long BCA_KEYUSAGE_KEYEXCHANGE_P11   = 0;  	  /*密钥交换P11证书 */
	public final static long BCA_KEYUSAGE_KEYEXCHANGE       = 1;  	  /*密钥交换证书*/
	public final static long BCA_KEYUSAGE_SIGN	            = 2;  	  /*签名证书*/

	/*分组密码算法的工作模式*/
	public final static long BCA_MODE_ECB		= 1;  		/*ECB模式*/
	public final static long BCA_MODE_CBC		= 2;  		/*CBC模式*/
	public final static long BCA_MODE_CFB		= 3;  		/*CFB模式*/
	public final static long BCA_MODE_OFB		= 4;  		/*OFB模式*/
	
	/**
	 * Negative, unlike every other constant here, so it cannot be mistaken for an algorithm, usage
	 * or mode code.
	 */
	public final static long RV_CertRevokedErr          = -503; // 证书已经被撤销
}
