/*
 * Defines the app's fixed palette as top-level Compose Color constants in 0xAARRGGBB form, all
 * with alpha FF, so every color is fully opaque. The Stone names reuse the Obsidian values. The Mc
 * groups give highlight and shadow pairs, plus a fill for stone and emerald, for the bevel
 * modifiers in the theme.
 */
package com.galdario.minestudio.ui.theme

import androidx.compose.ui.graphics.Color

// ─── Brand ────────────────────────────────────────────────────────────────────
val GrassGreen = Color(0xFF38A14E)
val GrassGreenLight = Color(0xFF4AC264)
val GrassGreenDark = Color(0xFF1E5C2C)

// Obsidian
val ObsidianDark = Color(0xFF0B0E14)
val ObsidianSurface = Color(0xFF141820)
val ObsidianCard = Color(0xFF1A202C)
val ObsidianBorder = Color(0xFF2D3748)

// Stone names map to the obsidian palette values defined above.
val StoneDark = ObsidianDark
/**
 * These are aliases of the Obsidian constants, so changing an Obsidian value changes its Stone
 * name as well.
 */
val StoneSurface = ObsidianSurface
val StoneBorder = ObsidianBorder

// Diamond
val DiamondCyan = Color(0xFF2DE0D2)
val DiamondCyanDark = Color(0xFF0E5A54)

// ─── Accent Colors ─────────────────────────────────────────────────────────────
val GoldYellow = Color(0xFFFFB800)
val AmberGlow = Color(0xFFF59E0B)
val RedstoneRed = Color(0xFFEF4444)
val EmeraldGreen = Color(0xFF10B981)
val LapisBlue = Color(0xFF3B82F6)
val EnchantedPurple = Color(0xFFA855F7)

// ─── Text ──────────────────────────────────────────────────────────────────────
val White = Color(0xFFFFFFFF)
val TextPrimary = Color(0xFFF8FAFC)
val TextSecondary = Color(0xFF94A3B8)
val TextMuted = Color(0xFF64748B)

// ─── Bevel colors ─────────────────────────────────────────────────────────────
val McStoneHighlight = Color(0xFF6B7280)
/**
 * The highlight is lighter and the shadow darker than the fill, which makes a bevel read as
 * raised, and swapping them reads as pressed.
 */
val McStoneShadow = Color(0xFF16181F)
val McStoneFill = Color(0xFF282C37)
val McBorderBlack = Color(0xFF0D0E12)

val McEmeraldHighlight = Color(0xFF5BC86A)
val McEmeraldShadow = Color(0xFF1B5E20)
val McEmeraldFill = Color(0xFF2E7D32)

/**
 * The gold group has only a highlight and a shadow, with no fill color.
 */
val McGoldHighlight = Color(0xFFFFD54F)
val McGoldShadow = Color(0xFFB28704)
