/*
 * Maps a regex match to its whole matched text, unchanged.
 */
package com.lannotro.staffcontrol

import kotlin.text.MatchResult

internal object FallbackShiftTimesFirst : (MatchResult) -> String {
    override fun invoke(match: MatchResult): String = match.value
}
