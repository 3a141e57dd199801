package com.sollario.livesdk.screens.articleviewerscreen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel

/** The smallest and largest text size positions; the slider stops at 3, 6, 9, 12 and 15. */
const val FONT_SLIDER_MIN = 3f
const val FONT_SLIDER_MAX = 15f

/**
 * The text size slider, shown while the view model's showSlider is set. Moving it sets the view
 * model's sliderPosition, which the article pages turn into their font multiplier.
 */
@Composable
fun FontSlider(viewModel: ArticleViewerViewModel) {
    AnimatedVisibility(viewModel.showSlider) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
        ) {
            Text("A", fontSize = 14.sp)
            Slider(
                value = viewModel.sliderPosition,
                onValueChange = { viewModel.sliderPosition = it },
                valueRange = FONT_SLIDER_MIN..FONT_SLIDER_MAX,
                steps = 3,
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp).testTag("FontSlider")
            )
            Text("A", fontSize = 22.sp)
        }
    }
}
