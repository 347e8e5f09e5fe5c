/*
 * Shows a swipeable onboarding carousel whose slides, taken from the file-level list, each show a
 * looping Lottie illustration, a headline and body text, with a row of dots tracking the current
 * page. The Next and Back buttons move the pager one page at a time through a coroutine scope tied
 * to the composition. The Skip button and the final Sign in button both run navigateToSignIn. That
 * function calls markIntroSeen and then replaces the whole navigation stack with the sign-in
 * screen. The page count, the last-slide check and the indicator all read the same slides list, so
 * adding or removing a slide needs no other change.
 */
package com.garmenix.project.ui.screens.onboarding

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.generated.resources.Res
import com.garmenix.project.ui.screens.authentication.SignInScreen
import io.github.alexzhirkevich.compottie.Compottie
import io.github.alexzhirkevich.compottie.LottieCompositionSpec
import io.github.alexzhirkevich.compottie.animateLottieCompositionAsState
import io.github.alexzhirkevich.compottie.rememberLottieComposition
import io.github.alexzhirkevich.compottie.rememberLottiePainter
import kotlinx.coroutines.launch
import com.garmenix.project.generated.resources.onboarding_intro_back
import com.garmenix.project.generated.resources.onboarding_intro_next
import com.garmenix.project.generated.resources.onboarding_intro_sign_in
import com.garmenix.project.generated.resources.onboarding_intro_skip
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

class OnboardingIntroScreen : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if this screen is composed outside a Voyager navigator.
        val navigator = LocalNavigator.currentOrThrow
        val preferenceManager: OnboardingPreferenceManager = koinInject()
        val scope = rememberCoroutineScope()
        // The page count is a lambda over the slides list, so the pager has four pages, indexed 0
        // to 3.
        val pagerState = rememberPagerState(pageCount = { slides.size })
        // With four slides the last index is 3, so this is true only on the final page and is
        // recomputed whenever currentPage changes.
        val isLastSlide = pagerState.currentPage == slides.lastIndex

        // Inside the coroutine markIntroSeen runs first and replaceAll only after it returns;
        // replaceAll drops the intro from the back stack, so pressing back after sign-in cannot
        // return here.
        fun navigateToSignIn() {
            scope.launch {
                markIntroSeen(preferenceManager)
                navigator.replaceAll(SignInScreen())
            }
        }

        // animateScrollToPage is a suspend call, so it must be launched; callers pass currentPage
        // plus or minus one, and the buttons that call it are hidden at the ends, which keeps the
        // target between 0 and 3.
        fun goToPage(page: Int) {
            scope.launch {
                pagerState.animateScrollToPage(page)
            }
        }

        // The centred Column holds the main content, while the Back and Skip buttons are later
        // children aligned to the top corners, so they are drawn over it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .safeDrawingPadding(),
            contentAlignment = Alignment.Center,
        ) {
            // Capping the width at 560dp keeps the layout narrow on wide screens; fillMaxWidth
            // then fills up to that cap.
            Column(
                modifier = Modifier
                    .widthIn(max = 560.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 48.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // weight(1f) gives the pager whatever height remains after the spacers, indicator
                // and button take theirs.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                ) { page ->
                    SlideContent(slide = slides[page])
                }

                Spacer(modifier = Modifier.height(40.dp))

                IntroProgressIndicator(
                    currentSlide = pagerState.currentPage,
                    total = slides.size,
                )

                Spacer(modifier = Modifier.height(40.dp))

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The same slot shows either Next or Sign in; on the last page there is no
                    // next page to scroll to, so the button switches to navigation.
                    if (!isLastSlide) {
                        Button(
                            onClick = { goToPage(pagerState.currentPage + 1) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(stringResource(Res.string.onboarding_intro_next))
                        }
                    } else {
                        Button(
                            onClick = ::navigateToSignIn,
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(stringResource(Res.string.onboarding_intro_sign_in))
                        }
                    }
                }
            }

            // The back arrow appears only from page 1 onward, so currentPage - 1 never goes below
            // 0.
            if (pagerState.currentPage > 0) {
                IconButton(
                    onClick = { goToPage(pagerState.currentPage - 1) },
                    modifier = Modifier
                        .align(androidx.compose.ui.Alignment.TopStart)
                        .padding(horizontal = 16.dp, vertical = 24.dp),
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(Res.string.onboarding_intro_back),
                    )
                }
            }

            // Skip is hidden on the last slide because the main button there already runs the same
            // navigation.
            if (!isLastSlide) {
                TextButton(
                    onClick = ::navigateToSignIn,
                    modifier = Modifier
                        .align(androidx.compose.ui.Alignment.TopEnd)
                        .padding(horizontal = 16.dp, vertical = 24.dp),
                ) {
                    Text(stringResource(Res.string.onboarding_intro_skip))
                }
            }
        }
    }
}

