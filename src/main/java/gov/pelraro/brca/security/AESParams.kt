package gov.pelraro.brca.security

/**
 * The AES-GCM parameters a profile link carries RSA-encrypted in "kiv", as JSON
 * {"key": ..., "IV": ..., "tag": ...}, each Base64.
 */
class AESParams(
    val key: String,
    val IV: String,
    val tag: String
)
