package gov.pelraro.brca.security

/** An imported profile link that could not be decrypted. */
class DecryptException(message: String) : Exception(message)
