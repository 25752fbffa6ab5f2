/*
 * Renders one saved skin as a bordered card row: a text column that takes the spare width, then a
 * Load button and a delete icon. The card only formats fields of SavedSkin and forwards taps.
 * Loading, deleting and refreshing the list all happen in the caller through onLoad and onDelete.
 * It keeps no state, so it redraws from saved on every recomposition.
 */
package com.galdario.minestudio.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galdario.minestudio.data.repository.SavedSkin
import com.galdario.minestudio.ui.theme.GrassGreenDark
import com.galdario.minestudio.ui.theme.McBorderBlack
import com.galdario.minestudio.ui.theme.ObsidianCard
import com.galdario.minestudio.ui.theme.RedstoneRed
import com.galdario.minestudio.ui.theme.TextPrimary
import com.galdario.minestudio.ui.theme.TextSecondary
import com.galdario.minestudio.ui.theme.White

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One row of the load sheet: name, model type and save date, with Load and Delete.
 */
@Composable
fun SavedSkinItemCard(
    saved: SavedSkin,
    onLoad: () -> Unit,
    onDelete: () -> Unit
) {
    // A new formatter is made on each composition. It shows the abbreviated month, the day, the
    // year and 24-hour time, using the device's default locale and time zone. Date takes the
    // timestamp as milliseconds since the epoch.
    val date = SimpleDateFormat("MMM d, yyyy HH:mm", Locale.getDefault()).format(Date(saved.timestamp))

    // The 1.5 dp black border and 4 dp corners match the other blocky cards and buttons in these
    // components.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(4.dp),
        colors = CardDefaults.cardColors(containerColor = ObsidianCard),
        border = BorderStroke(1.5.dp, McBorderBlack)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text every pixel the buttons leave, so a long name wraps
            // instead of pushing Load and Delete off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = saved.name,
                    color = TextPrimary,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold
                )
                // Produces, for example, "Slim • " followed by the formatted date. isSlim alone
                // picks between the two model names.
                Text(
                    text = (if (saved.isSlim) "Slim" else "Classic") + " • " + date,
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The height is fixed at 34 dp with tight padding so the button stays compact within
            // the row.
            Button(
                onClick = onLoad,
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(containerColor = GrassGreenDark, contentColor = White),
                modifier = Modifier.height(34.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
            ) {
                Text("Load", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
            }
            // onDelete fires on the tap itself; this card asks for no confirmation.
            IconButton(onClick = onDelete) {
                // "Delete" is what screen readers announce for this icon-only button.
                Icon(Icons.Filled.Delete, contentDescription = "Delete", tint = RedstoneRed)
            }
        }
    }
}
