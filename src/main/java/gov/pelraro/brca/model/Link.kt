/*
 * Immutable pair of a display title and an href string, with data-class equality.
 */
package gov.pelraro.brca.model

data class Link(val title: String, val href: String)
