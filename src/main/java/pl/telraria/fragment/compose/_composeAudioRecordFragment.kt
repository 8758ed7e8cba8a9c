/*
 * Builds an audio recording panel in Jetpack Compose whose visible state comes from an
 * AudioRecordViewModel. setContent attaches AudioRecordScreen to a ComposeView, and the screen
 * reads the view model's flags and texts on each recomposition. It passes them down to stateless
 * child composables. Taps travel back the other way: the play circle and the record button each
 * call their onToggle with the negation of the state they were given, and the view model's
 * handlers decide what happens next. The wave and dot animations follow only their isFired flags,
 * and are started and reset inside LaunchedEffect blocks.
 */
package pl.telraria.fragment.compose

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import pl.telraria.app.R
import pl.telraria.ui.theme.Gray50
import pl.telraria.ui.theme.Gray70
import pl.telraria.ui.theme.Green300
import pl.telraria.ui.theme.Orange20
import pl.telraria.ui.theme.Orange50
import pl.telraria.ui.theme.Orange500
import pl.telraria.ui.theme.Red50

/**
 * Binds the ComposeView to one view model instance, whose properties the composition reads;
 * calling this again replaces the content.
 */
fun setContent(view: ComposeView, vm: AudioRecordViewModel) {
    view.setContent {
        AudioRecordScreen(vm)
    }
}

@Composable
fun AudioRecordScreen(viewmodel: AudioRecordViewModel) {
    // The 10dp rounded clip cuts off any child drawing that spills past the panel, including the
    // enlarged wave rings.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp)
            .border(
                BorderStroke(2.dp, Gray70),
                RoundedCornerShape(10.dp)
            )
            .clip(RoundedCornerShape(10.dp))
            .background(Gray50),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // In the play circle below, isFired follows playState and enabled follows recordExists;
        // the handler receives the requested state, the opposite of playState at tap time.
        Spacer(modifier = Modifier.height(20.dp))
        // Play button Animation
        CircularWavesAnimation(
            isFired = viewmodel.playState,
            enabled = viewmodel.recordExists,
            startcolor = Orange500,
            onToggle = { viewmodel.onPlayBtnClicked(it) },
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp))
        Spacer(modifier = Modifier.height(20.dp))
        // Error label
        if (viewmodel.isError) {
            // Shown only while isError is true; the trailing spacer sits in the same branch, so
            // the gap disappears with the label.
            ErrorView(
                text = viewmodel.errorText,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .padding(8.dp)
            )
            Spacer(modifier = Modifier.height(20.dp))
        }
        
        // Dots animation
        DotsAnimation(
            isFired = viewmodel.recBtnState,
            color = Orange50,
            modifier = Modifier.height(50.dp)
        )

        // Timer label
        CountdownTimer(
            text = viewmodel.timerText,
            modifier = Modifier
                .fillMaxWidth()
                .height(20.dp)
        )
        // The dots and the record button both read recBtnState, so the dots bounce exactly while
        // the button shows its stop icon.
        Spacer(modifier = Modifier.height(16.dp))
        // Record button
        ToggleIconButton(
            isRecording = viewmodel.recBtnState,
            onToggle = { viewmodel.onRecBtnClicked(it) },
            modifier = Modifier
                .width(72.dp)
                .height(72.dp)
        )
        Spacer(modifier = Modifier.height(20.dp))
    }
}

/**
 * Shows three 25dp dots that bounce upward in a staggered wave while isFired is true and rest on
 * the baseline when it is false.
 */
