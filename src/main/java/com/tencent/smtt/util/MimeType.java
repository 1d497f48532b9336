/*
 * Holds the parts of a content type; toString joins type and subtype, e.g. "text/html", omits
 * charset, and returns null when type is null.
 */
package com.tencent.smtt.util;

public final class MimeType {
    public String type;
    public String subtype;
    public String charset;

    public MimeType(String type, String subtype, String charset) {
        this.type = type;
        this.subtype = subtype;
        this.charset = charset;
    }

    public MimeType() {
    }

    @Override
    public final String toString() {
        return this.type != null ? this.type.concat("/").concat(this.subtype) : null;
    }
}
