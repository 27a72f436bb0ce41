package com.example.cyravio.ui.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.cyravio.R
import com.example.cyravio.ui.components.PremiumBackground
import kotlinx.coroutines.delay

/**
 * The splash icon on the black splash colour for a short moment, then [onFinished] once.
 */
@Composable
fun SplashScreen(onFinished: () -> Unit) {
    // The latest callback is read when the wait ends, so a recomposition does not restart the wait.
    val currentOnFinished by rememberUpdatedState(onFinished)

    LaunchedEffect(Unit) {
        delay(1_500)
        currentOnFinished()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.splash_black)),
        contentAlignment = Alignment.Center
    ) {
        PremiumBackground()

        Image(
            painter = painterResource(id = R.drawable.splash_icon),
            contentDescription = "Online TV",
            modifier = Modifier.size(160.dp),
            contentScale = ContentScale.Fit
        )
    }
}
