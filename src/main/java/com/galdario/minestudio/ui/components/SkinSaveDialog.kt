/*
 * Shows a modal dialog that asks for a name and a body model (Classic or Slim) before saving a
 * skin. The typed name and the chosen model live in local Compose state that is seeded from the
 * caller's initial values. Nothing is handed back until Save is pressed, and then both values go
 * out together through onSave. Cancel and any outside dismissal both go through onDismiss, so the
 * caller decides when the dialog leaves the screen.
 */
package com.galdario.minestudio.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galdario.minestudio.ui.theme.GrassGreen
import com.galdario.minestudio.ui.theme.GrassGreenLight
import com.galdario.minestudio.ui.theme.ObsidianBorder
import com.galdario.minestudio.ui.theme.ObsidianCard
import com.galdario.minestudio.ui.theme.ObsidianSurface
import com.galdario.minestudio.ui.theme.TextPrimary
import com.galdario.minestudio.ui.theme.TextSecondary
import com.galdario.minestudio.ui.theme.White

/**
 * The caller must remove this dialog from composition inside onDismiss or onSave, because neither
 * button hides it here. The onSave callback gets the trimmed name and true when Slim is selected.
 */
@Composable
fun SkinSaveDialog(
    initialName: String = "My Skin",
    initialSlim: Boolean = false,
    onDismiss: () -> Unit,
    onSave: (name: String, slim: Boolean) -> Unit
) {
    // The remember call has no key, so initialName is read only on first composition. If the
    // caller later passes a different initialName, the field keeps its current text.
    var skinName by remember { mutableStateOf(initialName) }
    // Like the name, this seeds once from initialSlim and then follows only the chip clicks below.
    var selectedSlim by remember { mutableStateOf(initialSlim) }

    // The Save button trims the name and falls back to the fixed "My Skin" when the result is
    // blank, not to initialName. For example, "  Steve  " saves as "Steve", and "   " saves as "My
    // Skin".
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onSave(skinName.trim().ifBlank { "My Skin" }, selectedSlim) },
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = GrassGreen,
                    contentColor = White
                )
            ) {
                Text("Save")
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                colors = ButtonDefaults.textButtonColors(contentColor = TextSecondary)
            ) {
                // Cancel calls the same onDismiss as onDismissRequest (back press or a tap
                // outside), so the caller cannot tell the two apart.
                Text("Cancel")
            }
        },
        title = {
            Text(text = "Save Skin", fontWeight = FontWeight.ExtraBold)
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The two flags and callbacks are the only outputs. The helper text does not
                // change any state.
                Text(
                    text = "Save your progress so you can load and continue editing anytime.",
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodySmall
                )

                // Each edit is stored untrimmed, so leading and trailing spaces stay visible while
                // typing and are removed only when Save is pressed.
                OutlinedTextField(
                    value = skinName,
                    onValueChange = { skinName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Saved skin name") },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        focusedContainerColor = ObsidianSurface,
                        unfocusedContainerColor = ObsidianSurface,
                        focusedBorderColor = GrassGreenLight,
                        unfocusedBorderColor = ObsidianBorder
                    )
                )

                // Model selector
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label sits at the start of the row, and SpaceBetween pushes the chip
                    // pair to the far end.
                    Text("Model Type", color = TextSecondary, style = MaterialTheme.typography.labelMedium)
                    // The two chips act as a radio pair driven by one Boolean. Classic is selected
                    // exactly when Slim is not, so one chip is always marked.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Clicking Classic only ever sets false, so tapping it again while it is
                        // selected leaves it selected. The border's selected flag repeats the
                        // chip's own flag so the highlighted border matches the fill.
                        FilterChip(
                            selected = !selectedSlim,
                            onClick = { selectedSlim = false },
                            label = { Text("Classic") },
                            colors = FilterChipDefaults.filterChipColors(
                                containerColor = ObsidianSurface,
                                labelColor = TextSecondary,
                                selectedContainerColor = GrassGreen,
                                selectedLabelColor = White
                            ),
                            border = FilterChipDefaults.filterChipBorder(
                                enabled = true,
                                selected = !selectedSlim,
                                borderColor = ObsidianBorder,
                                selectedBorderColor = GrassGreenLight
                            )
                        )
                        // Slim mirrors Classic with the flag flipped. Tapping it while it is
                        // selected keeps it selected, and its border state is tied to the same
                        // selectedSlim value.
                        FilterChip(
                            selected = selectedSlim,
                            onClick = { selectedSlim = true },
                            label = { Text("Slim") },
                            colors = FilterChipDefaults.filterChipColors(
                                containerColor = ObsidianSurface,
                                labelColor = TextSecondary,
                                selectedContainerColor = GrassGreen,
                                selectedLabelColor = White
                            ),
                            border = FilterChipDefaults.filterChipBorder(
                                enabled = true,
                                selected = selectedSlim,
                                borderColor = ObsidianBorder,
                                selectedBorderColor = GrassGreenLight
                            )
                        )
                    }
                }
            }
        },
        containerColor = ObsidianCard,
        titleContentColor = TextPrimary,
        textContentColor = TextSecondary
    )
}
