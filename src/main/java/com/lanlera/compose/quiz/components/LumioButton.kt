/*
 * Draws a pressable button with a raised lip: a darker copy of the shape sits `depth` below the
 * face, and pressing animates the face down onto it. A coroutine collects press, release and
 * cancel events from the interaction source and drives one `Animatable` offset, which the face
 * reads when it is placed. Disabled and loading both block clicks, but only the disabled state
 * switches to the disabled colors.
 */
package com.lanlera.compose.quiz.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

/**
 * Default share of black mixed into a lip color; 0.18 moves the color 18% of the way toward black.
 */
private const val LipDarkenFraction = 0.18f

/**
 * The face sinks in 15 ms and rises over 100 ms, so it snaps down and returns more slowly.
 */
private const val PressDownDurationMs = 15
private const val PressUpDurationMs = 100

private val PressAnimationSpec = tween<Dp>(durationMillis = PressDownDurationMs)
private val ReleaseAnimationSpec = tween<Dp>(durationMillis = PressUpDurationMs)

/**
 * Both lip color defaults go through this, so an unset lip follows whatever container color is in
 * use.
 */
private fun Color.darken(fraction: Float = LipDarkenFraction): Color = lerp(this, Color.Black, fraction)

@Composable
fun LumioButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    interactionSource: MutableInteractionSource? = null,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    bottomLipColor: Color = containerColor.darken(),
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    // Disabled colors default to the active color scheme.
    disabledContainerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
    disabledBottomLipColor: Color = disabledContainerColor.darken(),
    disabledContentColor: Color = MaterialTheme.colorScheme.onSurface
        .copy(alpha = 0.38f),
    // No border by default.
    borderWidth: Dp = 0.dp,
    borderColor: Color = Color.Transparent,
    shape: Shape = MaterialTheme.shapes.medium,
    depth: Dp = 4.dp,
    contentPadding: PaddingValues = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
    content: @Composable RowScope.() -> Unit,
) {
    // Without a caller-supplied source, a remembered one gives the press collector below something
    // to observe across recompositions.
    val effectiveInteractionSource =
        interactionSource ?: remember { MutableInteractionSource() }

    // Loading keeps the active face instead of greying out.
    val showDisabledFace = !enabled && !isLoading
    // Example: enabled = false with isLoading = true keeps containerColor, bottomLipColor and
    // contentColor, though clicks stay off.
    val effectiveContainerColor =
        if (showDisabledFace) disabledContainerColor else containerColor
    val effectiveBottomLipColor =
        if (showDisabledFace) disabledBottomLipColor else bottomLipColor
    val effectiveContentColor =
        if (showDisabledFace) disabledContentColor else contentColor

    // Starts at 0.dp, which is the raised position.
    val animatedOffset = remember { Animatable(0.dp, Dp.VectorConverter) }
    val currentDepth by rememberUpdatedState(depth)

    // Reads `currentDepth` from the latest recomposition, so a depth change is
    // picked up without restarting this collector.
    LaunchedEffect(effectiveInteractionSource) {
        // Each `animateTo` suspends the collector until it finishes, so a release that arrives
        // during the 15 ms press animation is handled after it. Hover, focus and other
        // interactions match no branch and change nothing.
        effectiveInteractionSource.interactions.collect { interaction ->
            when (interaction) {
                is PressInteraction.Press -> animatedOffset.animateTo(currentDepth, PressAnimationSpec)

                is PressInteraction.Release,
                is PressInteraction.Cancel,
                    -> animatedOffset.animateTo(0.dp, ReleaseAnimationSpec)
            }
        }
    }

    // The bottom padding reserves `depth` of height under the face, and the lip is drawn into that
    // space. `propagateMinConstraints` passes the incoming minimum size on to both children.
    Box(
        modifier =
            modifier
                .clickable(
                    interactionSource = effectiveInteractionSource,
                    // No ripple/indication: the press is the physical lip
                    // displacement below.
                    indication = null,
                    enabled = enabled && !isLoading,
                    role = Role.Button,
                    onClick = onClick,
                ).padding(bottom = depth),
        contentAlignment = Alignment.TopStart,
        propagateMinConstraints = true,
    ) {
        // Bottom lip, shifted down by the depth behind the face.
        Box(
            modifier =
                Modifier
                    .matchParentSize()
                    .offset(y = depth)
                    .background(effectiveBottomLipColor, shape),
        )
        // The offset lambda reads the animated value during placement, so each frame moves the
        // face without recomposing. Example: with depth 4.dp at density 2, a full press shifts the
        // face 8 px and covers the lip exactly.
        Row(
            modifier =
                Modifier
                    .offset { IntOffset(x = 0, y = animatedOffset.value.roundToPx()) }
                    .background(effectiveContainerColor, shape)
                    .then(
                        if (borderWidth > 0.dp) {
                            // The border is drawn only for a positive width, so the 0.dp default
                            // skips it.
                            Modifier.border(borderWidth, borderColor, shape)
                        } else {
                            // An empty `Modifier` leaves the chain unchanged.
                            Modifier
                        },
                    ).padding(contentPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Content reads these values, so icons and text pick up the chosen color and the
            // `titleSmall` style without setting them.
            CompositionLocalProvider(LocalContentColor provides effectiveContentColor) {
                ProvideTextStyle(MaterialTheme.typography.titleSmall) { content() }
            }
        }
    }
}