@Composable
fun DotsAnimation(
    isFired: Boolean = false,
    color: Color = Color.Blue,
    modifier: Modifier = Modifier
) {
    // Each Animatable is remembered separately so its progress survives recomposition; value 0
    // means resting and 1 means fully raised.
    val animatables = listOf(
        remember { Animatable(0f) },
        remember { Animatable(0f) },
        remember { Animatable(0f) }
    )

    // Reading value during composition makes this composable recompose on every animation frame,
    // which is how the new offsets reach graphicsLayer.
    val values = animatables.map { it.value }
    // Converts 15dp to pixels because translationY is in pixels; at density 2.0 a fully raised dot
    // moves 30px.
    val travelDistance = with(LocalDensity.current) { 15.dp.toPx() }
    // Each 500ms tween goes from 0 to 1, then Reverse brings it back to 0, so one full bounce
    // takes 1000ms.
    val spec = infiniteRepeatable<Float>(
        animation = tween(durationMillis = 500, easing = FastOutLinearInEasing),
        repeatMode = RepeatMode.Reverse
    )
    // Toggling isFired swaps which branch is composed. The other branch's effects leave
    // composition and their coroutines are cancelled, which stops a running animateTo before
    // snapTo resets the value.
    if (isFired) {
        animatables.forEachIndexed { index, animatable ->
            LaunchedEffect(animatable) {
                // Staggers the start by 500ms: dot 0 starts at once, dot 1 starts at 500ms as dot
                // 0 peaks, and dot 2 starts at 1000ms.
                delay(index * 500L)
                animatable.animateTo(targetValue = 1f, animationSpec = spec)
            }
        }
    } else {
        animatables.forEach {
            LaunchedEffect(it) {
                // Snapping to 0 drops every dot to the baseline immediately, with no eased
                // descent.
                it.snapTo(0f)
            }
        }
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.CenterHorizontally),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top // Align dots to the top
        ) {
            // Negative translation moves a dot up. It is applied at draw time, so the row's 95dp
            // by 25dp layout (three dots plus two 10dp gaps) never changes.
            values.forEachIndexed { index, value ->
                Box(
                    modifier = Modifier
                        .size(25.dp)
                        .graphicsLayer { translationY = -value * travelDistance },
                    contentAlignment = Alignment.TopStart // Align dot content to top
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(color, CircleShape)
                    )
                }
                // Spacing between dots
                if (index != values.size - 1) {
                    Spacer(modifier = Modifier.width(10.dp))
                }
            }
        }
    }
}

/**
 * Draws a round play button with up to four expanding, fading rings behind it while isFired is
 * true.
 */
@Composable
fun CircularWavesAnimation(
    isFired: Boolean = false,
    enabled: Boolean = true,
    startcolor: Color,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // Uses four rings; with a 4000ms cycle and a 1000ms stagger, a new ring starts every second
    // once all are running.
    val animatables = listOf(
        remember { Animatable(0f) },
        remember { Animatable(0f) },
        remember { Animatable(0f) },
        remember { Animatable(0f) }
    )
    // Restart jumps each ring back to 0 after it reaches 1, so rings only ever grow outward.
    val spec = infiniteRepeatable<Float>(
        animation = tween(4000, easing = FastOutLinearInEasing),
        repeatMode = RepeatMode.Restart
    )
    if (isFired) {
        animatables.forEachIndexed { index, animatable ->
            LaunchedEffect(animatable) {
                // Ring i waits i seconds, so the rings start at 0, 1, 2 and 3 seconds.
                delay(index * 1000L)
                animatable.animateTo(targetValue = 1f, animationSpec = spec)
            }
        }
    } else {
        animatables.forEach {
            LaunchedEffect(it) {
                it.snapTo(0f)
            }
        }
    }

    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
    ) {
        val values = animatables.map { it.value }
        Box(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            contentAlignment = Alignment.TopStart
        ) {
            // Rings are composed before the button so the Box draws the button on top; at rest
            // every ring is 50dp and sits exactly behind it.
            values.forEach {
                Box(
                    modifier = Modifier
                        .size(50.dp)
                        .align(Alignment.Center)
                        .graphicsLayer {
                            // Scale runs from 1 to 5 while alpha falls from 1 to 0, so the 50dp
                            // ring grows to 250dp as it fades; at value 0.5 it is 150dp wide at
                            // half opacity. Scaling leaves the layout size unchanged, so large
                            // rings draw beyond the 200dp-high area.
                            scaleX = it * 4 + 1
                            scaleY = it * 4 + 1
                            alpha = 1 - it
                        }
                ) {
                    Box(Modifier.fillMaxSize().background(startcolor, CircleShape))
                }
            }
            // The enabled flag only picks the fill, Orange20 when false; the click handler is
            // attached either way and sends the opposite of isFired.
            Box(
                modifier = Modifier
                    .size(50.dp)
                    .align(Alignment.Center)
                    .background(if (enabled == false) Orange20 else startcolor, CircleShape)
                    .clickable { onToggle(!isFired) },
                contentAlignment = Alignment.TopStart
            ) {
                // The icon tracks isFired, showing app_icon while fired and the play drawable
                // otherwise.
                Icon(
                    painter = painterResource(id = if (isFired) R.drawable.app_icon else R.drawable.ic_play_audio),
                    contentDescription = "Audio",
                    modifier = Modifier
                        .size(32.dp)
                        .align(Alignment.Center),
                    tint = Color.White
                )
            }
        }
    }
}

