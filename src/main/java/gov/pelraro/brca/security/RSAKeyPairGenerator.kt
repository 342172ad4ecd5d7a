package gov.pelraro.brca.security

import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey

/**
 * Makes a new RSA key pair on construction. The public key's encoded form is X.509
 * (SubjectPublicKeyInfo), which the service uses to encrypt a link's "kiv"; the private key's is
 * PKCS#8, which RSAUtil reads back.
 */
class RSAKeyPairGenerator {
    val publicKey: PublicKey
    val privateKey: PrivateKey

    init {
        val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(KEY_SIZE) }.generateKeyPair()
        publicKey = keyPair.public
        privateKey = keyPair.private
    }

    companion object {
        const val KEY_SIZE = 2048
    }
}
