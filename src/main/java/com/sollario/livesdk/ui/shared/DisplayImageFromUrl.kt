/*
 * Shows an image from a url with Glide in Compose, with an optional border taken from the argument
 * or, failing that, from the section-front theme. The border is turned into a modifier, and a
 * remembered check decides whether the host activity can still take a load. A listener on the
 * request hides the whole image when loading fails, by setting remembered state that the render
 * condition reads.
 */
package com.sollario.livesdk.ui.shared

import android.app.Activity
import android.graphics.drawable.Drawable
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.integration.compose.CrossFade
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.Placeholder
import com.bumptech.glide.integration.compose.placeholder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.sollario.livesdk.appconfig.BorderStyle
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.ui.theme.LocalSectionFrontTheme
import com.sollario.livesdk.util.Util

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun DisplayImageFromUrl(url: String?,
                        modifier: Modifier = Modifier,
                        showProgress: Boolean = false,
                        imageScale: ContentScale = ContentScale.Crop,
                        loading: Placeholder = placeholder(ColorPainter(LocalCustomColorPalette.current.placeHolderColor)),
                        listener: RequestListener<Drawable>? = null,
                        imageBorder: BorderStyle? = null){
    val context = LocalContext.current
    // Computed again for each url. Only the failure listener changes it, setting it to false, so
    // after a failed load nothing is rendered until another url comes.
    val showImage = remember(url) { mutableStateOf(!(url.isNullOrEmpty()))}
    val sectionFrontTheme = LocalSectionFrontTheme.current
    var newModifier = modifier
    // The argument wins over the theme. With neither present, no border is drawn.
    val borderStyle = imageBorder ?: sectionFrontTheme?.imageBorder
    borderStyle?.let {
        // A missing height becomes 0. A missing color becomes transparent. Either one skips the
        // border, so a style with height 2 and a parsed color gives a 2.dp border, while one
        // without a color gives none.
        val height = (borderStyle.borderHeight ?: 0).dp
        val color = borderStyle.color?.let { Util().stringToColor(it) } ?: Color.Transparent
        if(height > 0.dp && color != Color.Transparent) {
            // Built on the caller's modifier, so the border is added outside whatever the caller
            // set.
            newModifier = modifier.border(height, color)
        }
    }

    // Glide must not load into an activity that is finishing or destroyed
    val showRemoteImage = remember(context) {
        // Keyed on the context, so this is checked only when that context is first seen. An
        // activity that starts finishing later is not checked again. Contexts that are not
        // activities are always allowed.
        when (context) {
            is FragmentActivity -> !context.isDestroyed && !context.isFinishing
            is Activity -> !context.isDestroyed && !context.isFinishing
            else -> true
        }
    }

    if(showImage.value && showRemoteImage) {
        GlideImage(
            model = url,
            contentDescription = "",
            modifier = newModifier.defaultMinSize(10.dp, 10.dp),
            contentScale = imageScale,
            loading = loading,
            failure = placeholder(ColorPainter(Color.Red)),
            transition = CrossFade
        ) { builder ->
            listener?.let { builder.addListener(it) }
            // Added after any caller listener, so both get the same callbacks.
            builder.addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    showImage.value = false
                    // Returning false lets Glide go on to show the red failure placeholder, until
                    // recomposition removes the image.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide set the loaded drawable itself.
                    return false
                }
            })
        }
    }
}
