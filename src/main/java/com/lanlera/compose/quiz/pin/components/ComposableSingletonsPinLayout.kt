/*
 * Holds composable lambdas created once as object fields, so composables can pass the same
 * instance as slot content instead of a new lambda on every composition.
 */
package com.lanlera.compose.quiz.pin.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R

object ComposableSingletonsPinLayout {
  /**
   * Slot content that draws nothing, for a parameter that needs a composable but has nothing to
   * show.
   */
  internal val emptyContent: @Composable () -> Unit = {
  }

  /**
   * The content description comes from a string resource, so screen readers announce the icon as
   * close.
   */
  internal val closeIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = stringResource(R.string.close),
      modifier = Modifier.size(32.dp),
    )
  }

  /**
   * The RowScope receiver lets it fill Row-based slots such as a button's content.
   */
  internal val forgotPinLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(R.string.forgot_pin),
      color = MaterialTheme.colorScheme.primary,
      style = MaterialTheme.typography.labelLarge,
    )
  }
}
