/*
 * Shows an add-on's icon in a fixed 120 dp dark rounded box, with the Extension icon as a
 * placeholder until Coil reports a successful load. The host is read from the same shared
 * preferences the installer uses, and AppUpdateChecker.normalize turns the icon path into a full
 * URL. The only local state is the loaded flag, which resets whenever the URL changes.
 */
package com.galdario.minestudio.ui.components

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.galdario.minestudio.data.api.AppUpdateChecker
import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.ui.theme.GrassGreenLight
import com.galdario.minestudio.ui.theme.ObsidianDark

/**
 * The add-on's icon as a banner. Curated icons are relative "/packs/..." paths, so they are
 * resolved against the configured server host the same way downloads are.
 */
@Composable
fun AddonBannerView(item: AddonItem) {
    val context = LocalContext.current
    // This is read once while the banner stays in composition, so a host changed later shows only
    // after the banner is recomposed from scratch. A null value falls back to catalog.example.
    val host = remember {
        context.getSharedPreferences("minestudio_prefs", Context.MODE_PRIVATE)
            .getString("server_host", "catalog.example") ?: "catalog.example"
    }
    val url = remember(host, item.iconUrl) {
        if (item.iconUrl.isBlank()) "" else AppUpdateChecker().normalize(host, item.iconUrl)
    }
    // The placeholder stays underneath until the image has actually loaded, so a missing icon or a
    // failed load leaves it visible.
    var loaded by remember(url) { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(ObsidianDark),
        contentAlignment = Alignment.Center
    ) {
        // The placeholder is drawn before the image, so the image covers it. Once loaded turns
        // true, the placeholder leaves composition.
        if (!loaded) {
            Icon(
                Icons.Filled.Extension,
                contentDescription = null,
                tint = GrassGreenLight,
                modifier = Modifier.size(48.dp)
            )
        }
        if (url.isNotBlank()) {
            // Crop fills the whole box and trims the edges of icons whose aspect ratio differs.
            AsyncImage(
                model = url,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                onSuccess = { loaded = true },
                onError = { loaded = false }
            )
        }
    }
}
