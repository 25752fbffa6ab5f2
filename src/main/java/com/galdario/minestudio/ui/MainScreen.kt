/*
 * Builds the app's root screen: a scaffold whose bottom bar switches among four tab screens
 * through one remembered tab value, drawn over a shared textured backdrop. A single skin editor
 * engine is created here and handed to the creator tab. The skins tab's edit callback loads a
 * bitmap into that same engine and then switches to the creator tab, which is how a chosen skin
 * reaches the editor. The private top bar stacks a grass-textured strip above a title row with two
 * icons.
 */
package com.galdario.minestudio.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ViewInAr
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galdario.minestudio.skin.model.SkinEditorEngine
import com.galdario.minestudio.ui.screens.AddonsScreen
import com.galdario.minestudio.ui.screens.SettingsScreen
import com.galdario.minestudio.ui.screens.SkinCreatorScreen
import com.galdario.minestudio.ui.screens.SkinsScreen
import com.galdario.minestudio.ui.theme.GoldYellow
import com.galdario.minestudio.ui.theme.GrassGreenLight
import com.galdario.minestudio.ui.theme.McBorderBlack
import com.galdario.minestudio.ui.theme.ObsidianSurface
import com.galdario.minestudio.ui.theme.rememberMinecraftDeepslateBrush
import com.galdario.minestudio.ui.theme.rememberMinecraftGrassBrush
import com.galdario.minestudio.ui.theme.TextMuted
import com.galdario.minestudio.ui.theme.TextPrimary
import com.galdario.minestudio.ui.theme.TextSecondary

/**
 * Main app shell: a [Scaffold] with top bar, bottom navigation and a
 * deepslate backdrop shared by all tabs.
 */
@Composable
fun MainScreen() {
    // Starts on the add-ons tab. Every navigation item click and the skins edit callback write
    // this value, and the when block below reads it to choose the content.
    var activeTab by remember { mutableStateOf(StudioTab.ADDONS) }

    // Kept with remember so the same instance survives recompositions and tab switches. Both the
    // skins callback and the creator screen use this one instance.
    val skinEditorEngine = remember { SkinEditorEngine() }
    val deepslateBrush = rememberMinecraftDeepslateBrush()

    Scaffold(
        topBar = { StudioTopBar() },
        bottomBar = {
            NavigationBar(
                containerColor = ObsidianSurface,
                tonalElevation = 6.dp,
                modifier = Modifier.drawBehind {
                    // Two stacked stripes along the top edge
                    val stripe = 2.dp.toPx()
                    // The first stripe runs from y=0 to the stripe height. The second starts at
                    // that height, so the two never overlap: at 3x density, stripe is 6px, giving
                    // rows 0–6 and 6–12.
                    drawRect(McBorderBlack, Offset.Zero, Size(size.width, stripe))
                    drawRect(Color(0xFF383E4D), Offset(0f, stripe), Size(size.width, stripe))
                }
            ) {
                // This one color set is shared by all four items. Selected items get a gold icon
                // and label, and unselected ones use the secondary and muted text colors.
                val navItemColors = NavigationBarItemDefaults.colors(
                    selectedIconColor = GoldYellow,
                    selectedTextColor = GoldYellow,
                    indicatorColor = Color(0xFF2C3240),
                    unselectedIconColor = TextSecondary,
                    unselectedTextColor = TextMuted
                )
                // An item is selected only when activeTab equals its tab. Because activeTab holds
                // one value, exactly one item is highlighted at a time, and a click only reassigns
                // it.
                NavigationBarItem(
                    selected = activeTab == StudioTab.ADDONS,
                    onClick = { activeTab = StudioTab.ADDONS },
                    icon = { Icon(Icons.Filled.Extension, contentDescription = "Add-Ons") },
                    label = { Text("Add-Ons", fontSize = 10.sp, maxLines = 1) },
                    colors = navItemColors
                )
                NavigationBarItem(
                    selected = activeTab == StudioTab.SKINS,
                    onClick = { activeTab = StudioTab.SKINS },
                    icon = { Icon(Icons.Filled.Person, contentDescription = "Skins") },
                    label = { Text("Skins", fontSize = 10.sp, maxLines = 1) },
                    colors = navItemColors
                )
                // This tab can also be reached without this item, through the skins tab's edit
                // callback.
                NavigationBarItem(
                    selected = activeTab == StudioTab.CREATOR,
                    onClick = { activeTab = StudioTab.CREATOR },
                    icon = { Icon(Icons.Filled.Brush, contentDescription = "Creator") },
                    label = { Text("Creator", fontSize = 10.sp, maxLines = 1) },
                    colors = navItemColors
                )
                NavigationBarItem(
                    selected = activeTab == StudioTab.SETTINGS,
                    onClick = { activeTab = StudioTab.SETTINGS },
                    icon = { Icon(Icons.Filled.Settings, contentDescription = "Settings") },
                    label = { Text("Settings", fontSize = 10.sp, maxLines = 1) },
                    colors = navItemColors
                )
            }
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(deepslateBrush)
                .padding(paddingValues)
        ) {
            // Sibling boxes stack in order, so this 35% black layer draws over the backdrop and
            // under the active screen. Because it sits inside the padded area, it darkens only the
            // region between the bars.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.35f))
            )
            // Only the active tab's screen is in composition, so switching tabs discards each
            // screen's remembered state. The editor engine is the exception, because it is held
            // above this block.
            when (activeTab) {
                StudioTab.ADDONS -> AddonsScreen()
                // The bitmap is loaded into the shared engine before the tab changes. When the
                // creator screen next composes, it finds that bitmap already in place.
                StudioTab.SKINS -> SkinsScreen(
                    onEditSkin = { bitmap ->
                        skinEditorEngine.loadBitmap(bitmap)
                        activeTab = StudioTab.CREATOR
                    }
                )
                // This receives the same engine instance every time, so edits carry over when
                // leaving and returning to this tab for as long as MainScreen stays composed.
                StudioTab.CREATOR -> SkinCreatorScreen(engine = skinEditorEngine)
                StudioTab.SETTINGS -> SettingsScreen()
            }
        }
    }
}

