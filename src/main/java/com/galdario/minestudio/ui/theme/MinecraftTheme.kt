/*
 * Provides Minecraft-style visuals for Compose: hard text shadows, a beveled-border draw modifier
 * with card and button presets, and remembered tiled texture brushes. minecraftBevel paints
 * through drawBehind, so the bevel sits under the content and is redrawn with the current size.
 * The presets only pick colors and forward them to minecraftBevel. The brush functions load a
 * drawable bitmap and remember a ShaderBrush keyed on it.
 */
package com.galdario.minestudio.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galdario.minestudio.R

/**
 * A blurRadius of 0 gives a hard offset copy. Offsets are in pixels, not dp, so the shift does not
 * grow with screen density.
 */
val MinecraftShadow = Shadow(color = McBorderBlack, offset = Offset(2.5f, 2.5f), blurRadius = 0f)
val MinecraftTitleShadow = Shadow(color = Color(0xFF000000), offset = Offset(3.5f, 3.5f), blurRadius = 0f)

// ─── Bevel / Tiled-Texture Modifiers ─────────────────────────────────────────

fun Modifier.minecraftBevel(
    borderWidth: Dp = 2.dp,
    highlightColor: Color = McStoneHighlight,
    shadowColor: Color = McStoneShadow,
    outerBorderColor: Color = McBorderBlack,
    backgroundColor: Color = McStoneFill,
    isPressed: Boolean = false
): Modifier = this.drawBehind {
    // The border width is converted to pixels once. For example, 2.dp at density 2.5 gives bw =
    // 5f.
    val bw = borderWidth.toPx()
    val w = size.width
    val h = size.height

    // Background fill
    drawRect(backgroundColor, Offset.Zero, size)
    // Outer border
    drawRect(outerBorderColor, Offset.Zero, size, style = Stroke(bw))

    // When pressed, the two colors swap, so the lit edges move to the bottom-right and the control
    // looks pushed in.
    val topLeftColor = if (isPressed) shadowColor else highlightColor
    // The bottom and right edges are drawn last, so they cover the corners where they overlap the
    // top and left edges. For example, with w=100, h=40 and bw=5, the top edge is 90×5 at (5,5),
    // the right edge is 5×30 at (90,5), and the bottom edge starts at y=30.
    val bottomRightColor = if (isPressed) highlightColor else shadowColor

    // Top edge
    drawRect(topLeftColor, Offset(bw, bw), Size(w - 2 * bw, bw))
    // Left edge
    drawRect(topLeftColor, Offset(bw, bw), Size(bw, h - 2 * bw))
    // Bottom edge
    drawRect(bottomRightColor, Offset(bw, h - 2 * bw), Size(w - 2 * bw, bw))
    // Right edge
    drawRect(bottomRightColor, Offset(w - 2 * bw, bw), Size(bw, h - 2 * bw))
}

// Card preset on the obsidian card tone
fun Modifier.minecraftCardBevel(backgroundColor: Color = ObsidianCard): Modifier =
    this.minecraftBevel(
        borderWidth = 2.dp,
        highlightColor = Color(0xFF383E4D),
        shadowColor = Color(0xFF13151A),
        outerBorderColor = McBorderBlack,
        backgroundColor = backgroundColor
    )

/**
 * isPrimary picks the emerald colors instead of stone. The border width and outer color stay
 * fixed, and isPressed is passed through to swap the edges.
 */
fun Modifier.minecraftButtonBevel(
    isPrimary: Boolean = false,
    isPressed: Boolean = false
): Modifier {
    val highlight = if (isPrimary) McEmeraldHighlight else McStoneHighlight
    val shadow = if (isPrimary) McEmeraldShadow else McStoneShadow
    val fill = if (isPrimary) McEmeraldFill else McStoneFill

    return this.minecraftBevel(
        borderWidth = 2.dp,
        highlightColor = highlight,
        shadowColor = shadow,
        outerBorderColor = McBorderBlack,
        backgroundColor = fill,
        isPressed = isPressed
    )
}

// ─── Tiled Texture Brushes ────────────────────────────────────────────────────
// Repeating brushes built from the texture drawables.

@Composable
fun rememberMinecraftDeepslateBrush(): ShaderBrush {
    val bitmap = ImageBitmap.imageResource(R.drawable.mc_deepslate_bg)
    // The brush is keyed on the bitmap, so it is rebuilt only when a different bitmap instance is
    // returned.
    return remember(bitmap) {
        ShaderBrush(ImageShader(bitmap, TileMode.Repeated, TileMode.Repeated))
    }
}

@Composable
fun rememberMinecraftGrassBrush(): ShaderBrush {
    // With Clamp, areas taller than the texture repeat its edge row instead of the whole tile.
    val bitmap = ImageBitmap.imageResource(R.drawable.mc_grass_header)
    return remember(bitmap) {
        // Tile horizontally, clamp vertically.
        ShaderBrush(ImageShader(bitmap, TileMode.Repeated, TileMode.Clamp))
    }
}
