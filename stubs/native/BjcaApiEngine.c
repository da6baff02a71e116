/*
 * Stand-in for the native library BjcaApiEngine (the vendor's crypto middleware and device layer):
 * each native method of evtetro.BjcaApiEngine that the project calls is forwarded, with the engine
 * object first, to the static method of the same name of the Java class evtetro.BjcaApiDevice
 * (stubs/java), which does the work.
 */
#include <jni.h>
#include <stdarg.h>

static jint forward(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls = (*env)->FindClass(env, "evtetro/BjcaApiDevice");
    jmethodID mid;
    va_list args;
    jint rv;
    if (cls == NULL) {
        return -1;
    }
    mid = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (mid == NULL) {
        return -1;
    }
    va_start(args, sig);
    rv = (*env)->CallStaticIntMethodV(env, cls, mid, args);
    va_end(args);
    return rv;
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1AddCertPathP7b(JNIEnv *env, jobject self, jbyteArray a0, jlong a1)
{
    return forward(env, "BCA_AddCertPathP7b", "(Ljava/lang/Object;[BJ)I", self, a0, a1);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1AddCrl(JNIEnv *env, jobject self, jbyteArray a0, jlong a1)
{
    return forward(env, "BCA_AddCrl", "(Ljava/lang/Object;[BJ)I", self, a0, a1);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1CreatTSREQ(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jlong a2, jbyteArray a3, jlongArray a4)
{
    return forward(env, "BCA_CreatTSREQ", "(Ljava/lang/Object;[BJJ[B[J)I", self, a0, a1, a2, a3, a4);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1CreatTSResponse(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jlong a2, jbyteArray a3, jlong a4, jbyteArray a5, jlongArray a6)
{
    return forward(env, "BCA_CreatTSResponse", "(Ljava/lang/Object;[BJJ[BJ[B[J)I", self, a0, a1, a2, a3, a4, a5, a6);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1CreatTSResponseByP12(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jbyteArray a2, jlong a3, jbyteArray a4, jlong a5, jbyteArray a6, jlongArray a7)
{
    return forward(env, "BCA_CreatTSResponseByP12", "(Ljava/lang/Object;[BJ[BJ[BJ[B[J)I", self, a0, a1, a2, a3, a4, a5, a6, a7);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1CreateHashObj(JNIEnv *env, jobject self, jlongArray a0, jlong a1)
{
    return forward(env, "BCA_CreateHashObj", "(Ljava/lang/Object;[JJ)I", self, a0, a1);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1CreateSymmKeyObj(JNIEnv *env, jobject self, jlongArray a0, jlong a1, jlong a2, jlong a3, jbyteArray a4, jlong a5, jbyteArray a6)
{
    return forward(env, "BCA_CreateSymmKeyObj", "(Ljava/lang/Object;[JJJJ[BJ[B)I", self, a0, a1, a2, a3, a4, a5, a6);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1DecodeTSRESPInfo(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jbyteArray a2, jlongArray a3, jbyteArray a4, jlongArray a5, jbyteArray a6, jlongArray a7)
{
    return forward(env, "BCA_DecodeTSRESPInfo", "(Ljava/lang/Object;[BJ[B[J[B[J[B[J)I", self, a0, a1, a2, a3, a4, a5, a6, a7);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1DestroyHashObj(JNIEnv *env, jobject self, jlong a0)
{
    return forward(env, "BCA_DestroyHashObj", "(Ljava/lang/Object;J)I", self, a0);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1DestroySymmKeyObj(JNIEnv *env, jobject self, jlong a0)
{
    return forward(env, "BCA_DestroySymmKeyObj", "(Ljava/lang/Object;J)I", self, a0);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1GenRandom(JNIEnv *env, jobject self, jlong a0, jbyteArray a1)
{
    return forward(env, "BCA_GenRandom", "(Ljava/lang/Object;J[B)I", self, a0, a1);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1GetCertificateInfo(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jlong a2, jbyteArray a3, jlongArray a4)
{
    return forward(env, "BCA_GetCertificateInfo", "(Ljava/lang/Object;[BJJ[B[J)I", self, a0, a1, a2, a3, a4);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1GetUsrCertificate(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jlong a2, jbyteArray a3, jlongArray a4)
{
    return forward(env, "BCA_GetUsrCertificate", "(Ljava/lang/Object;[BJJ[B[J)I", self, a0, a1, a2, a3, a4);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Hash(JNIEnv *env, jobject self, jlong a0, jbyteArray a1, jlong a2, jbyteArray a3, jlongArray a4)
{
    return forward(env, "BCA_Hash", "(Ljava/lang/Object;J[BJ[B[J)I", self, a0, a1, a2, a3, a4);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1HashFinal(JNIEnv *env, jobject self, jlong a0, jbyteArray a1, jlongArray a2)
{
    return forward(env, "BCA_HashFinal", "(Ljava/lang/Object;J[B[J)I", self, a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1HashUpdate(JNIEnv *env, jobject self, jlong a0, jbyteArray a1, jlong a2)
{
    return forward(env, "BCA_HashUpdate", "(Ljava/lang/Object;J[BJ)I", self, a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Initialize(JNIEnv *env, jobject self, jint a0, jstring a1, jint a2, jstring a3)
{
    return forward(env, "BCA_Initialize", "(Ljava/lang/Object;ILjava/lang/String;ILjava/lang/String;)I", self, a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Login(JNIEnv *env, jobject self, jbyteArray a0, jlong a1)
{
    return forward(env, "BCA_Login", "(Ljava/lang/Object;[BJ)I", self, a0, a1);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs1RsaPrivateKeyDec(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jlong a2, jbyteArray a3, jlong a4, jbyteArray a5, jlong a6, jbyteArray a7, jlongArray a8)
{
    return forward(env, "BCA_Pkcs1RsaPrivateKeyDec", "(Ljava/lang/Object;[BJJ[BJ[BJ[B[J)I", self, a0, a1, a2, a3, a4, a5, a6, a7, a8);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs1RsaPrivateKeyDecByPkcs12(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jbyteArray a2, jlong a3, jbyteArray a4, jlong a5, jbyteArray a6, jlongArray a7)
{
    return forward(env, "BCA_Pkcs1RsaPrivateKeyDecByPkcs12", "(Ljava/lang/Object;[BJ[BJ[BJ[B[J)I", self, a0, a1, a2, a3, a4, a5, a6, a7);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs1RsaPublicKeyEnc(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jbyteArray a2, jlong a3, jbyteArray a4, jlongArray a5)
{
    return forward(env, "BCA_Pkcs1RsaPublicKeyEnc", "(Ljava/lang/Object;[BJ[BJ[B[J)I", self, a0, a1, a2, a3, a4, a5);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs7_1DecodeData(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jbyteArray a2, jlongArray a3)
{
    return forward(env, "BCA_Pkcs7_DecodeData", "(Ljava/lang/Object;[BJ[B[J)I", self, a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs7_1DecodeEnvelopedData(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jlong a2, jbyteArray a3, jlong a4, jbyteArray a5, jlongArray a6)
{
    return forward(env, "BCA_Pkcs7_DecodeEnvelopedData", "(Ljava/lang/Object;[BJJ[BJ[B[J)I", self, a0, a1, a2, a3, a4, a5, a6);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs7_1DecodeEnvelopedDataByP12(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jbyteArray a2, jlong a3, jbyteArray a4, jlong a5, jbyteArray a6, jlongArray a7)
{
    return forward(env, "BCA_Pkcs7_DecodeEnvelopedDataByP12", "(Ljava/lang/Object;[BJ[BJ[BJ[B[J)I", self, a0, a1, a2, a3, a4, a5, a6, a7);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs7_1DecodeSignAndEnvelopedData(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jbyteArray a2, jlong a3, jlong a4, jbyteArray a5, jlongArray a6, jlongArray a7, jbyteArray a8, jlongArray a9, jbyteArray a10, jlongArray a11)
{
    return forward(env, "BCA_Pkcs7_DecodeSignAndEnvelopedData", "(Ljava/lang/Object;[BJ[BJJ[B[J[J[B[J[B[J)I", self, a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs7_1DecodeSignAndEnvelopedDataByP12(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jbyteArray a2, jlong a3, jbyteArray a4, jlong a5, jbyteArray a6, jlongArray a7, jlongArray a8, jbyteArray a9, jlongArray a10, jbyteArray a11, jlongArray a12)
{
    return forward(env, "BCA_Pkcs7_DecodeSignAndEnvelopedDataByP12", "(Ljava/lang/Object;[BJ[BJ[BJ[B[J[J[B[J[B[J)I", self, a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs7_1DecodeSignedData(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jbyteArray a2, jlongArray a3, jlongArray a4, jbyteArray a5, jlongArray a6, jbyteArray a7, jlongArray a8)
{
    return forward(env, "BCA_Pkcs7_DecodeSignedData", "(Ljava/lang/Object;[BJ[B[J[J[B[J[B[J)I", self, a0, a1, a2, a3, a4, a5, a6, a7, a8);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs7_1EncodeData(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jbyteArray a2, jlongArray a3)
{
    return forward(env, "BCA_Pkcs7_EncodeData", "(Ljava/lang/Object;[BJ[B[J)I", self, a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs7_1EncodeEnvelopedData(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jbyteArray a2, jlong a3, jlong a4, jbyteArray a5, jlongArray a6)
{
    return forward(env, "BCA_Pkcs7_EncodeEnvelopedData", "(Ljava/lang/Object;[BJ[BJJ[B[J)I", self, a0, a1, a2, a3, a4, a5, a6);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs7_1EncodeSignAndEnvelopedData(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jlong a2, jbyteArray a3, jlong a4, jlong a5, jlong a6, jbyteArray a7, jlong a8, jbyteArray a9, jlong a10, jbyteArray a11, jlongArray a12)
{
    return forward(env, "BCA_Pkcs7_EncodeSignAndEnvelopedData", "(Ljava/lang/Object;[BJJ[BJJJ[BJ[BJ[B[J)I", self, a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs7_1EncodeSignAndEnvelopedDataByP12(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jbyteArray a2, jlong a3, jlong a4, jbyteArray a5, jlong a6, jlong a7, jbyteArray a8, jlong a9, jbyteArray a10, jlong a11, jbyteArray a12, jlongArray a13)
{
    return forward(env, "BCA_Pkcs7_EncodeSignAndEnvelopedDataByP12", "(Ljava/lang/Object;[BJ[BJJ[BJJ[BJ[BJ[B[J)I", self, a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs7_1EncodeSignedData(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jlong a2, jbyteArray a3, jlong a4, jlong a5, jbyteArray a6, jlong a7, jbyteArray a8, jlongArray a9)
{
    return forward(env, "BCA_Pkcs7_EncodeSignedData", "(Ljava/lang/Object;[BJJ[BJJ[BJ[B[J)I", self, a0, a1, a2, a3, a4, a5, a6, a7, a8, a9);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1Pkcs7_1EncodeSignedDataByP12(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jbyteArray a2, jlong a3, jlong a4, jbyteArray a5, jlong a6, jbyteArray a7, jlong a8, jbyteArray a9, jlongArray a10)
{
    return forward(env, "BCA_Pkcs7_EncodeSignedDataByP12", "(Ljava/lang/Object;[BJ[BJJ[BJ[BJ[B[J)I", self, a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1RsaSign(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jlong a2, jbyteArray a3, jlong a4, jlong a5, jbyteArray a6, jlong a7, jbyteArray a8, jlongArray a9)
{
    return forward(env, "BCA_RsaSign", "(Ljava/lang/Object;[BJJ[BJJ[BJ[B[J)I", self, a0, a1, a2, a3, a4, a5, a6, a7, a8, a9);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1RsaSignByPkcs12(JNIEnv *env, jobject self, jbyteArray a0, jlong a1, jbyteArray a2, jlong a3, jlong a4, jbyteArray a5, jlong a6, jbyteArray a7, jlongArray a8)
{
    return forward(env, "BCA_RsaSignByPkcs12", "(Ljava/lang/Object;[BJ[BJJ[BJ[B[J)I", self, a0, a1, a2, a3, a4, a5, a6, a7, a8);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1RsaVerifySign(JNIEnv *env, jobject self, jlong a0, jbyteArray a1, jlong a2, jbyteArray a3, jlong a4, jbyteArray a5, jlong a6)
{
    return forward(env, "BCA_RsaVerifySign", "(Ljava/lang/Object;J[BJ[BJ[BJ)I", self, a0, a1, a2, a3, a4, a5, a6);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1SecertRecovery(JNIEnv *env, jobject self, jbyteArray a0, jint a1, jbyteArray a2, jintArray a3)
{
    return forward(env, "BCA_SecertRecovery", "(Ljava/lang/Object;[BI[B[I)I", self, a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1SecertSegment(JNIEnv *env, jobject self, jbyteArray a0, jint a1, jint a2, jint a3, jint a4, jbyteArray a5, jintArray a6)
{
    return forward(env, "BCA_SecertSegment", "(Ljava/lang/Object;[BIIII[B[I)I", self, a0, a1, a2, a3, a4, a5, a6);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1SymmDecrypt(JNIEnv *env, jobject self, jlong a0, jbyteArray a1, jlong a2, jbyteArray a3, jlongArray a4)
{
    return forward(env, "BCA_SymmDecrypt", "(Ljava/lang/Object;J[BJ[B[J)I", self, a0, a1, a2, a3, a4);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1SymmDecryptFinal(JNIEnv *env, jobject self, jlong a0, jbyteArray a1, jlongArray a2)
{
    return forward(env, "BCA_SymmDecryptFinal", "(Ljava/lang/Object;J[B[J)I", self, a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1SymmDecryptUpdate(JNIEnv *env, jobject self, jlong a0, jbyteArray a1, jlong a2, jbyteArray a3, jlongArray a4)
{
    return forward(env, "BCA_SymmDecryptUpdate", "(Ljava/lang/Object;J[BJ[B[J)I", self, a0, a1, a2, a3, a4);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1SymmEncrypt(JNIEnv *env, jobject self, jlong a0, jbyteArray a1, jlong a2, jbyteArray a3, jlongArray a4)
{
    return forward(env, "BCA_SymmEncrypt", "(Ljava/lang/Object;J[BJ[B[J)I", self, a0, a1, a2, a3, a4);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1SymmEncryptFinal(JNIEnv *env, jobject self, jlong a0, jbyteArray a1, jlongArray a2)
{
    return forward(env, "BCA_SymmEncryptFinal", "(Ljava/lang/Object;J[B[J)I", self, a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_evtetro_BjcaApiEngine_BCA_1SymmEncryptUpdate(JNIEnv *env, jobject self, jlong a0, jbyteArray a1, jlong a2, jbyteArray a3, jlongArray a4)
{
    return forward(env, "BCA_SymmEncryptUpdate", "(Ljava/lang/Object;J[BJ[B[J)I", self, a0, a1, a2, a3, a4);
}
