package com.sollario.livesdk.appconfig

/** The remote app config, read with Gson from the content server's config.json. */
data class AppConfig(
    val app: App? = null,
    val tabs: List<TabsItem>? = null,
    val sections: List<SectionsItem>? = null,
    val mostReadSectionWidget: MostReadSectionWidget? = null,
    val translations: Map<String, String>? = null
)

data class App(
    val theme: Theme? = null,
    val autoRefreshArticleTabSwitching: Boolean? = null,
    val articlebaseurl: String? = null,
    // The page a Play tab whose value is "webview" shows
    val puzzleurl: String? = null,
    // What the reader SDK permits (ReaderManagerInstance.hasPermission), e.g. "commentingEnabled"
    val permissions: List<String>? = null
)

data class Theme(
    val brandcolor: String? = null,
    val sectionFrontTheme: SectionFrontTheme? = null,
    val themesettings: ThemeSettings? = null
)

data class ThemeSettings(
    val useTopNav: Boolean? = null,
    val useSecondaryFont: Boolean? = null
)

data class SectionFrontTheme(
    val dividerLine: BorderStyle? = null,
    val imageBorder: BorderStyle? = null
)

data class BorderStyle(
    val color: String? = null,
    val borderHeight: Int? = null
)

/** A bottom bar tab; `object` carries the subtabs, or the feed of a feed tab. */
data class TabsItem(
    val type: String? = null,
    val tabname: String? = null,
    val tabicon: String? = null,
    val darktabicon: String? = null,
    val value: String? = null,
    val `object`: TabObject? = null
)

data class TabObject(
    val tabItems: List<TabsItem>? = null,
    val feedguid: String? = null,
    val sectionname: String? = null
)

/** A section of the live screen, with its subsections (each one a feed). */
data class SectionsItem(
    val name: String? = null,
    val guid: String? = null,
    val subSections: List<DataItem>? = null
)

data class DataItem(
    val name: String? = null,
    val guid: String? = null,
    val feedguid: String? = null
)

data class MostReadSectionWidget(
    val feed: String? = null
)
