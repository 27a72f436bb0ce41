/*
 * Renders a TV login screen with two modes: an Xtream Codes credential form and a device
 * activation panel keyed by MAC address and device key. All form and device values live in
 * remembered state inside the composable, and user actions go out only through the onLogin,
 * onDeviceCheck and onTest callbacks. A start-up effect loads device details once and then moves
 * focus to the Xtream selector item. A second effect polls onDeviceCheck every two seconds while
 * device mode has usable details. Sizes come from tvLoginDimensions applied to the available
 * screen, and a compact layout shrinks the header while an Xtream field is being edited.
 */
package com.example.cyravio.tv.login

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.R
import com.example.cyravio.data.DeviceKeyManager
import com.cyravio.core.domain.model.PlaylistSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun TvLoginScreen(
    onLogin: (PlaylistSource.XtreamCodes) -> Unit,
    onDeviceCheck: (String, String) -> Unit = { _, _ -> },
    onTest: () -> Unit,
    loading: Boolean,
    error: String?,
) {
    // Needed by every DeviceKeyManager call, both at start-up and on manual refresh.
    val context = LocalContext.current

    var loginMode by remember {
        mutableStateOf(TvLoginMode.XTREAM)
    }

    var server by remember {
        mutableStateOf("")
    }

    var username by remember {
        mutableStateOf("")
    }

    var password by remember {
        mutableStateOf("")
    }

    // Set to true the first time an Xtream field gains focus. Losing focus does not clear it; only
    // a mode change does, so the compact layout stays until the user switches modes.
    var xtreamInputActive by remember {
        mutableStateOf(false)
    }

    // The "N/A" placeholder is one of the values the polling effect rejects, so no check runs
    // until getMacAddress replaces it.
    var macAddress by remember {
        mutableStateOf("N/A")
    }

    var deviceKey by remember {
        mutableStateOf("")
    }

    var connectionType by remember {
        mutableStateOf("NEPOZNATO")
    }

    var deviceStatus by remember {
        mutableStateOf("NIJE AKTIVIRAN")
    }

    val focusRequester = remember {
        FocusRequester()
    }

    // rememberUpdatedState lets the long-running polling loop read the newest callback and loading
    // flag without restarting. If these were effect keys instead, every change in loading would
    // cancel and relaunch the loop.
    val latestOnDeviceCheck by rememberUpdatedState(onDeviceCheck)
    val latestLoading by rememberUpdatedState(loading)

    // Keyed on Unit, so this runs once while the screen stays in composition. Writing macAddress
    // and deviceKey here changes the polling effect's keys, which relaunches that effect. The 250
    // ms delay gives the first frame time to attach focusRequester to the selector item before
    // focus is requested.
    LaunchedEffect(Unit) {
        deviceKey = DeviceKeyManager.getDeviceKey(context)
        macAddress = DeviceKeyManager.getMacAddress(context)
        connectionType = DeviceKeyManager.getConnectionType(context)

        delay(250)
        focusRequester.requestFocus()
    }

    // Polls the device activation status while device mode has a usable MAC address and key.
    LaunchedEffect(
        loginMode,
        macAddress,
        deviceKey
    ) {
        // Leaves the effect at once unless device mode is selected and both identifiers are
        // usable. For example, in XTREAM mode nothing polls; switching to DEVICE changes the
        // loginMode key and relaunches this block.
        if (
            loginMode != TvLoginMode.DEVICE ||
            macAddress.isBlank() ||
            macAddress == "N/A" ||
            deviceKey.isBlank()
        ) {
            return@LaunchedEffect
        }

        deviceStatus = "PROVERA..."

        // Runs until the effect is cancelled by a key change or by leaving composition. A tick
        // that arrives while loading is skipped, but the delay still runs, so checks are at most
        // two seconds apart. For example, a 3-second load skips one or two ticks.
        while (isActive) {
            if (!latestLoading) {
                latestOnDeviceCheck(
                    macAddress,
                    deviceKey
                )
            }

            delay(2_000)
        }
    }

    // Compact layout while the Xtream input fields are being edited.
    val isCompactMode = loginMode == TvLoginMode.XTREAM && xtreamInputActive

    // Supplies maxWidth and maxHeight, from which every size below is derived.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(tvBackgroundBlack)
    ) {
        val layout = tvLoginDimensions(maxWidth, maxHeight)
        // Local copies of the full-screen constraints, used below for content width and for
        // choosing title font sizes.
        val maxWidth = maxWidth
        val maxHeight = maxHeight

        Image(
            painter = painterResource(id = R.drawable.premiumbackground),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // A 58% black layer over the cropped background image darkens it behind the form.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.58f))
        )

        // Both values animate between their normal and compact targets, so entering compact mode
        // slides the content up and shrinks the logo to 30 dp.
        val animatedTopPadding by animateDpAsState(
            targetValue = if (isCompactMode) 4.dp else layout.verticalPadding,
            label = "TvLoginTopPadding"
        )

        val animatedLogoSize by animateDpAsState(
            targetValue = if (isCompactMode) 30.dp else layout.logoSize,
            label = "TvLoginLogoSize"
        )

        val contentAlignment = if (isCompactMode) {
            Alignment.TopCenter
        } else {
            Alignment.Center
        }

        // Unlike the top padding and logo size, the selector height switches without animation.
        val selectorHeight = if (isCompactMode) 38.dp else layout.selectorHeight

        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = layout.horizontalPadding,
                    top = animatedTopPadding,
                    end = layout.horizontalPadding,
                    bottom = if (isCompactMode) 0.dp else layout.verticalPadding
                ),
            contentAlignment = contentAlignment
        ) {
            val scrollState = rememberScrollState()

            // The width is capped at maxContentWidth on wide screens. Otherwise the padding is
            // subtracted from both sides. For example, with maxWidth 800 dp, padding 40 dp and a
            // cap of 900 dp, the width is 800 − 80 = 720 dp.
            val contentWidth = if (maxWidth > layout.maxContentWidth) {
                layout.maxContentWidth
            } else {
                maxWidth - layout.horizontalPadding * 2
            }

            // Vertical scrolling keeps every control reachable when the content is taller than the
            // screen.
            Column(
                modifier = Modifier
                    .width(contentWidth)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(id = R.drawable.online_tv_logo),
                    contentDescription = "Online TV",
                    modifier = Modifier.size(animatedLogoSize),
                    contentScale = ContentScale.Fit
                )

                if (!isCompactMode) {
                    Spacer(modifier = Modifier.height(2.dp))

                    Text(
                        text = "ONLINE TV",
                        color = tvTextWhite,
                        fontSize = when {
                            // Picks the title size from the screen height. For example, a 720 dp
                            // tall screen gets 22 sp.
                            maxHeight < 600.dp -> 19.sp
                            maxHeight < 900.dp -> 22.sp
                            else -> 25.sp
                        },
                        fontWeight = FontWeight.ExtraBold
                    )

                    Text(
                        text = "Premium IPTV Player",
                        color = tvOrange,
                        fontSize = if (maxHeight < 600.dp) 9.sp else 11.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(
                        modifier = Modifier.height(
                            layout.sectionSpacing
                        )
                    )
                } else {
                    Spacer(
                        modifier = Modifier.height(4.dp)
                    )
                }

                // The focus requester is attached only to the Xtream option. A mode change first
                // clears xtreamInputActive, and because loginMode is a key of the polling effect,
                // it also starts or stops polling.
                TvLoginModeSelector(
                    mode = loginMode,
                    height = selectorHeight,
                    xtreamModifier = Modifier
                        .focusRequester(focusRequester),
                    onModeChange = { selectedMode ->
                        xtreamInputActive = false
                        loginMode = selectedMode
                    }
                )

                Spacer(
                    modifier = Modifier.height(
                        if (isCompactMode) 6.dp else layout.sectionSpacing
                    )
                )

                if (loginMode == TvLoginMode.XTREAM) {
                    val onServerValueChange: (String) -> Unit = { server = it }
                    val onUsernameValueChange: (String) -> Unit = { username = it }
                    val onPasswordValueChange: (String) -> Unit = { password = it }
                    val onInputFocusedChange: (Boolean) -> Unit = { focused ->
                        if (focused) {
                            xtreamInputActive = true
                        }
                    }

                    // This is remembered only against onLogin. It still sees the current field
                    // values, because the lambda reads the delegated state each time it runs. If
                    // any field is blank, the click does nothing.
                    val onLoginClick = remember(
                        onLogin
                    ) {
                        {
                            if (
                                server.isNotBlank() &&
                                username.isNotBlank() &&
                                password.isNotBlank()
                            ) {
                                onLogin(
                                    PlaylistSource.XtreamCodes(
                                        host = server.trim().trimEnd('/'),
                                        username = username.trim(),
                                        password = password.trim()
                                    )
                                )
                            }
                        }
                    }

                    TvXtreamLoginContent(
                        server = server,
                        username = username,
                        password = password,
                        loading = loading,
                        dimensions = layout,
                        compactMode = isCompactMode,
                        onServerChange = onServerValueChange,
                        onUsernameChange = onUsernameValueChange,
                        onPasswordChange = onPasswordValueChange,
                        onFieldFocusChange = onInputFocusedChange,
                        onLogin = onLoginClick,
                        onTest = onTest
                    )
                } else {
                    // Re-reads the device details. Polling restarts only if the new MAC address or
                    // key differs from the old one, since effect keys are compared by equality.
                    val onDeviceRefresh = remember(context) {
                        {
                            macAddress = DeviceKeyManager.getMacAddress(context)
                            deviceKey = DeviceKeyManager.getDeviceKey(context)
                            connectionType = DeviceKeyManager.getConnectionType(context)
                            deviceStatus = "PROVERA..."
                        }
                    }
                    // Remembered against loading, so the captured flag is current. While loading
                    // is true, a click neither changes the status nor calls onDeviceCheck.
                    val onDeviceCheckClick = remember(
                        loading,
                        onDeviceCheck
                    ) {
                        {
                            if (!loading) {
                                deviceStatus = "PROVERA..."

                                onDeviceCheck(
                                    macAddress,
                                    deviceKey
                                )
                            }
                        }
                    }

                    TvDeviceLoginContent(
                        macAddress = macAddress,
                        deviceKey = deviceKey,
                        connectionType = connectionType,
                        deviceStatus = deviceStatus,
                        loading = loading,
                        dimensions = layout,
                        onRefresh = onDeviceRefresh,
                        onCheck = onDeviceCheckClick
                    )
                }

                // isNullOrBlank lets error be used as non-null below, and a blank message shows
                // nothing.
                if (!error.isNullOrBlank()) {
                    Spacer(
                        modifier = Modifier.height(4.dp)
                    )

                    Text(
                        text = error,
                        color = tvRed,
                        fontSize = if (isCompactMode) 10.sp else 11.sp,
                        textAlign = TextAlign.Center
                    )
                }

                // Compact mode removes the bottom padding, so this spacer keeps a small gap after
                // the last element.
                if (isCompactMode) {
                    Spacer(
                        modifier = Modifier.height(5.dp)
                    )
                }
            }
        }
    }
}
