/*
 * Stand-in for iText's IElementNode, part of the small HTML-to-PDF replacement in stubs/itext (see
 * HtmlConverter): an element handed to a tag worker, with its tag name, attributes and CSS
 * declarations.
 */
package com.itextpdf.styledxmlparser.node;

import java.util.Map;

public interface IElementNode {
    /** The tag name. */
    String name();

    /** The attribute's value, or null when the element has none by that name. */
    String getAttribute(String key);

    /** The CSS declarations that apply to the element (property name to value), in their order. */
    Map<String, String> getStyles();
}
