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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.cards.BookmarkIcon
import com.sollario.livesdk.ui.cards.BookmarkedIcon
import com.sollario.livesdk.ui.cards.ShareIcon
import com.sollario.livesdk.ui.cards.cardIcon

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
                        if (bookmarkToggle) BookmarkedIcon else BookmarkIcon,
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

// A speech bubble
private val CommentIcon = cardIcon("comment", filled = false) {
    moveTo(4f, 4f); lineTo(20f, 4f); lineTo(20f, 16f); lineTo(9f, 16f); lineTo(4f, 20f); close()
}
