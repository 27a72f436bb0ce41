/*
 * Renders a login screen with two modes, typed Xtream Codes credentials or device activation,
 * switched by a two-button selector and held as local Compose state. In Xtream mode the three
 * fields feed a button that trims the input and hands a PlaylistSource.XtreamCodes to onLogin. The
 * caller reports progress back through loading and message. In device mode the screen reads a MAC
 * address, device key and connection type from DeviceKeyManager. Once both identifiers are usable,
 * it calls onDeviceCheck at once and then every two seconds, until the mode or those identifiers
 * change. Private helpers draw the selector, the styled text fields, the device card with copyable
 * rows, and the clipboard copy.
 */
package com.example.cyravio.ui.login

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.cyravio.R
import com.example.cyravio.data.DeviceKeyManager
import com.cyravio.core.domain.model.PlaylistSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Palette used by the composables below; OrangeBright is internal rather than private, so other
 * files in the same module can use it too.
 */
private val Orange = Color(0xFFFF6500)
internal val OrangeBright = Color(0xFFFF7800)
private val BackgroundBlack = Color(0xFF050607)
private val CardBlack = Color(0xE6080A0C)
private val FieldBorder = Color(0xFF303437)
private val TextWhite = Color(0xFFF5F5F5)
private val TextGray = Color(0xFF9B9B9B)
private val Green = Color(0xFF36D66B)

/**
 * Keeps its own form and device state but reports outward only through callbacks. The loading flag
 * disables the actions and swaps the login label for a spinner. A non-blank message is shown in
 * red under the active form. onDeviceCheck defaults to a no-op, so device polling still ticks but
 * does nothing unless the caller supplies a handler.
 */
