package gov.pelraro.brca.model

// Some specific cancer screening types.
enum class CancerScreeningType {
    /**
     * Only these three screening kinds exist; other cancers have no screening type.
     */
    BREAST,
    OVARIAN,
    COLORECTAL
}
