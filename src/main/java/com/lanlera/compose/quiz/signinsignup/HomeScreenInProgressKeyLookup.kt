/*
 * Turns a list index into the key of the topic there; an out-of-range index throws.
 */
package com.lanlera.compose.quiz.signinsignup

import com.lanlera.compose.quiz.topic.InProgressTopic

private class HomeScreenInProgressKeyLookup(
    private val key: (InProgressTopic) -> Any,
    private val items: List<InProgressTopic>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