@Composable
fun XtreamLoginScreen(
    onLogin: (PlaylistSource.XtreamCodes) -> Unit,
    onDeviceCheck: (macAddress: String, deviceKey: String) -> Unit = { _, _ -> },
    onTest: () -> Unit,
    loading: Boolean,
    message: String?
) {
    val context = LocalContext.current
    // Selected form. XTREAM is shown first, and switching to DEVICE is what lets the polling
    // effect below start its loop.
    var mode by remember { mutableStateOf(LoginMode.XTREAM) }

    // Raw field text as typed. Trimming happens only when the login button builds the source, so
    // spaces stay visible while editing.
    var server by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    // Focus flags are lifted here and passed back into PremiumTextField, where they take part in
    // deciding whether the placeholder is drawn.
    var serverFocused by remember { mutableStateOf(false) }
    var usernameFocused by remember { mutableStateOf(false) }
    var passwordFocused by remember { mutableStateOf(false) }

    // "N/A" and the empty key are sentinels that the polling guard rejects, so no device check can
    // fire before the first read below replaces them. The status and connection labels show these
    // fixed texts until a read or check updates them.
    var macAddress by remember { mutableStateOf("N/A") }
    var deviceKey by remember { mutableStateOf("") }
    var connectionType by remember { mutableStateOf("NEPOZNATO") }
    var deviceStatus by remember { mutableStateOf("NIJE AKTIVIRAN") }

    // Runs once when the screen enters composition and fills the device values. Writing macAddress
    // and deviceKey here relaunches the polling effect, which is keyed on them.
    LaunchedEffect(Unit) {
        deviceKey = DeviceKeyManager.getDeviceKey(context)
        macAddress = DeviceKeyManager.getMacAddress(context)
        connectionType = DeviceKeyManager.getConnectionType(context)
    }

    // Latest callback and loading state, read by the polling loop below.
    val currentDeviceCheck by rememberUpdatedState(onDeviceCheck)
    val currentLoading by rememberUpdatedState(loading)

    // AUTOMATSKI DEVICE LOGIN:
    // Čim korisnik uđe u DEVICE LOGIN, prvi poziv radi odmah.
    // Zatim se provera ponavlja svake 2 sekunde (preskače se dok traje loading).
    LaunchedEffect(mode, macAddress, deviceKey) {
        // Polling runs only in DEVICE mode, with a MAC that is neither blank nor "N/A" and a
        // non-blank key. For example, if DEVICE mode is entered before the first read finishes,
        // this returns at once, and the effect relaunches when the read sets both values. Leaving
        // DEVICE mode changes a key, which cancels the running loop, and the new launch returns
        // here.
        if (mode != LoginMode.DEVICE || macAddress.isBlank() || macAddress == "N/A" || deviceKey.isBlank()) return@LaunchedEffect

        // Marks the status as checking before the first call of this run.
        deviceStatus = "PROVERA..."
        // isActive turns false when the effect is cancelled by a key change or by leaving the
        // composition, and delay also throws on cancellation, so the loop stops either way.
        while (isActive) {
            // Reads the rememberUpdatedState values, so a new loading flag or callback from
            // recomposition takes effect without restarting the loop. A tick that finds loading
            // true is skipped, not queued. For example, if a check keeps loading true from 0 s to
            // 3 s, the tick at 2 s is dropped and the next call happens at 4 s.
            if (!currentLoading) {
                currentDeviceCheck(macAddress, deviceKey)
            }
            delay(2000L)
        }
    }

    // Layers from back to front: the cropped background image, a black scrim at 52% alpha for
    // contrast, then the centred form column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundBlack),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(id = R.drawable.premiumbackground),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.52f))
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 28.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(18.dp))

            Image(
                painter = painterResource(id = R.drawable.online_tv_logo),
                contentDescription = "Online TV",
                modifier = Modifier.size(115.dp),
                contentScale = ContentScale.Fit
            )

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = "ONLINE TV",
                color = TextWhite,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.headlineSmall
            )
            Text(
                text = "Premium IPTV Player",
                color = Orange,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(modifier = Modifier.height(22.dp))

            LoginModeSelector(
                mode = mode,
                onSelect = { mode = it }
            )

            Spacer(modifier = Modifier.height(18.dp))

            // Only the chosen mode's form is composed. Typed credentials survive a switch because
            // their state lives above this when.
            when (mode) {
                LoginMode.XTREAM -> {
                    XtreamFields(
                        server = server,
                        username = username,
                        password = password,
                        serverFocused = serverFocused,
                        usernameFocused = usernameFocused,
                        passwordFocused = passwordFocused,
                        onServerChange = { server = it },
                        onUsernameChange = { username = it },
                        onPasswordChange = { password = it },
                        onServerFocusChange = { serverFocused = it },
                        onUsernameFocusChange = { usernameFocused = it },
                        onPasswordFocusChange = { passwordFocused = it }
                    )

                    Spacer(modifier = Modifier.height(18.dp))

                    // Enabled only when not loading and all three fields contain non-whitespace
                    // text. The click handler repeats the blank check before building the source.
                    Button(
                        onClick = {
                            if (server.isNotBlank() && username.isNotBlank() && password.isNotBlank()) {
                                onLogin(
                                    PlaylistSource.XtreamCodes(
                                        server.trim().trimEnd('/'),
                                        username.trim(),
                                        password.trim()
                                    )
                                )
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(54.dp),
                        enabled = !loading && server.isNotBlank() && username.isNotBlank() && password.isNotBlank(),
                        shape = RoundedCornerShape(15.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Orange,
                            disabledContainerColor = Orange.copy(alpha = 0.35f)
                        )
                    ) {
                        // While loading, the button content is just a 22 dp spinner, and the
                        // button is disabled at the same time, so a second login cannot start from
                        // it.
                        if (loading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                color = Color.White,
                                strokeWidth = 2.5.dp
                            )
                        } else {
                            Icon(Icons.Default.CheckCircle, contentDescription = null, tint = Color.White)
                            Spacer(modifier = Modifier.width(9.dp))
                            Text("LOGIN", color = Color.White, fontWeight = FontWeight.ExtraBold)
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // The test action ignores the fields entirely and calls onTest directly. Like
                    // login, it is disabled while loading.
                    TextButton(
                        onClick = onTest,
                        enabled = !loading,
                        content = XtreamLoginButtonContents.testListButtonContent
                    )
                }

                LoginMode.DEVICE -> {
                    // onRefresh re-reads all three device values. If the MAC or key comes back
                    // different, the polling effect restarts with the new values. Equal values
                    // leave the running loop alone, because effect keys are compared by equality.
                    // onCheck is a manual check outside the timer and is ignored while loading.
                    DeviceLoginCard(
                        macAddress = macAddress,
                        deviceKey = deviceKey,
                        connectionType = connectionType,
                        deviceStatus = deviceStatus,
                        onRefresh = {
                            macAddress = DeviceKeyManager.getMacAddress(context)
                            deviceKey = DeviceKeyManager.getDeviceKey(context)
                            connectionType = DeviceKeyManager.getConnectionType(context)
                            deviceStatus = "PROVERA..."
                        },
                        onCheck = {
                            if (!loading) {
                                deviceStatus = "PROVERA..."
                                onDeviceCheck(macAddress, deviceKey)
                            }
                        },
                    )
                }
            }

            // The message is shown under whichever form is active. A null, empty or
            // whitespace-only message is hidden, along with its spacer.
            if (!message.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = message,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFFFF5A5A),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Two equal-width halves (weight 1f each) with a 4 dp gap, inside a rounded, bordered strip.
 * Clicking a half reports that mode even if it is already selected.
 */
@Composable
private fun LoginModeSelector(
    mode: LoginMode,
    onSelect: (LoginMode) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Color.Black.copy(alpha = 0.72f))
            .border(1.dp, FieldBorder, RoundedCornerShape(14.dp))
            .padding(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        LoginModeButton(
            text = "XTREAM CODES",
            selected = mode == LoginMode.XTREAM,
            modifier = Modifier.weight(1f),
            onClick = { onSelect(LoginMode.XTREAM) }
        )
        Spacer(modifier = Modifier.width(4.dp))
        LoginModeButton(
            text = "DEVICE LOGIN",
            selected = mode == LoginMode.DEVICE,
            modifier = Modifier.weight(1f),
            onClick = { onSelect(LoginMode.DEVICE) }
        )
    }
}

/**
 * fillMaxSize fills the weighted slot the Row provides, so the highlight covers the whole half.
 * The selected state adds a tinted background, a 1 dp orange border and brighter text. The
 * unselected state uses a 0 dp transparent border.
 */
@Composable
private fun LoginModeButton(
    text: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(11.dp))
            .background(if (selected) Orange.copy(alpha = 0.18f) else Color.Transparent)
            .border(
                if (selected) 1.dp else 0.dp,
                if (selected) Orange else Color.Transparent,
                RoundedCornerShape(11.dp)
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = if (selected) OrangeBright else TextGray,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

/**
 * Stacks the three fields with 10 dp gaps. It holds no state and only forwards values and
 * callbacks from the screen.
 */
@Composable
private fun XtreamFields(
    server: String,
    username: String,
    password: String,
    serverFocused: Boolean,
    usernameFocused: Boolean,
    passwordFocused: Boolean,
    onServerChange: (String) -> Unit,
    onUsernameChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onServerFocusChange: (Boolean) -> Unit,
    onUsernameFocusChange: (Boolean) -> Unit,
    onPasswordFocusChange: (Boolean) -> Unit
) {
    // The Uri keyboard type is only a hint to the input method; it does not validate the address.
    PremiumTextField(
        value = server,
        onValueChange = onServerChange,
        label = "Server",
        placeholder = "http://server:port",
        focused = serverFocused,
        onFocusChange = onServerFocusChange,
        keyboardType = KeyboardType.Uri
    )

    Spacer(modifier = Modifier.height(10.dp))

    PremiumTextField(
        value = username,
        onValueChange = onUsernameChange,
        label = "Username",
        placeholder = "Username",
        focused = usernameFocused,
        onFocusChange = onUsernameFocusChange
    )

    Spacer(modifier = Modifier.height(10.dp))

    // The password transformation masks only what is drawn; the text passed to onPasswordChange
    // stays plain.
    PremiumTextField(
        value = password,
        onValueChange = onPasswordChange,
        label = "Password",
        placeholder = "Password",
        focused = passwordFocused,
        onFocusChange = onPasswordFocusChange,
        isPassword = true
    )
}

/**
 * Single-line outlined field in the screen palette. isPassword switches to masked display, and
 * keyboardType is passed through KeyboardOptions.
 */
@Composable
private fun PremiumTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    focused: Boolean,
    onFocusChange: (Boolean) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false
) {
    // Local focus flag kept alongside the caller's focused flag. The placeholder is drawn only
    // when the value is empty and both flags are false, so it disappears as soon as either one
    // reports focus.
    var internalFocus by remember { mutableStateOf(false) }

    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged {
                // Each focus event updates the local flag and reports to the caller, so the two
                // flags agree after the first change.
                internalFocus = it.isFocused
                onFocusChange(it.isFocused)
            },
        label = { Text(label) },
        placeholder = {
            if (value.isEmpty() && !focused && !internalFocus) Text(placeholder, color = TextGray)
        },
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(13.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextWhite,
            unfocusedTextColor = TextWhite,
            focusedContainerColor = CardBlack,
            unfocusedContainerColor = CardBlack,
            cursorColor = Orange,
            focusedBorderColor = Orange,
            unfocusedBorderColor = FieldBorder,
            focusedLabelColor = Orange,
            unfocusedLabelColor = TextGray
        )
    )
}

/**
 * Card showing the device identifiers and status. It holds no state, so refresh and check both go
 * back to the screen through onRefresh and onCheck. Its check button has no enabled flag; the
 * loading guard lives in the screen's onCheck.
 */
@Composable
private fun DeviceLoginCard(
    macAddress: String,
    deviceKey: String,
    connectionType: String,
    deviceStatus: String,
    onRefresh: () -> Unit,
    onCheck: () -> Unit
) {
    // Context used by the copy actions on the MAC and key rows.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(CardBlack)
            .border(1.dp, Orange.copy(alpha = 0.35f), RoundedCornerShape(18.dp))
            .padding(18.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(Orange.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Devices,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = OrangeBright
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                Text("AKTIVACIJA UREĐAJA", color = TextWhite, fontWeight = FontWeight.ExtraBold)
                Text("Podaci ovog TV uređaja", color = TextGray, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(modifier = Modifier.weight(1f))
            // Refresh goes through the screen's onRefresh, which re-reads the values and resets
            // the status text to checking.
            IconButton(onClick = onRefresh) {
                Icon(Icons.Default.Refresh, contentDescription = "Osveži", tint = OrangeBright)
            }
        }

        Spacer(modifier = Modifier.height(18.dp))

        // The copy lambda captures the macAddress passed in on this composition, so it copies the
        // value currently shown.
        DeviceInfoRow(
            icon = Icons.Default.Wifi,
            label = "MAC ADRESA",
            value = macAddress,
            onCopy = { copyToClipboard(context, "MAC adresa", macAddress) }
        )

        Spacer(modifier = Modifier.height(10.dp))

        DeviceInfoRow(
            icon = Icons.Default.Key,
            label = "DEVICE KEY",
            value = deviceKey,
            onCopy = { copyToClipboard(context, "Device Key", deviceKey) }
        )

        Spacer(modifier = Modifier.height(10.dp))

        // The connection row passes no onCopy, so it never shows a copy button.
        DeviceInfoRow(
            icon = Icons.Default.Devices,
            label = "VEZA",
            value = connectionType
        )

        Spacer(modifier = Modifier.height(16.dp))

        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Text("STATUS", color = TextGray, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
            Spacer(modifier = Modifier.width(8.dp))
            // Only the exact text "AKTIVIRAN" is drawn green. Every other status, including "NIJE
            // AKTIVIRAN" and "PROVERA...", uses OrangeBright.
            Text(
                text = deviceStatus,
                color = if (deviceStatus == "AKTIVIRAN") Green else OrangeBright,
                fontWeight = FontWeight.ExtraBold
            )
        }

        Spacer(modifier = Modifier.height(18.dp))

        // Its content comes from XtreamLoginButtonContents. Every click reaches onCheck, which
        // decides whether to act.
        Button(
            onClick = onCheck,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Orange
            ),
            content = XtreamLoginButtonContents.checkActivationButtonContent
        )
    }
}

/**
 * Row with a leading icon and a label over a value. The text column takes the remaining width, so
 * the optional copy button stays at the right edge.
 */
@Composable
private fun DeviceInfoRow(
    icon: ImageVector,
    label: String,
    value: String,
    onCopy: (() -> Unit)? = null
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth()
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(21.dp), tint = Orange)
        Spacer(modifier = Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = TextGray, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
            // A blank value is displayed as "N/A", the same text used as the unread MAC sentinel,
            // so both cases look identical.
            Text(
                text = value.ifBlank { "N/A" },
                color = TextWhite,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // The copy button appears only when there is a handler and a real value. A blank value or
        // the "N/A" sentinel hides it, matching the guard in copyToClipboard.
        if (onCopy != null && value.isNotBlank() && value != "N/A") {
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = onCopy),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.ContentCopy,
                    contentDescription = "Kopiraj $label",
                    modifier = Modifier.size(20.dp),
                    tint = OrangeBright
                )
            }
        }
    }
}

/**
 * Puts the value on the system clipboard as plain text under the given label, then confirms with a
 * short toast that names the label.
 */
private fun copyToClipboard(context: Context, label: String, value: String) {
    // Repeats the row's check, so a blank or sentinel value is never copied or announced, even if
    // this is called from elsewhere.
    if (value.isBlank() || value == "N/A") return
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(label, value))
    Toast.makeText(context, "$label kopiran", Toast.LENGTH_SHORT).show()
}
