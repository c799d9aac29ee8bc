/*
 * Holds a fixed list of leasing partner names.
 */
package com.lannotro.staffcontrol.model

/**
 * Partner leasing yang didukung
 */
object LeasingPartners {
    /**
     * Eight upper-case names in a read-only List.
     */
    val LIST = listOf(
        "FIF SPEKTRA",
        "BAF FINANCE",
        "HOME CREDIT INDONESIA",
        "YESSSCREDIT",
        "AKULAKU",
        "KREDIVO",
        "SPAYLATER",
        "PAYJOY"
    )
}
