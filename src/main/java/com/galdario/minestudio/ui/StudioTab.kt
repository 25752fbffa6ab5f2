package com.galdario.minestudio.ui

// The bottom navigation's tabs, in their order.
enum class StudioTab { ADDONS, SKINS, CREATOR, SETTINGS }
