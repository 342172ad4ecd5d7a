/*
 * Three carrier states, declared in order from NONE through CARRIER to AFFECTED.
 */
package gov.pelraro.brca.model

enum class CarrierStatus {
    NONE, CARRIER, AFFECTED
}
