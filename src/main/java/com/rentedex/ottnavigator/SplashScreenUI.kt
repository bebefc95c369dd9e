/*
 * Shows an animated splash screen for a fixed time, then hands control back through onTimeout. A
 * single LaunchedEffect starts a set of Animatable values at staggered times. The Canvas and Text
 * layers read those values on every frame, so the dot ring, wordmark, divider and footer text
 * fade, scale and slide in on one shared timeline. Only the ring rotation repeats; every other
 * animation runs once and holds its end value. onTimeout is called about 4.2 seconds after the
 * screen first composes, the sum of the 200, 300, 200 and 3500 ms delays.
 */
package com.rentedex.ottnavigator

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun SplashScreen(onTimeout: () -> Unit) {
    // Each Animatable is wrapped in remember so that the recompositions its own value changes
    // trigger keep the same animation state instead of resetting to the initial value.
    val ringProgress    = remember { Animatable(0f) }
    val ringRotation    = remember { Animatable(0f) }
    val titleAlpha      = remember { Animatable(0f) }
    // Starting at 0.6 rather than 0 makes the wordmark grow from 60% to full size instead of from
    // a point.
    val titleScale      = remember { Animatable(0.6f) }
    val lineWidth       = remember { Animatable(0f) }
    val signatureAlpha  = remember { Animatable(0f) }
    // graphicsLayer reads translationY in pixels, so the footer text starts 12 px low and slides
    // up to rest as this value reaches 0.
    val signatureOffsetY = remember { Animatable(12f) }
    val pulseAlpha      = remember { Animatable(0f) }

    // Keyed on Unit, so the sequence starts once per entry into composition and recomposition does
    // not restart it. If the screen leaves composition, the effect and all its child launches are
    // cancelled and onTimeout never runs.
    LaunchedEffect(Unit) {
        // Continuous orbital ring rotation, launched so it doesn't block
        launch {
            // infiniteRepeatable never completes, so it needs its own launch. Awaiting it inline
            // would suspend the effect forever, and nothing after it, onTimeout included, would
            // ever run. Restart jumps from 360 back to 0, which is the same angle.
            ringRotation.animateTo(
                360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(3000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                )
            )
        }

        // Ring draw-on
        launch {
            // Stopping at 0.75 lights only dots whose index/12 is at most 0.75, which are indices
            // 0 through 9, so ten of the twelve dots show.
            ringProgress.animateTo(
                0.75f,
                animationSpec = tween(800, easing = CubicBezierEasing(0.16f, 1f, 0.3f, 1f))
            )
        }

        // The delays add up because the effect body runs in sequence. The title starts at 200 ms,
        // the pulse and divider at 500 ms, and the footer at 700 ms.
        delay(200)
        launch { titleAlpha.animateTo(1f, tween(600)) }
        launch { titleScale.animateTo(1f, tween(700, easing = CubicBezierEasing(0f, 0.7f, 0.3f, 1f))) }

        delay(300)
        // Pulse on arrival
        launch {
            // Both steps run one after the other in the same coroutine: the glow flashes up to
            // 0.4, then settles at a faint 0.08 that stays for the rest of the screen.
            pulseAlpha.animateTo(0.4f, tween(400))
            pulseAlpha.animateTo(0.08f, tween(600))
        }

        // Divider line
        launch { lineWidth.animateTo(0.5f, tween(900, easing = CubicBezierEasing(0.25f, 1f, 0.5f, 1f))) }

        // Signature
        delay(200)
        launch { signatureOffsetY.animateTo(0f, tween(600)) }
        launch { signatureAlpha.animateTo(1f, tween(600)) }

        // This wait is counted from when the footer animations start. Those animations take 600
        // ms, so the finished layout holds for about 2.9 seconds before the callback.
        delay(3500)
        onTimeout()
    }

    // Children draw in order, so the canvas sits behind the texts. The wordmark, sub-label and
    // divider are all centre-aligned, and their y offsets of −6, 26 and 52 dp stack them downward.
    // The sub-label applies titleAlpha both to its layer and to its colour, so its opacity is
    // titleAlpha squared times 0.6, which is 0.15 at the halfway point.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MotifBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // --- Orbital Ring Loader Canvas ---
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The pulse, dots and ticks are all placed around the canvas centre, with radii scaled
            // by minDimension so they fit either orientation.
            val cx = size.width / 2f
            val cy = size.height / 2f

            // Pulse glow
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        MotifFocusNeon.copy(alpha = pulseAlpha.value),
                        MotifAccent.copy(alpha = pulseAlpha.value * 0.5f),
                        Color.Transparent
                    ),
                    center = Offset(cx, cy),
                    radius = size.minDimension * 0.45f
                ),
                radius = size.minDimension * 0.45f,
                center = Offset(cx, cy)
            )

            // Outer orbital ring of glowing dots
            val ringRadius = size.minDimension * 0.18f
            val progress = ringProgress.value
            val rotStart = ringRotation.value

            // Draw 12 dots around the ring that light up as progress increases
            val dotCount = 12
            // Each dot's angle is its even share of the circle plus the current rotation, so the
            // whole lit arc turns around the centre.
            repeat(dotCount) { i ->
                val angleDeg = (i.toFloat() / dotCount) * 360f + rotStart
                // 0.017453292 is π/180 and converts degrees to the radians that cos and sin
                // expect.
                val angleRad = (angleDeg * 0.017453292f).toDouble()
                val dotProgress = i.toFloat() / dotCount
                if (dotProgress <= progress) {
                    val dx = cx + cos(angleRad).toFloat() * ringRadius
                    val dy = cy + sin(angleRad).toFloat() * ringRadius
                    // Lower-index dots are brighter. At progress 0.75, dot 0 gets 1.0, dot 6 gets
                    // (0.75−0.5)/0.75 ≈ 0.33, and dot 9 gets 0, which is clamped up to 0.2.
                    val dotAlpha = ((progress - dotProgress) / progress).coerceIn(0.2f, 1f)
                    drawCircle(
                        color = MotifFocusNeon.copy(alpha = dotAlpha * 0.9f),
                        radius = 2.5f + dotAlpha * 2f,
                        center = Offset(dx, dy)
                    )
                    // White halo around the brightest dots
                    if (dotAlpha > 0.7f) {
                        // Only dots brighter than 0.7 get a halo. At the final progress of 0.75
                        // that is dots 0 to 2 (dot 2 ≈ 0.78, dot 3 ≈ 0.67).
                        drawCircle(
                            color = Color.White.copy(alpha = dotAlpha * 0.3f),
                            radius = (2.5f + dotAlpha * 2f) * 2.5f,
                            center = Offset(dx, dy)
                        )
                    }
                }
            }

            // Inner tick ring — subtle measurement marks
            val tickRadius = ringRadius - 14f
            // Ticks span from 14 to 8 px inside the dot ring, and major ticks reach 4 px further
            // inward.
            val tickOuter  = ringRadius - 8f
            repeat(60) { i ->
                val a = ((i.toFloat() / 60f * 360f + rotStart * 0.3f) * 0.017453292f).toDouble()
                // Every fifth of the 60 ticks is major, which gives 12 longer, brighter and
                // thicker marks.
                val isMajor = i % 5 == 0
                val tickInner = if (isMajor) tickRadius - 4f else tickRadius
                // Major ticks use 0.35 alpha and 1.5 px strokes against 0.15 and 0.8 px for minor
                // ticks, with round caps.
                drawLine(
                    color = MotifAccent.copy(alpha = if (isMajor) 0.35f else 0.15f),
                    start = Offset(cx + cos(a).toFloat() * tickInner, cy + sin(a).toFloat() * tickInner),
                    end   = Offset(cx + cos(a).toFloat() * tickOuter, cy + sin(a).toFloat() * tickOuter),
                    strokeWidth = if (isMajor) 1.5f else 0.8f,
                    cap = StrokeCap.Round
                )
            }
        }

        // --- Logo / App Name ---
        // Wordmark
        Text(
            text = "StreamNav",
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = (-6).dp)
                .graphicsLayer(
                    scaleX = titleScale.value,
                    scaleY = titleScale.value,
                    alpha  = titleAlpha.value
                ),
            color = Color.White,
            fontSize = 36.sp,
            fontWeight = FontWeight.Black,
            fontFamily = FontFamily.SansSerif,
            letterSpacing = 3.sp
        )

        // Sub-label
        Text(
            text = "I A M J D O E",
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = 26.dp)
                .graphicsLayer(alpha = titleAlpha.value),
            color = MotifFocusNeon.copy(alpha = titleAlpha.value * 0.6f),
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 6.sp
        )

        // Divider
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = 52.dp)
                .fillMaxWidth(lineWidth.value)
                .height(1.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            MotifFocusNeon.copy(alpha = 0.7f),
                            Color.White.copy(alpha = 0.5f),
                            MotifAccent.copy(alpha = 0.7f),
                            Color.Transparent
                        )
                    )
                )
        )

        // --- Version ---
        Text(
            text = "Version 1.1.0",
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 48.dp)
                .graphicsLayer(
                    alpha = signatureAlpha.value,
                    translationY = signatureOffsetY.value
                ),
            color = MotifFocusNeon.copy(alpha = 0.55f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 2.sp
        )
    }
}
