/*
 * Shows the detail page for one quiz category: a header image picked by title, the title, the
 * question count, a description and a full-width play button at the bottom. The caller supplies
 * all data and callbacks, and the screen holds no state of its own. The top bar gets the logged-in
 * user and the navigate-up and sign-out callbacks unchanged. The play button reports the category
 * title, not the id.
 */
package com.lanlera.compose.quiz.topic

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.signinsignup.SignInSignUpTopAppBar
import com.lanlera.compose.quiz.signinsignup.User

/**
 * Keys must match categoryTitle exactly, case included, so a title such as "sports" misses the map
 * and gets the generic background.
 */
val backgroundMap = mapOf(
    "Sports" to R.drawable.sports,
    "Science" to R.drawable.science,
    "History" to R.drawable.history,
    "Art" to R.drawable.art,
)

@Composable
fun TopicScreen(
    id: String?,
    categoryTitle: String,
    description: String,
    questionCount: Int,
    onPlayClick: (String) -> Unit,
    user: User.LoggedInUser,
    onNavUp: () -> Unit,
    onSignOut: () -> Unit,
) {
    // Fall back to the generic background for categories without their own image
    val bgImage =
        backgroundMap[categoryTitle] ?: R.drawable.background
    // The Scaffold's innerPadding is applied before the extra 16.dp, so the content starts below
    // the top bar and then gets its own margin.
    Scaffold(
        topBar = {
            SignInSignUpTopAppBar(
                user,
                stringResource(R.string.category),
                onNavUp,
                onSignOut = onSignOut,
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp)
        ) {
            // A fixed 200dp height with Crop fills the width and trims any overflow. Clipping
            // comes before background, so the grey fill is rounded too. The null description marks
            // the image as decorative for accessibility services.
            Image(
                painter = painterResource(bgImage),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.LightGray),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.height(16.dp))
            Text(
                text = categoryTitle,
                style = MaterialTheme.typography.headlineSmall.copy(
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(Modifier.height(8.dp))
            // The questions_count resource is formatted with questionCount as its argument.
            Text(
                text = stringResource(R.string.questions_count, questionCount),
                color = Color.Gray,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(16.dp))
            Text(
                text = description,
                style = MaterialTheme.typography.bodyLarge
            )
            // The weighted spacer takes all leftover column height and pushes the button to the
            // bottom. If the content already fills the column, the spacer shrinks to zero.
            Spacer(Modifier.weight(1f))
            // The callback receives categoryTitle rather than the id parameter.
            Button(
                onClick = { onPlayClick(categoryTitle) },
                modifier = Modifier.fillMaxWidth()
            ) {
            }
        }
    }
}
