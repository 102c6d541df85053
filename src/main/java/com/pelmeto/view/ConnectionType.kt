/*
 * Integer constants for connection kinds, with Unknown as 0.
 */
package com.pelmeto.view

class ConnectionType {
    companion object {
        const val Unknown = 0
        const val Home = 1
        const val Cloud = 2
    }
}
