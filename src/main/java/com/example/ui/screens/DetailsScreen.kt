/*
 * Renders one StreamContent as a scrolling page whose state comes from MainViewModel flows.
 * Favourites decide the heart icon and settings decide the language and accent colour, so both
 * refresh when those flows emit. Every action goes back to the view model (closing, toggling the
 * favourite, playing the item or an episode) except sharing, which builds a plain-text Intent here
 * and opens the system chooser. Fact formats the label and value lines under the plot.
 */
package com.example.ui.screens

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AppLanguage
import com.example.data.model.ContentType
import com.example.data.model.StreamContent
import com.example.ui.components.RemoteImage
import com.example.viewmodel.MainViewModel

/**
 * The selected item: backdrop, facts, play (live and movies), favourite, share, and for a series
 * its episodes 1..totalEpisodes once the server has answered. Back closes the page.
 */
@Composable
fun DetailsScreen(
    item: StreamContent,
    viewModel: MainViewModel
) {
    // Captured during composition because the click lambdas below run outside it and need a
    // Context to start activities and to pass to the view model's play calls.
    val context = LocalContext.current
    val favorites by viewModel.favorites.collectAsState()
    val settings by viewModel.settings.collectAsState()
    // Only ARABIC switches the labels; every other language value falls back to English.
    val isAr = settings.language == AppLanguage.ARABIC
    val accent = settings.accentColor.primaryColor
    // favorites holds ids, so membership is by id rather than by the whole StreamContent, and it
    // is recomputed each time the favorites flow emits.
    val isFavorite = item.id in favorites

    // Intercepts the system back press while this screen is composed, so back goes through
    // closeDetails instead of leaving the activity; the header's back button calls the same
    // method.
    BackHandler { viewModel.closeDetails() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
    ) {
        Box(modifier = Modifier.fillMaxWidth().height(220.dp)) {
            // Falls back to coverImage when backgroundImage is null. The image fills the 220dp
            // header, and because Box stacks its children the button row is drawn over it.
            RemoteImage(
                url = item.backgroundImage ?: item.coverImage,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize()
            )
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                // The translucent black circle behind the white icon keeps it readable over a
                // bright backdrop.
                IconButton(
                    onClick = { viewModel.closeDetails() },
                    modifier = Modifier.background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(50)).testTag("details_back"),
                    content = DetailsScreenIcons.backIcon
                )
                // A weighted empty Box takes all spare width, which pushes the share button to the
                // far end of the row.
                Box(modifier = Modifier.weight(1f))
                // The shared text is the title, a newline, then streamUrl. The chooser is titled
                // with the item's title, so the user picks the target app on every share.
                IconButton(
                    onClick = {
                        val send = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, item.title)
                            putExtra(Intent.EXTRA_TEXT, "${item.title}\n${item.streamUrl}")
                        }
                        context.startActivity(Intent.createChooser(send, item.title))
                    },
                    modifier = Modifier.background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(50)).testTag("details_share"),
                    content = DetailsScreenIcons.shareIcon
                )
            }
        }
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = item.title,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            // listOfNotNull drops missing fields, so no empty separators appear. For example, year
            // 2020, rating 7.5, quality null and genre Drama give "2020  •  ★ 7.5  •  Drama"; with
            // all four null the line is empty.
            Text(
                text = listOfNotNull(item.year, item.rating?.let { "★ $it" }, item.quality, item.genre).joinToString("  •  "),
                color = accent,
                fontSize = 13.sp
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A series gets no play button; its episode rows further down are the way to start
                // playback.
                if (item.contentType != ContentType.SERIES) {
                    Button(
                        onClick = { viewModel.playStreamDirectly(context, item) },
                        colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.Black),
                        modifier = Modifier.testTag("details_play")
                    ) {
                        Icon(Icons.Default.PlayArrow, contentDescription = null)
                        Text(if (isAr) "مشاهدة الآن" else "Watch now", fontWeight = FontWeight.Bold)
                    }
                }
                // The icon, its description and its tint all follow isFavorite, which only changes
                // once the favorites flow emits after toggleFavorite.
                IconButton(onClick = { viewModel.toggleFavorite(item) }, modifier = Modifier.testTag("details_favorite")) {
                    Icon(
                        imageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        contentDescription = if (isFavorite) "Remove favourite" else "Add favourite",
                        tint = if (isFavorite) accent else MaterialTheme.colorScheme.onBackground
                    )
                }
            }
            // Plot, director and cast each render only when non-null. An empty string still
            // renders, for example as "Director: " through Fact.
            item.plot?.let { Text(it, color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp) }
            item.director?.let { Fact(if (isAr) "المخرج" else "Director", it) }
            item.cast?.let { Fact(if (isAr) "الممثلون" else "Cast", it) }
            if (item.contentType == ContentType.SERIES) {
                Text(
                    text = if (isAr) "الحلقات (${item.totalEpisodes})" else "Episodes (${item.totalEpisodes})",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // The range is inclusive and is empty when totalEpisodes is 0 or less, leaving
                // only the heading; with 3 it builds Episode 1, 2 and 3. All rows are composed at
                // once inside the scrolling Column, not lazily.
                for (episode in 1..item.totalEpisodes) {
                    // Modifier order matters here. clip then background gives rounded rows,
                    // clickable before padding makes the whole padded area tappable, and each row
                    // gets its own tag, such as episode_2.
                    Text(
                        text = if (isAr) "الحلقة $episode" else "Episode $episode",
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(MaterialTheme.colorScheme.surface)
                            .clickable { viewModel.playEpisodeDirectly(context, item, 1, episode) }
                            .padding(12.dp)
                            .testTag("episode_$episode")
                    )
                }
            }
        }
    }
}

/** A "label: value" line, used by the details and settings screens. */
@Composable
internal fun Fact(label: String, value: String) {
    // Joins label and value with a colon; Fact("Cast", "A, B") shows "Cast: A, B".
    Text(
        text = "$label: $value",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp
    )
}
