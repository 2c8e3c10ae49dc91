package com.torlanix.base.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/** A text size that stays [dp] big whatever the user's font scale. */
@Composable
fun dpToSp(dp: Dp): TextUnit = with(LocalDensity.current) { dp.toSp() }

/** The font of the app's icon glyphs (placeholder: glyphs are plain characters). */
@Composable
fun iconFontFamily(): FontFamily = FontFamily.Default
