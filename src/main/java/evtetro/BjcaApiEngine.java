package evtetro;

public class BjcaApiEngine
{

	public BjcaApiEngine()
	{
	}

	public native int BCA_Initialize(int type, String libName, int flag, String param);

	public native int BCA_Finalize();

	public native int BCA_GetVersion(long version[]);

	public native int BCA_GenRandom(long randomLen, byte random[]);

	public native int BCA_Hash(long hashAlgorithmType, byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_CreateHashObj(long hashObj[], long hashAlgorithmType);

	public native int BCA_DestroyHashObj(long hashObj);

	public native int BCA_HashUpdate(long hashObj, byte inData[], long inDataLen);

	public native int BCA_HashFinal(long hashObj, byte outData[], long outDataLen[]);

	public native int BCA_GenRsaKeyPair(byte containerName[], long containerNameLen, long keyUsage, long modulusLen, long exportFlag, byte pin[], long pinLen);

	public native int BCA_GetPubLicKey(byte containerName[], long containerNameLen, long keyUsage, byte pubKey[], long pubKeyLen[]);

	public native int BCA_Pkcs1RsaPublicKeyEnc(byte pubKey[], long pubKeyLen, byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Pkcs1RsaPrivateKeyDec(byte containerName[], long containerNameLen, long keyUsage, byte pin[], long pinLen, byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Pkcs1RsaPrivateKeyDecByPkcs12(byte pkcs12[], long pkcs12Len, byte password[], long passwordLen, byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_RsaSign(byte containerName[], long containerNameLen, long keyUsage, byte pin[], long pinLen, long hashAlgorithmType, byte inData[], long inDataLen, byte signData[], long signDataLen[]);

	public native int BCA_RsaSignByPkcs12(byte pkcs12[], long pkcs12Len, byte password[], long passwordLen, long hashAlgorithmType, byte inData[], long inDataLen, byte signData[], long signDataLen[]);

	public native int BCA_RsaVerifySign(long hashAlgorithmType, byte inData[], long inDataLen, byte pubKey[], long pubKeyLen, byte signData[], long signDataLen);

	public native int BCA_CreateSymmKeyObj(long symmKeyObj[], long algorithmType, long paddingType, long keyLen, byte key[], long ivLen, byte iv[]);

	public native int BCA_DestroySymmKeyObj(long symmKeyObj);

	public native int BCA_SymmEncryptUpdate(long symmKeyObj, byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_SymmEncryptFinal(long symmKeyObj, byte outData[], long outDataLen[]);

	public native int BCA_SymmDecryptUpdate(long symmKeyObj, byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_SymmDecryptFinal(long symmKeyObj, byte outData[], long outDataLen[]);

	public native int BCA_SymmEncrypt(long symmKeyObj, byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_SymmDecrypt(long symmKeyObj, byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Mac(long symmKeyObj, byte inData[], long inDataLen, byte mac[], long macLen);

	public native int BCA_MacUpdate(long symmKeyObj, byte inData[], long inDataLen);

	public native int BCA_MacFinal(long symmKeyObj, byte mac[], long macLen);

	public native int BCA_Pkcs7_EncodeData(byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Pkcs7_DecodeData(byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Pkcs7_EncodeSignedData(byte containerName[], long containerNameLen, long keyUsage, byte pin[], long pinLen, long hashAlgorithmType, byte inData[],
			long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Pkcs7_DecodeSignedData(byte inData[], long inDataLen, byte content[], long contentLen[], long hashAlgorithmType[], byte certificate[], long certificateLen[],
			byte signData[], long signDataLen[]);

	public native int BCA_Pkcs7_EncodeSignedDataByP12(byte pkcs12[], long pkcs12Len, byte password[], long passwordLen, long hashAlgorithmType, byte certificate[], long certificateLen,
			byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Pkcs7_EncodeSignAndEnvelopedData(byte containerName[], long containerNameLen, long keyUsage, byte pin[], long pinLen, long hashAlgorithmType, long symmAlgorithmType,
			byte encCertificate[], long encCertificateLen, byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Pkcs7_DecodeSignAndEnvelopedData(byte inData[], long inDataLen, byte containerName[], long containerNameLen, long keyUsage, byte content[], long contentLen[],
			long hashAlgorithmType[], byte certificate[], long certificateLen[], byte signData[], long signDataLen[]);

	public native int BCA_Pkcs7_EncodeSignAndEnvelopedDataByP12(byte pkcs12[], long pkcs12Len, byte password[], long passwordLen, long hashAlgorithmType, byte certificate[],
			long certificateLen, long symmAlgorithmType, byte encCertificate[], long encCertificateLen, byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Pkcs7_DecodeSignAndEnvelopedDataByP12(byte pkcs12[], long pkcs12Len, byte password[], long passwordLen, byte inData[], long inDataLen,
			byte content[], long contentLen[], long hashAlgorithmType[], byte certificate[], long certificateLen[], byte signData[], long signDataLen[]);

	public native int BCA_Pkcs7_EncodeEnvelopedData(byte encCertificate[], long encCertificateLen, byte inData[], long inDataLen, long symmAlgorithmType, byte outData[], long outDataLen[]);

	public native int BCA_Pkcs7_DecodeEnvelopedData(byte containerName[], long containerNameLen, long keyUsage, byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Pkcs7_DecodeEnvelopedDataByP12(byte pkcs12[], long pkcs12Len, byte password[], long passwordLen, byte inData[], long inDataLen, byte outData[],
			long outDataLen[]);

	public native int BCA_Pkcs7_EncodeDigestedData(long hashAlgorithmType, byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Pkcs7_DecodeDigestedData(byte inData[], long inDataLen, long hashAlgorithmType[], byte digest[], long digestLen[]);

	public native int BCA_Pkcs7_EncodeEncryptedData(byte key[], long keyLen, long symmAlgorithmType, byte iv[], long ivLen, byte inData[], long inDataLen,
			byte outData[], long outDataLen[]);

	public native int BCA_Pkcs7_DecodeEncryptedData(byte key[], long keyLen, long symmAlgorithmType, byte iv[], long ivLen, byte inData[], long inDataLen,
			byte outData[], long outDataLen[]);

	public native int BCA_GenPks10(byte containerName[], long containerNameLen, long keyUsage, byte pkcs10[], long pkcs10Len[]);

	public native int BCA_SetUsrCertificate(byte containerName[], long containerNameLen, long keyUsage, byte certificate[], long certificateLen);

	public native int BCA_GetUsrCertificate(byte containerName[], long containerNameLen, long keyUsage, byte certificate[], long certificateLen[]);

	public native int BCA_AddTrustedRootCaCertificate(byte certificate[], long certificateLen);

	public native int BCA_AddCaCertificate(byte certificate[], long certificateLen);

	public native int BCA_AddCrl(byte crl[], long crlLen);

	public native int BCA_AddCertPathP7b(byte certPath[], long certPathLen);

	public native int BCA_VerifyUsrCertificate(byte certificate[], long certificateLen);

	public native int BCA_ExportRsaKeyPairAndCertByPkcs12(byte containerName[], long containerNameLen, long keyUsage, byte pin[], long pinLen, byte password[], long passwordLen,
			byte pkcs12[], long pkcs12Len[]);

	public native int BCA_ImportRsaKeyPairAndCertByPkcs12(byte containerName[], long containerNameLen, long keyUsage, byte pin[], long pinLen, long exportFlag, byte password[],
			long passwordLen, byte pkcs12[], long pkcs12Len);

	public native int BCA_EnumUsrCertificates(long certCount[]);

	public native int BCA_EnumUsrCertificatesFree();

	public native int BCA_GetUsrCertificates(long index, byte containerName[], long containerNameLen[], byte certificate[], long certificateLen[], long keyUsage[]);

	public native int BCA_EnumUsrKeyPairs(long keyPairCount[]);

	public native int BCA_GetUsrKeyPairs(long index, byte containerName[], long containerNameLen[], long keyUsage[]);

	public native int BCA_GetCertificateInfo(byte certificate[], long certificateLen, long infoType, byte info[], long infoLen[]);

	public native int BCA_GetCertSelfExtByOid(byte certificate[], long certificateLen, byte oid[], byte extValue[], long extValueLen[]);

	public native int BCA_Login(byte pin[], long pinLen);

	public native int BCA_ChangePin(byte oldPin[], long oldPinLen, byte newPin[], long newPinLen);

	public native int BCA_Base64_Encode(byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Base64_Decode(byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Base64_CreateBase64Obj(long base64Obj[]);

	public native int BCA_Base64_DestroyBase64Obj(long base64Obj);

	public native int BCA_Base64_EncodeUpdate(long base64Obj, byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Base64_EncodeFinal(long base64Obj, byte outData[], long outDataLen[]);

	public native int BCA_Base64_DecodeUpdate(long base64Obj, byte inData[], long inDataLen, byte outData[], long outDataLen[]);

	public native int BCA_Base64_DecodeFinal(long base64Obj, byte outData[], long outDataLen[]);

	public native int BCA_VerifyUsrCertificateByCrl(byte certificate[], long certificateLen, byte crl[], long crlLen);

	public native int BCA_GenCrossCaCertificate(byte caCertificate[], long caCertificateLen, byte signerCertificate[], long signerCertificateLen, byte crossCertificate[], long crossCertificateLen[]);

	public native int BCA_CPL_OpenSession(long session[]);

	public native int BCA_CPL_CloseSession(long session);

	public native int BCA_CPL_SetStoreInfo(long session, byte storeType[], byte storePath[]);

	public native int BCA_CPL_SetLDAPInfo(long session, byte host[], long port, byte baseDn[]);

	public native int BCA_CPL_SetPolicyFlag(long session, boolean verifyCrl, boolean verifyPolicy, boolean explicitPolicy, boolean inhibitAnyPolicy, long pathLength);

	public native int BCA_CPL_MakeTrueSession(long session);

	public native int BCA_CPL_BuildCertPath(long session, byte certificate[], long certificateLen, byte certPath[], long certPathLen[]);

	public native int BCA_CPL_BuildValidCertPath(long session, byte certificate[], long certificateLen, byte certPath[], long certPathLen[]);

	public native int BCA_CPL_VerifyCertPath(long session, byte certPath[], long certPathLen);

	public native int BCA_CPL_CreateStore(long session, byte storeType[], byte storePath[]);

	public native int BCA_CPL_AddCertToStore(long session, byte certificate[], long certificateLen);

	public native int BCA_CPL_AddCRLToStore(long session, byte crl[], long crlLen);

	public native int BCA_CPL_DeleteCRLFromStore(long session, byte crlId[]);

	public native int BCA_CPL_DeleteCertFromStore(long session, byte certId[]);

	public native int BCA_CPL_CvtCertPathToP7File(byte certPath[], long certPathLen, byte fileName[]);

	public native int BCA_CPL_AddPolicyOid(long session, byte oid[]);

	public native int BCA_CPL_AddTrustedRootCerts(long session, byte certificate[], long certificateLen);

	public native int BCA_CPL_GetErrCodeMeaning(long errorCode, byte meaning[], long meaningLen[]);

	public native int BCA_CPL_ListCertsInStore(long session, byte storeName[], long count[]);

	public native int BCA_CPL_GetCertsInStoreByIndex(long session, byte storeName[], long index, byte certificate[], long certificateLen[]);

	public native int BCA_CPL_ListCrlsInStore(long session, byte storeName[], long count[]);

	public native int BCA_CPL_GetCrlsInStoreByIndex(long session, byte storeName[], long index, byte crl[], long crlLen[]);

	public native int BCA_CPL_ListCertsInRemoteStore(long session, byte storeName[], long count[]);

	public native int BCA_CPL_GetCertsInRemoteStoreByIndex(long session, byte storeName[], long index, byte certificate[], long certificateLen[]);

	public native int BCA_CPL_ListCrlsInRemoteStore(long session, byte storeName[], long count[]);

	public native int BCA_CPL_GetCrlsInRemoteStoreByIndex(long session, byte storeName[], long index, byte crl[], long crlLen[]);

	public native int BCA_Ocsp_VerifyCertificate(byte certificate[], long certificateLen, byte issuerCertificate[], long issuerCertificateLen, byte ocspUrl[], long ocspUrlLen, long certStatus[]);

	public native int BCA_Pfx_ChangePass(byte pkcs12[], long pkcs12Len, byte oldPassword[], byte newPassword[], byte newPkcs12[], long newPkcs12Len[]);

	public native int BCA_Pfx_GetCert(byte pkcs12[], long pkcs12Len, byte password[], byte certificate[], long certificateLen[]);

	public native int BCA_CreatTSResponseByP12(byte pkcs12[], long pkcs12Len, byte password[], long passwordLen, byte tsRequest[], long tsRequestLen, byte tsResponse[],
			long tsResponseLen[]);

	public native int BCA_CreatTSResponse(byte containerName[], long containerNameLen, long keyUsage, byte tsRequest[], long tsRequestLen, byte tsResponse[], long tsResponseLen[]);

	public native int BCA_CreatTSREQ(byte inData[], long inDataLen, long hashAlgorithmType, byte tsRequest[], long tsRequestLen[]);

	public native int BCA_DecodeTSRESPInfo(byte tsResponse[], long tsResponseLen, byte time[], long timeLen[], byte digest[], long digestLen[], byte certificate[],
			long certificateLen[]);

	public native int BCA_SecertSegment(byte secret[], int secretLen, int totalCount, int thresholdCount, int segmentLen, byte segments[], int segmentsLen[]);

	public native int BCA_SecertRecovery(byte segments[], int segmentsLen, byte secret[], int secretLen[]);

	public int BCA_VerifySignByCert(long hashAlgorithmType, byte inData[], long inDataLen, byte certificate[], long certificateLen, byte signData[], long signDataLen)
	{
		byte pubKey[] = new byte[1024];
		long pubKeyLen[] = new long[1];
		// info type 20 returns the certificate's public key
		int rv = BCA_GetCertificateInfo(certificate, certificateLen, 20L, pubKey, pubKeyLen);
		if (rv != 0)
			return rv;
		else
			return BCA_RsaVerifySign(hashAlgorithmType, inData, inDataLen, pubKey, pubKeyLen[0], signData, signDataLen);
	}

	public int BCA_Pkcs1RsaPublicKeyEncByCert(byte certificate[], long certificateLen, byte inData[], long inDataLen, byte outData[], long outDataLen[])
	{
		byte pubKey[] = new byte[1024];
		long pubKeyLen[] = new long[1];
		// info type 20 returns the certificate's public key
		int rv = BCA_GetCertificateInfo(certificate, certificateLen, 20L, pubKey, pubKeyLen);
		if (rv != 0)
			return rv;
		else
			return BCA_Pkcs1RsaPublicKeyEnc(pubKey, pubKeyLen[0], inData, inDataLen, outData, outDataLen);
	}
	
	static
	{
		try
		{
			System.loadLibrary("BjcaApiEngine");
		}
		catch (Throwable exception)
		{
			System.out.println("\u9519\u8BEF:Cannot load BjcaApiEngine library!");
		}
	}
}
