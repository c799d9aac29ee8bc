/*
 * Function object that returns a regex match's matched text, usable as a lambda.
 */
package com.lannotro.staffcontrol

import kotlin.text.MatchResult

object MatchValue : (MatchResult) -> String {
    override fun invoke(match: MatchResult) = match.value
}
