package gov.pelraro.brca.model

/**
 * Represents the different type environments we run under.
 */
enum class Environment {
    /**
     * These are plain constants with no settings attached to any value.
     */
    DEBUG,
    INTEGRATION,
    PRODUCTION
}
