/*
 * Turns JCA RSA private and public keys into BouncyCastle parameter objects. Each getter asks an
 * RSA KeyFactory for the matching key spec class, loaded once and kept in a static field. It then
 * copies every numeric component into the lightweight parameter constructor. On failure it prints
 * the stack trace, logs the exception and returns null.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.framework.SuperUtil;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * converts JCA RSA keys into RSA key parameter objects
 */
public class KeyUtil extends SuperUtil {
	

	/**
	 * Constructor
	 *
	 * @param applicationName
	 */
	public KeyUtil(String applicationName) {
		super(applicationName);
	}

	/**
	 * These fields are filled on first use and shared by all instances; each getter loads the
	 * class only while its field is still null.
	 */
	static Class rsaPrivateCrtKeySpecClass;
	static Class rsaPublicKeySpecClass;
	/**
	 * Private key to change
	 *
	 * @param privateKey
	 * @return
	 */
	public RSAPrivateCrtKeyParameters getPrivateKey(PrivateKey privateKey) {
		try {
			KeyFactory keyFac = KeyFactory.getInstance("RSA");
			Class c = rsaPrivateCrtKeySpecClass;
	        if (c == null) {
	            try {
	                c = Class.forName("java.security.spec.RSAPrivateCrtKeySpec");
	            } catch (ClassNotFoundException e) {
	                // NoClassDefFoundError is an Error, so the catch (Exception) around it does
	                // not trap it and it reaches the caller.
	                throw new NoClassDefFoundError(e.getMessage());
	            }

	            rsaPrivateCrtKeySpecClass = c;
	        }
			RSAPrivateCrtKeySpec priSpec = (RSAPrivateCrtKeySpec) keyFac.getKeySpec(privateKey, c);

			// BigInteger(1, bytes) reads the two's-complement bytes as an unsigned magnitude, so
			// for the positive components of a valid key the value is unchanged; for example,
			// bytes {0x00, 0xFF} give 255.
			BigInteger modulus = new BigInteger(1, priSpec.getModulus().toByteArray());
			BigInteger publicExponent = new BigInteger(1, priSpec.getPublicExponent().toByteArray());
			BigInteger privateExponent = new BigInteger(1, priSpec.getPrivateExponent().toByteArray());
			BigInteger prime1 = new BigInteger(1, priSpec.getPrimeP().toByteArray());
			BigInteger prime2 = new BigInteger(1, priSpec.getPrimeQ().toByteArray());
			BigInteger exponent1 = new BigInteger(1, priSpec.getPrimeExponentP().toByteArray());
			BigInteger exponent2 = new BigInteger(1, priSpec.getPrimeExponentQ().toByteArray());
			BigInteger coefficient = new BigInteger(1, priSpec.getCrtCoefficient().toByteArray());
			RSAPrivateCrtKeyParameters priK = new RSAPrivateCrtKeyParameters(
					modulus, publicExponent, privateExponent, prime1,
					prime2, exponent1, exponent2, coefficient);
			return priK;
		} catch (Exception e) {
			e.printStackTrace();
			this.errorlog("Exception in privatekey type conversion!",e);
			this.debuglog("Exception in privatekey type conversion!", e);
			return null;
		}
	}

	/**
	 * Public key to change
	 *
	 * @param publicKey
	 * @return
	 */
	public RSAKeyParameters getPublicKey(PublicKey publicKey) {
		try {
			KeyFactory keyFac = KeyFactory.getInstance("RSA");
			Class c = rsaPublicKeySpecClass;
	        if (c == null) {
	            try {
	                c = Class.forName("java.security.spec.RSAPublicKeySpec");
	            } catch (ClassNotFoundException e) {
	                throw new NoClassDefFoundError(e.getMessage());
	            }

	            rsaPublicKeySpecClass = c;
	        }
			RSAPublicKeySpec keySpec = (RSAPublicKeySpec)keyFac.getKeySpec(publicKey, c);

			// The signed constructor rebuilds the same value that toByteArray encoded.
			BigInteger modulus = new BigInteger(keySpec.getModulus().toByteArray());
			BigInteger exponent = new BigInteger(keySpec.getPublicExponent().toByteArray());
			// The false flag marks these parameters as a public key.
			RSAKeyParameters pubKeyPara = new RSAKeyParameters(false, modulus, exponent);
			return pubKeyPara;
		} catch (Exception e) {
			e.printStackTrace();
			this.errorlog("Exception in publickey type conversion!",e);
			this.debuglog("Exception in publickey type conversion!", e);
			return null;
		}

	}



}