/**
 * Circular record button whose colour animates between green and red with isRecording and whose
 * icon shrinks while pressed.
 */
@Composable
fun ToggleIconButton(
    isRecording: Boolean,
    onToggle: (Boolean) -> Unit,
    iconColor: Color = Color.White,
    modifier: Modifier = Modifier
) {
    // State for press interaction
    val interactionSource = remember { MutableInteractionSource() }
    // The same interactionSource is passed to clickable below, which is what feeds press events
    // into this state.
    val pressed by interactionSource.collectIsPressedAsState()

    // Animated scale for press feedback
    val animatedScale by animateFloatAsState(
        targetValue = if (pressed) 0.75f else 1f,
        label = "scale"
    )

    // Animated background color for toggle state
    val animatedBackground by animateColorAsState(
        targetValue = if (isRecording) Red50 else Green300,
        label = "backgroundColor"
    )

    // Animated icon color
    val animatedIconColor by animateColorAsState(
        targetValue = iconColor,
        label = "iconColor"
    )

    // With bounded set, the white ripple stays within the button's bounds.
    val indication = ripple(
        bounded = true,
        radius = 56.dp,
        color = Color.White
    )

    // Order matters here: clip, background and clickable come before scale. The circle and ripple
    // therefore keep full size, and only the icon shrinks to 75% while pressed. A tap sends
    // !isRecording, leaving the actual state change to the caller.
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(animatedBackground)
            .clickable(
                interactionSource = interactionSource,
                indication = indication,
            ) { onToggle(!isRecording) }
            .scale(animatedScale),
        contentAlignment = Alignment.Center
    ) {
        // The fillMaxSize and aspectRatio(1f) modifiers make the icon fill the square 72dp box the
        // screen passes in. The tint animates only when a caller passes a different iconColor;
        // with the default it stays white.
        Icon(
            painter = painterResource(if (isRecording) R.drawable.ic_baseline_stop_24 else R.drawable.ic_baseline_mic_24),
            contentDescription = if (isRecording) "Stop Recording" else "Start Recording",
            tint = animatedIconColor,
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(1f)
        )
    }
}


/**
 * Shows the message in red inside a red rounded border; wrapContentHeight within fillMaxSize
 * centres the line vertically in the 40dp height the screen gives it.
 */
@Composable
fun ErrorView(text: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.border(
            BorderStroke(2.dp, Color.Red),
            RoundedCornerShape(5.dp),
        ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            modifier = Modifier.fillMaxSize().wrapContentHeight(),
            color = Color.Red,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Shows the timer string exactly as given, at 20sp in a 20dp-high row, with no formatting applied
 * here.
 */
@Composable
fun CountdownTimer(text: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            modifier = Modifier.fillMaxSize().wrapContentHeight(),
            color = Color.Black,
            fontSize = 20.sp,
            textAlign = TextAlign.Center
        )
    }
}
/**
 * Static preview with no view model: every flag is false, so the animations stay at rest and the
 * play circle shows its Orange20 fill. The error label is shown unconditionally.
 */
@Preview(showBackground = true)
@Composable
fun ScreenPreview() {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(20.dp))
        CircularWavesAnimation(
            isFired = false,
            enabled = false,
            startcolor = Orange500,
            onToggle = { },
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
        )
        Spacer(modifier = Modifier.height(20.dp))
        ErrorView(
            text = "Przykladowy blad",
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
        )
        Spacer(modifier = Modifier.height(20.dp))
        DotsAnimation(
            isFired = false,
            color = Orange50,
            modifier = Modifier.height(50.dp)
        )
        Spacer(modifier = Modifier.height(16.dp))
        CountdownTimer(
            text = "9 sek.",
            modifier = Modifier
                .fillMaxWidth()
                .height(20.dp)
        )
        Spacer(modifier = Modifier.height(16.dp))
        ToggleIconButton(
            isRecording = false,
            onToggle = { },
            modifier = Modifier
                .width(72.dp)
                .height(72.dp)
        )
        Spacer(modifier = Modifier.height(20.dp))
    }
}
