/*
 * Cancer types listed alphabetically from ANAL to VULVAR. UNKNOWN comes first, and OTHER and
 * UNSURE come last. Any stored ordinal() would shift if entries were inserted in the middle of the
 * list.
 */
package gov.pelraro.brca.model

enum class Cancer {
    UNKNOWN,
    ANAL,
    BLADDER,
    BONE,
    BRAINTUMOR,
    BREAST,
    CERVICAL,
    COLON,
    COLORECTAL,
    ESOPHAGEAL,
    EYE,
    FALLOPIANTUBE,
    GALLBLADDER,
    HEADNECK,
    KIDNEY,
    LEUKEMIA,
    LIVER,
    LUNG,
    LYMPHOMA,
    MELANOMA,
    MYELOMA,
    ORAL,
    OTHERSKIN,
    OVARIAN,
    PANCREATIC,
    PENILE,
    PERITONEAL,
    PHARYNGEAL,
    PROSTATE,
    STOMACH,
    TESTICULAR,
    THYROID,
    UTERINE,
    VAGINAL,
    VULVAR,
    OTHER,
    UNSURE
}
