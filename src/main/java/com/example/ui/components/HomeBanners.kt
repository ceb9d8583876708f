/*
 * Builds the two animated home banners. AnimatedSlidingBanner keeps a slide index that a coroutine
 * advances on a timer, crossfades between the items and marks the position with dots.
 * AnimatedTickerBanner scrolls one line of text without end. Both take their colours and data from
 * the caller and keep no state beyond what they remember.
 */
package com.example.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AppLanguage
import com.example.data.model.StreamContent
import kotlinx.coroutines.delay

/**
 * Shows the items one at a time, moving to the next every few seconds. Each slide shows the
 * backdrop, the title and a details button that calls onItemClick. An empty list shows nothing.
 */
@Composable
fun AnimatedSlidingBanner(
    heroItems: List<StreamContent>,
    primaryColor: Color,
    onItemClick: (StreamContent) -> Unit
) {
    // The early return means the modulo below never divides by zero and heroItems[index] is never
    // read from an empty list.
    if (heroItems.isEmpty()) return
    // Keyed on the list, so a new list starts again at its first item rather than keeping an index
    // that could exceed its size.
    var index by remember(heroItems) { mutableIntStateOf(0) }
    // Restarts with each new list and cancels the old loop; the loop also stops when the banner
    // leaves composition. The delay comes first, so the first item stays up for the full five
    // seconds.
    LaunchedEffect(heroItems) {
        while (true) {
            delay(5_000)
            // Wraps to the start, so with 3 items the index runs 0, 1, 2, 0.
            index = (index + 1) % heroItems.size
        }
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .height(200.dp)
            .clip(RoundedCornerShape(16.dp))
    ) {
        // Crossfade compares items by value, so two equal items in a row, such as the single item
        // of a one-item list, show no transition.
        Crossfade(targetState = heroItems[index], label = "banner_slide") { shown ->
            Box(modifier = Modifier.fillMaxSize()) {
                // Prefers the wide backdrop and falls back to the cover; if both are null,
                // RemoteImage shows only its placeholder.
                RemoteImage(
                    url = shown.backgroundImage ?: shown.coverImage,
                    contentDescription = shown.title,
                    modifier = Modifier.fillMaxSize()
                )
                // Darkens the lower part so the white title and button stay readable over any
                // image.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f))))
                )
                Column(modifier = Modifier.align(Alignment.BottomStart).padding(16.dp)) {
                    Text(
                        text = shown.title,
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        modifier = Modifier.testTag("banner_title")
                    )
                    // Uses shown rather than heroItems[index], so each frame's button opens the
                    // item that frame draws.
                    OutlinedButton(
                        onClick = { onItemClick(shown) },
                        border = BorderStroke(1.dp, primaryColor),
                        content = AnimatedSlidingBannerButtons.detailsButtonContent,
                        modifier = Modifier.padding(top = 8.dp).testTag("banner_details_button")
                    )
                }
            }
        }
        Row(
            modifier = Modifier.align(Alignment.BottomEnd).padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // One dot per item, with the current one larger and in the accent colour, so a long
            // list gives a long row of dots.
            heroItems.indices.forEach { i ->
                Box(
                    modifier = Modifier
                        .size(if (i == index) 10.dp else 6.dp)
                        .clip(CircleShape)
                        .background(if (i == index) primaryColor else Color.White.copy(alpha = 0.5f))
                )
            }
        }
    }
}

/**
 * One scrolling line: the remote announcement when there is one, else a greeting in the chosen
 * language. Rocket mode scrolls it faster.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AnimatedTickerBanner(
    language: AppLanguage,
    primaryColor: Color,
    isRocketMode: Boolean,
    customCrawl: String?
) {
    // A blank announcement counts as none, so text of only spaces still gives the greeting.
    val text = customCrawl?.takeIf { it.isNotBlank() }
        ?: if (language == AppLanguage.ARABIC) "أهلاً بكم في YAMOR TV • استمتعوا بالقنوات المباشرة والأفلام والمسلسلات"
        else "Welcome to YAMOR TV • Enjoy live channels, movies and series"
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(primaryColor.copy(alpha = 0.15f))
            .padding(horizontal = 10.dp, vertical = 6.dp)
    ) {
        // basicMarquee scrolls only when the text is wider than the box; Int.MAX_VALUE iterations
        // keep it going while it is shown. Rocket mode scrolls at 90 dp per second instead of 40.
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 13.sp,
            maxLines = 1,
            modifier = Modifier
                .basicMarquee(iterations = Int.MAX_VALUE, velocity = if (isRocketMode) 90.dp else 40.dp)
                .testTag("ticker_text")
        )
    }
}