/**
 * List order is pager order; only the third slide overrides speed and only the fourth overrides
 * contentScale, and the others keep whatever defaults IntroSlide declares.
 */
private val slides = listOf(
    IntroSlide(
        lottieFile = "files/onboarding_welcome.json",
        headline = "Know if you're making money — today",
        body = "Not from receipts or a logbook. Not weeks later. The moment a sale " +
            "happens — on your phone or at the till."
    ),
    IntroSlide(
        lottieFile = "files/onboarding_margin.json",
        headline = "Some products are quietly losing you money",
        body = "See which items are actually worth stocking and which ones are " +
            "eating your margin, product by product."
    ),
    IntroSlide(
        lottieFile = "files/onboarding_inventory.json",
        headline = "Know what changed while you were away",
        body = "Every sale, stock adjustment, and cash movement is logged — so " +
            "shrinkage, theft, and \"missing\" stock stop hiding in the numbers.",
        speed = 0.45f
    ),
    IntroSlide(
        lottieFile = "files/onboarding_shop.json",
        headline = "Run your shop with confidence",
        body = "Sign in to your existing account or create a new one — free to " +
            "start, no card required.",
        contentScale = 2f
    )
)

/**
 * The column scrolls vertically so that a long body still fits inside a page on short screens,
 * since the pager's height is limited by its weight.
 */
@Composable
private fun SlideContent(slide: IntroSlide) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Illustration container
        Box(
            modifier = Modifier
                .size(128.dp)
                .clip(RoundedCornerShape(32.dp))
                .background(
                    MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f),
                    RoundedCornerShape(32.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            // Reload the animation whenever the slide's file changes
            val composition by rememberLottieComposition(slide.lottieFile) {
                // The JSON is read from the compose resources at the slide's path and decoded from
                // bytes with decodeToString, which uses UTF-8, before it is handed to Compottie as
                // a string.
                LottieCompositionSpec.JsonString(
                    Res.readBytes(slide.lottieFile).decodeToString()
                )
            }
            // Progress loops without end at the slide's speed; at 0.45 the third animation plays
            // at a little under half its normal rate.
            val progress by animateLottieCompositionAsState(
                composition = composition,
                iterations = Compottie.IterateForever,
                speed = slide.speed
            )
            // The 112dp image sits inside the 128dp box. scale enlarges only what is drawn, not
            // the layout, and the box's clip trims any overflow; with contentScale 2f the drawing
            // spans 224dp but shows only within the rounded 128dp square.
            Image(
                painter = rememberLottiePainter(
                    composition = composition,
                    progress = { progress }
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(112.dp)
                    .scale(slide.contentScale)
            )
        }

        Spacer(Modifier.height(28.dp))

        Text(
            text = slide.headline,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onBackground
        )

        Spacer(Modifier.height(16.dp))

        // The line height is 1.5 times the bodyLarge font size, so a 16sp font would get 24sp
        // lines.
        Text(
            text = slide.body,
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            lineHeight = MaterialTheme.typography.bodyLarge.fontSize * 1.5
        )
    }
}

/**
 * One dot is drawn for each slide, and the dot matching currentSlide stretches into a wider,
 * primary-coloured pill.
 */
@Composable
private fun IntroProgressIndicator(currentSlide: Int, total: Int) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each index gets its own animateFloatAsState, so when the page changes the old dot
        // shrinks and the new one grows at the same time.
        repeat(total) { index ->
            val isActive = index == currentSlide
            // The widths are plain floats converted to dp below, so the spring animates a number:
            // for example, moving from page 0 to 1 sends dot 0 from 28 toward 8 and dot 1 from 8
            // toward 28.
            val targetWidth = if (isActive) 28f else 8f
            val width by animateFloatAsState(
                targetValue = targetWidth,
                animationSpec = spring(stiffness = Spring.StiffnessMedium),
                label = "dot_width_$index"
            )
            // With an 8dp height and a 4dp corner radius, an 8dp-wide dot is a circle and a
            // 28dp-wide dot is a pill with round ends.
            Box(
                modifier = Modifier
                    .size(width = width.dp, height = 8.dp)
                    .background(
                        color = if (isActive) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.outline,
                        shape = RoundedCornerShape(4.dp)
                    )
            )
        }
    }
}
