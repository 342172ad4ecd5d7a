package gov.pelraro.brca.security

import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

object RSAUtil {
    /** The padding the service encrypts "kiv" with. */
    const val TRANSFORMATION = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"

    fun getPrivateKey(privateKeyBase64: String): PrivateKey =
        KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKeyBase64)))

    /**
     * Decrypts Base64 [data] with the Base64 PKCS#8 [privateKeyBase64] and returns the UTF-8 text.
     */
    fun decrypt(data: String, privateKeyBase64: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(privateKeyBase64))
        return String(cipher.doFinal(Base64.getDecoder().decode(data)), Charsets.UTF_8)
    }
}
