package com.garmenix.project.ui.screens.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.ui.screens.authentication.SignInScreen
import kotlinx.coroutines.launch
import odapos.composeapp.generated.resources.Res
import odapos.composeapp.generated.resources.onboarding_intro_back
import odapos.composeapp.generated.resources.onboarding_intro_next
import odapos.composeapp.generated.resources.onboarding_intro_sign_in
import odapos.composeapp.generated.resources.onboarding_intro_skip
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

class OnboardingIntroScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val preferenceManager: OnboardingPreferenceManager = koinInject()
        val scope = rememberCoroutineScope()
        val pagerState = rememberPagerState(pageCount = { slides.size })
        // With one slide, currentPage 0 equals lastIndex 0, so only the sign-in button shows and
        // skip is hidden.
        val isLastSlide = pagerState.currentPage == slides.lastIndex

        // Stores the seen flag before navigating, inside the same coroutine, so the flag is
        // written first. replaceAll clears the back stack, so back cannot return to the intro.
        fun navigateToSignIn() {
            scope.launch {
                markIntroSeen(preferenceManager)
                navigator.replaceAll(SignInScreen())
            }
        }

        // animateScrollToPage suspends, so it needs a coroutine scope and can't run directly from
        // a click handler.
        fun goToPage(page: Int) {
            scope.launch {
                pagerState.animateScrollToPage(page)
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .safeDrawingPadding(),
            contentAlignment = Alignment.Center,
        ) {
            // widthIn comes before fillMaxWidth, so the column fills the width only up to 560dp
            // and is centred on wider screens.
            Column(
                modifier = Modifier
                    .widthIn(max = 560.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 48.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // weight(1f) gives the pager the height left over after the spacers and buttons,
                // which keeps the controls at the bottom.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                ) { page ->
                    IntroSlideContent(slide = slides[page])
                }

                Spacer(modifier = Modifier.height(40.dp))

                IntroProgressIndicator(
                    currentIndex = pagerState.currentPage,
                    count = slides.size,
                )

                Spacer(modifier = Modifier.height(40.dp))

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Next is shown only when not on the last slide, so currentPage + 1 never goes
                    // past lastIndex.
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

            // Shown only from page 1 on, so currentPage - 1 is never negative.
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

            // Skip is hidden on the last slide because the main button already leads to sign-in
            // there.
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
