/*
 * String helpers that split a phrase at its last space, capitalize each word, and turn
 * markdown-style links into HTML anchors.
 */
package gov.pelraro.brca.utils

import java.util.Locale
import java.util.regex.Pattern

// For extended string functionality
val String.getAllButLastWord: String
    get() {
        val trimmed = this.trim()
        val idx = trimmed.lastIndexOf(' ')
        // A single word comes back as given, spaces included, while the last-word getter below
        // returns an empty string for it.
        return if (idx == -1) {
            this
        } else {
            trimmed.substring(0, idx)
        }
    }

val String.getLastWordIfMoreThanOne: String
    get() {
        val trimmed = this.trim()
        val idx = trimmed.lastIndexOf(' ')
        return if (idx == -1) {
            ""
        } else {
            trimmed.substring(idx + 1)
        }
    }

val String.getCapitalizedWords: String
    get() {
        // Splitting on one space keeps empty pieces, so "ann  lee" becomes "Ann  Lee" with both
        // spaces kept.
        return this.split(" ").joinToString(" ") { it.replaceFirstChar { ch -> if (ch.isLowerCase()) ch.titlecase(Locale.ROOT) else ch.toString() } }
    }

val String.getMarkdownAsHtmlLinks: String
    get() {
        // Only links whose address starts with / or http(s):// match; "[Help](/help)" becomes <a
        // href="/help">Help</a>, and every identical copy of that link is replaced at once.
        val pattern = Pattern.compile("""\[(?<title>[\w\s\-\/_?:.,]+)\]\((?<href>(?:\/|https?:\/\/)[\w\d\-.\/?=#]+)\)""")
        val matcher = pattern.matcher(this)
        var result = this
        while (matcher.find()) {
            if (matcher.groupCount() == 2) {
                val orig = matcher.group()
                val title =  matcher.group("title")
                val href = matcher.group("href")
                if (title != null && href != null) {
                    val html = """<a href="${href}">${title}</a>"""
                    result = result.replace(orig, html)
                }
            }
        }
        return result
    }
