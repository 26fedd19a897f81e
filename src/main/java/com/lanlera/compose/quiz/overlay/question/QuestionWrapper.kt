/*
 * Lays out a quiz question screen as a single scrolling column: a title, an optional directions
 * pill, then the answer content the caller supplies. QuestionWrapper owns the spacing and order of
 * these parts and hands their styling to two private composables. The caller's modifier is applied
 * to the outer column before the wrapper's own padding and scroll.
 */
package com.lanlera.compose.quiz.overlay.question

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun QuestionWrapper(
    title: String,
    modifier: Modifier = Modifier,
    directions: String? = null,
    content: @Composable () -> Unit
) {
    // Padding comes before verticalScroll, so the 16dp side inset stays fixed while the contents
    // scroll. The title, directions and caller content all scroll together as one column.
    Column(
        modifier = modifier
            .padding(horizontal = 16.dp)
            .verticalScroll(state = rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        QuestionTitle(title = title)
        // When directions is null, both the pill and the spacer before it are skipped, so only the
        // one 16dp gap separates the title from the content. An empty string still draws an empty
        // pill.
        directions?.let {
            Spacer(modifier = Modifier.height(16.dp))
            QuestionDirections(directions = it)
        }
        Spacer(modifier = Modifier.height(16.dp))
        content()
    }
}

@Composable
private fun QuestionTitle(
    title: String,
    modifier: Modifier = Modifier
) {
    // The extra 8dp inset, added to the column's 16dp, places the title text 24dp in from the
    // wrapper's outer edge. It lines up with the pill's outer edge.
    Text(
        text = title,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleLarge.copy(
            fontSize = 18.sp,
            lineHeight = 26.sp
        )
    )
}

@Composable
private fun QuestionDirections(
    directions: String,
    modifier: Modifier = Modifier
) {
    // CircleShape on a Surface that wraps its text width gives a pill with fully rounded ends
    // rather than a full-width banner.
    Surface(
        modifier = modifier.padding(horizontal = 8.dp),
        shape = CircleShape,
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Text(
            text = directions,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium.copy(
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp
            )
        )
    }
}
