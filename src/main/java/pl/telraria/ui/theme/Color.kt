/*
 * Named Compose Color constants for the UI theme, each given as an ARGB hex value.
 */
package pl.telraria.ui.theme

import androidx.compose.ui.graphics.Color

val Orange20 = Color(0xFFFFDDBC)
val Orange50 = Color(0xFFFFCC80)
val Orange500 = Color(0xFFF57F17)

val Red50 = Color(0xFFF16C6C)

val Green300 = Color(0xFF3B8B42)

val Gray50 = Color(0xFFF1F1F1)
val Gray70 = Color(0xFFC4C4C4)
