package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R

/**
 * The article viewer's action bar: back, then audio, share, text size ("Aa"), bookmark and
 * commenting. Audio and text size show only for articles the viewer renders itself
 * ([isLoadArticleUrl] true), the bookmark only when the reader [hasAccess], commenting only when
 * the feature is on. With [useTopNav] the app's top navigation goes back, so no back button shows.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomActionBar(
    useTopNav: Boolean,
    bookmarkToggle: Boolean,
    hasAccess: Boolean,
    isLoadArticleUrl: Boolean,
    pressedBack: () -> Unit,
    pressedAudio: () -> Unit,
    pressedShare: () -> Unit,
    pressedAaa: () -> Unit,
    pressedBookmark: (Boolean) -> Unit,
    scrollBehavior: TopAppBarScrollBehavior?,
    hasCommentingFeature: Boolean,
    pressedCommenting: () -> Unit
) {
    TopAppBar(
        title = {},
        navigationIcon = {
            if (!useTopNav) {
                IconButton(onClick = pressedBack) {
                    Icon(painterResource(R.drawable.back), contentDescription = "Back", modifier = Modifier.size(24.dp))
                }
            }
        },
        actions = {
            if (isLoadArticleUrl) {
                IconButton(onClick = pressedAudio) {
                    Icon(painterResource(R.drawable.headphones), contentDescription = "Audio", modifier = Modifier.size(24.dp))
                }
            }
            IconButton(onClick = pressedShare) {
                Icon(ShareIcon, contentDescription = "Share")
            }
            if (isLoadArticleUrl) {
                IconButton(onClick = pressedAaa) {
                    Text("Aa", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            }
            if (hasAccess) {
                // The new state is passed on: bookmarked after this press unless it was before.
                IconButton(onClick = { pressedBookmark(!bookmarkToggle) }) {
                    Icon(
                        if (bookmarkToggle) BookmarkFilledIcon else BookmarkIcon,
                        contentDescription = if (bookmarkToggle) "Remove bookmark" else "Bookmark"
                    )
                }
            }
            if (hasCommentingFeature) {
                IconButton(onClick = pressedCommenting) {
                    Icon(CommentIcon, contentDescription = "Comments")
                }
            }
        },
        scrollBehavior = scrollBehavior
    )
}

private fun outlineIcon(name: String, filled: Boolean = false, pathData: androidx.compose.ui.graphics.vector.PathBuilder.() -> Unit): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).path(
        fill = if (filled) SolidColor(Color.Black) else null,
        stroke = SolidColor(Color.Black),
        strokeLineWidth = 2f,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round,
        pathBuilder = pathData
    ).build()

// An arrow leaving an open box
private val ShareIcon = outlineIcon("share") {
    moveTo(12f, 15f); lineTo(12f, 3f)
    moveTo(7f, 8f); lineTo(12f, 3f); lineTo(17f, 8f)
    moveTo(5f, 12f); lineTo(5f, 21f); lineTo(19f, 21f); lineTo(19f, 12f)
}

private fun bookmarkPath(builder: androidx.compose.ui.graphics.vector.PathBuilder) = with(builder) {
    moveTo(6f, 3f); lineTo(18f, 3f); lineTo(18f, 21f); lineTo(12f, 16f); lineTo(6f, 21f); close()
}

private val BookmarkIcon = outlineIcon("bookmark") { bookmarkPath(this) }
private val BookmarkFilledIcon = outlineIcon("bookmark_filled", filled = true) { bookmarkPath(this) }

// A speech bubble
private val CommentIcon = outlineIcon("comment") {
    moveTo(4f, 4f); lineTo(20f, 4f); lineTo(20f, 16f); lineTo(9f, 16f); lineTo(4f, 20f); close()
}
