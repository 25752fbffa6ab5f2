/*
 * Fixes the app's Material 3 colors to a single dark scheme built from the theme's color
 * constants, used for every screen.
 */
package com.galdario.minestudio.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

// Always dark: the deepslate and obsidian palette is the app's only look.
private val MineStudioColorScheme = darkColorScheme(
    primary = GrassGreen,
    onPrimary = White,
    primaryContainer = GrassGreenDark,
    secondary = DiamondCyan,
    tertiary = GoldYellow,
    background = ObsidianDark,
    onBackground = TextPrimary,
    surface = ObsidianSurface,
    onSurface = TextPrimary,
    surfaceVariant = ObsidianCard,
    onSurfaceVariant = TextSecondary,
    outline = ObsidianBorder,
    outlineVariant = StoneBorder,
    error = RedstoneRed
)

/**
 * Wraps content in MaterialTheme with that fixed scheme; typography and shapes stay at Material
 * defaults.
 */
@Composable
fun MineStudioTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = MineStudioColorScheme, content = content)
}