/**
 * Top bar passed to the scaffold. A textured strip sits over a bordered title row.
 */
@Composable
private fun StudioTopBar() {
    val grassStrip = rememberMinecraftGrassBrush()
    // The status-bar inset applies to the whole column, so both the strip and the surface sit
    // below the status bar.
    Column(modifier = Modifier
        .fillMaxWidth()
        .statusBarsPadding()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(14.dp)
                .background(grassStrip)
        )
        Surface(
            color = ObsidianSurface,
            tonalElevation = 4.dp,
            border = BorderStroke(1.dp, McBorderBlack),
        ) {
            Row(
                modifier = Modifier
                    .padding(horizontal = 12.dp, vertical = 10.dp)
                    .drawBehind {
                        // drawBehind comes after padding in the chain, so size is the inner area.
                        // The 3dp line is therefore inset 12dp on each side and sits 10dp above
                        // the surface's bottom. With an inner height of 40px at density 1, it
                        // spans y=37 to 40.
                        drawRect(Color(0xFF5C5C5C), Offset(0f, size.height - 3.dp.toPx()), Size(size.width, 3.dp.toPx()))
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Its null content description means accessibility services skip this decorative
                // icon.
                Icon(
                    imageVector = Icons.Filled.AutoAwesome,
                    contentDescription = null,
                    tint = GoldYellow,
                    modifier = Modifier.size(24.dp)
                )
                Spacer(modifier = Modifier.width(10.dp))
                // Weight 1f takes all leftover row width, which pushes the trailing icon to the
                // far edge.
                Column(modifier = Modifier.weight(1f)) {
                    // A small muted label placed above the bold app title.
                    Text(
                        text = "Sample Homestead Co",
                        style = MaterialTheme.typography.labelSmall,
                        color = TextMuted
                    )
                    Text(
                        text = "MineStudio",
                        style = MaterialTheme.typography.titleSmall,
                        color = TextPrimary,
                        fontWeight = FontWeight.Bold
                    )
                }
                Icon(
                    imageVector = Icons.Filled.ViewInAr,
                    contentDescription = "3D preview (coming soon)",
                    tint = GrassGreenLight,
                    modifier = Modifier.size(24.dp)
                )
            }
        }
    }
}
