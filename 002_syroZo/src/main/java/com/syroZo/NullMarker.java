package com.syroZo;

/**
 * What a row holds for SQL NULL; every row shares the one instance.
 */
class NullMarker {
    /**
     * One shared instance lets identity equality make NULLs equal in DISTINCT and in GROUP BY
     * keys.
     */
    static final NullMarker NULL = new NullMarker();

    private NullMarker() {
    }
}
