/*
 * Fixed set of states a call can be in.
 */
package com.lannotro.staffcontrol.model

enum class CallStatus {
    RINGING,
    CONNECTED,
    ENDED,
    MISSED,
    REJECTED
}
