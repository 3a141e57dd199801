package com.sollario.livesdk.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.sollario.livesdk.appconfig.SectionFrontTheme

/** The colours the SDK's screens read. */
data class CustomColorPalette(
    val accent: Color = Color(0xFF1565C0),
    val background: Color = Color.White,
    val dividerColor: Color = Color(0xFFDDDDDD),
    val iconTintColor: Color = Color(0xFF222222),
    val placeHolderColor: Color = Color(0xFFE0E0E0),
    val statusBarColor: Color = Color.White,
    val textColor: Color = Color(0xFF111111),
    val secondaryTextColor: Color = Color(0xFF6E6E73),
    val uniqueGrayColor: Color = Color(0xFF8E8E93)
)

val LocalCustomColorPalette = staticCompositionLocalOf { CustomColorPalette() }

/** The config's section front theme (divider lines, image borders), null when the config has none. */
val LocalSectionFrontTheme = staticCompositionLocalOf<SectionFrontTheme?> { null }

/** The host app's theme, which views the SDK hosts outside the app's compose tree wrap themselves in. */
object ThemeBridge {
    var wrapWithAppTheme: (@Composable (@Composable () -> Unit) -> Unit)? = null
}
