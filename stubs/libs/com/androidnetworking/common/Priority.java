// Stand-in for Fast Android Networking (not served here): request priority (every request runs on its own thread here).
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only HIGH exists here; the library's Priority also has LOW, MEDIUM and IMMEDIATE.
     */
    HIGH
}
