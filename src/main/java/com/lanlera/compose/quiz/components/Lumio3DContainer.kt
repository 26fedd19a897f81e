/*
 * Draws a pressable card with a darker lip showing beneath it. Pressing animates the surface down
 * by `depth` until it covers the lip, and a release or cancel animates it back to rest. Press
 * events flow from `clickable` through a shared interaction source to a collector that drives an
 * `Animatable`. The layout reads that animated value when it places the surface.
 */
package com.lanlera.compose.quiz.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

/**
 * The lip colour is blended 18% of the way toward black, and its alpha also moves 18% toward
 * opaque.
 */
private const val LipDarkenFraction = 0.18f
/**
 * The press animation is fast (15 ms) and the release is slower (100 ms), so the card snaps down
 * and eases back up.
 */
private const val PressDownDurationMs = 15
private const val PressUpDurationMs = 100
private val PressAnimationSpec: TweenSpec<Dp> = tween(durationMillis = PressDownDurationMs)
private val ReleaseAnimationSpec: TweenSpec<Dp> = tween(durationMillis = PressUpDurationMs)

/**
 * A coloured card that physically "sinks" into its bottom lip when pressed.
 *
 * [depth] is the height of the bottom lip; the total composed height is the content's
 * natural height plus [depth]. The bottom lip is [containerColor] darkened by a fixed fraction
 * (see [bottomLipColor] to override) and always appears behind the card's surface — it is only
 * revealed by the resting offset, so on press it is visually covered as if pressed into it.
 */
@Composable
public fun Lumio3DContainer(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    role: Role? = null,
    containerColor: Color = Color.White,
    bottomLipColor: Color = containerColor.darken(),
    borderWidth: Dp = 0.dp,
    borderColor: Color = Color.Transparent,
    shape: Shape = MaterialTheme.shapes.medium,
    depth: Dp = 4.dp,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: @Composable BoxScope.() -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val surfaceOffsetY = remember { Animatable(0.dp, Dp.VectorConverter) }
    // The collector is launched once per interaction source, so it reads `depth` through updated
    // state to use the current value rather than the one from the first composition.
    val latestDepth by rememberUpdatedState(depth)

    LaunchedEffect(interactionSource) {
        // `collect` handles one emission at a time and `animateTo` suspends, so each animation
        // runs to the end before the next press or release is handled.
        interactionSource.interactions.collect { interaction ->
            when (interaction) {
                is PressInteraction.Press -> surfaceOffsetY.animateTo(latestDepth, PressAnimationSpec)
                is PressInteraction.Release, is PressInteraction.Cancel ->
                    surfaceOffsetY.animateTo(0.dp, ReleaseAnimationSpec)
            }
        }
    }

    // The bottom padding reserves `depth` below the surface for the lip, so the total height is
    // the content height plus `depth`.
    Box(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = role,
                onClick = onClick,
            )
            .padding(bottom = depth),
        propagateMinConstraints = true,
    ) {
        // The lip is drawn first and shifted down by `depth`, so at rest exactly `depth` of it
        // shows below the surface.
        Box(
            modifier = Modifier
                .matchParentSize()
                .offset(y = depth)
                .background(bottomLipColor, shape),
        )
        // The offset lambda reads the animated value during placement, so animation frames move
        // the surface without recomposing it; at full press it sits `depth` lower and hides the
        // lip.
        Box(
            modifier = Modifier
                .offset { IntOffset(0, surfaceOffsetY.value.roundToPx()) }
                .background(containerColor, shape)
                .then(
                    if (borderWidth > 0.dp) {
                        Modifier.border(borderWidth, borderColor, shape)
                    } else {
                        Modifier
                    },
                )
                .padding(contentPadding),
            content = content,
        )
    }
}

/**
 * This supplies the default `bottomLipColor`.
 */
private fun Color.darken(fraction: Float = LipDarkenFraction): Color = lerp(this, Color.Black, fraction)
