/*
 * Draws two horizontally scrolling rows of chips: one chip per BodyPart, then one per PartFace,
 * each in declaration order. The chip equal to the current selection is marked. The selector keeps
 * no selection of its own. A tap only calls onPartSelect or onFaceSelect, and the highlight moves
 * once the caller passes the new value back in. SelectorChip supplies the shared chip look used by
 * both rows.
 */
package com.galdario.minestudio.ui.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galdario.minestudio.skin.model.BodyPart
import com.galdario.minestudio.skin.model.PartFace
import com.galdario.minestudio.ui.theme.GrassGreen
import com.galdario.minestudio.ui.theme.GrassGreenLight
import com.galdario.minestudio.ui.theme.ObsidianBorder
import com.galdario.minestudio.ui.theme.ObsidianCard
import com.galdario.minestudio.ui.theme.TextSecondary
import com.galdario.minestudio.ui.theme.White

/**
 * Picks the body part and the face of it that the 2D canvas shows.
 */
@Composable
fun SkinPartFaceSelector(
    selectedPart: BodyPart,
    selectedFace: PartFace,
    onPartSelect: (BodyPart) -> Unit,
    onFaceSelect: (PartFace) -> Unit
) {
    // The part row sits above the face row, 6 dp apart.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each row remembers its own scroll state, so scrolling the parts does not move the faces.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Enum order sets chip order, so reordering BodyPart reorders these chips.
            BodyPart.values().forEach { part ->
                SelectorChip(
                    label = part.displayName,
                    selected = selectedPart == part,
                    onClick = { onPartSelect(part) }
                )
            }
        }
        // This row has its own scroll state, separate from the part row's.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Choosing a part does not reset the face here; the caller decides what the face
            // becomes.
            PartFace.values().forEach { face ->
                SelectorChip(
                    label = face.displayName,
                    selected = selectedFace == face,
                    onClick = { onFaceSelect(face) }
                )
            }
        }
    }
}

/**
 * The chip style of the Creator's selectors: parts, faces, tools and layers.
 */
@Composable
internal fun SelectorChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // No leading icon is passed, so selection shows only through the container, label and border
    // colours.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        colors = FilterChipDefaults.filterChipColors(
            containerColor = ObsidianCard,
            labelColor = TextSecondary,
            selectedContainerColor = GrassGreen,
            selectedLabelColor = White
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = selected,
            borderColor = ObsidianBorder,
            selectedBorderColor = GrassGreenLight
        )
    )
}
