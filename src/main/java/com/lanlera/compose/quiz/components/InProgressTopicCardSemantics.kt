package com.lanlera.compose.quiz.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block of InProgressTopicCard; it sets no properties.
 */
internal object InProgressTopicCardSemantics : Function1<SemanticsPropertyReceiver, Unit> { override fun invoke(receiver: SemanticsPropertyReceiver) { } }
