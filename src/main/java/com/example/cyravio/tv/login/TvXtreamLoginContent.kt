/*
 * Draws a login form with three fields (server, username and password), a login button and,
 * outside compact mode, a test button. All field values and the loading flag come from the caller,
 * and every edit, focus change and button press goes back through the callbacks. Only the focus
 * requesters are kept locally, and they chain the fields so that Next moves from server to
 * username to password. Compact mode shrinks heights and spacing to fit smaller layouts.
 */
package com.example.cyravio.tv.login

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
fun TvXtreamLoginContent(
    server: String,
    username: String,
    password: String,
    loading: Boolean,
    dimensions: TvLoginDimensions,
    compactMode: Boolean,
    onServerChange: (String) -> Unit,
    onUsernameChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onFieldFocusChange: (Boolean) -> Unit,
    onLogin: () -> Unit,
    onTest: () -> Unit
) {
    // Each requester is remembered so the same instance survives recomposition; the Next actions
    // below depend on this to move focus between fields.
    val serverFocusRequester = remember { FocusRequester() }
    val usernameFocusRequester = remember { FocusRequester() }
    val passwordFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Compact mode reduces each size. For example, the field height drops from 58 dp to 52 dp and
    // the field spacing from 9 dp to 4 dp.
    val fieldHeight = if (compactMode) 52.dp else 58.dp
    val fieldSpacing = if (compactMode) 4.dp else 9.dp
    val actionSpacing = if (compactMode) 5.dp else 10.dp
    val buttonHeight = if (compactMode) 44.dp else 52.dp


    // The server field uses a URI keyboard, and its Next action moves focus to the username field.
    TvTextField(
        value = server,
        onValueChange = onServerChange,
        label = "Server",
        keyboardType = KeyboardType.Uri,
        height = fieldHeight,
        focusRequester = serverFocusRequester,
        imeAction = ImeAction.Next,
        onNext = { usernameFocusRequester.requestFocus() },
        onFocusChanged = onFieldFocusChange
    )
    Spacer(modifier = Modifier.height(fieldSpacing))

    TvTextField(
        value = username,
        onValueChange = onUsernameChange,
        label = "Username",
        keyboardType = KeyboardType.Text,
        height = fieldHeight,
        focusRequester = usernameFocusRequester,
        imeAction = ImeAction.Next,
        onNext = { passwordFocusRequester.requestFocus() },
        onFocusChanged = onFieldFocusChange
    )
    Spacer(modifier = Modifier.height(fieldSpacing))

    // The password field ends the chain. Its Done action only dismisses input and does not call
    // onLogin.
    TvTextField(
        value = password,
        onValueChange = onPasswordChange,
        label = "Password",
        keyboardType = KeyboardType.Password,
        height = fieldHeight,
        focusRequester = passwordFocusRequester,
        isPassword = true,
        imeAction = ImeAction.Done,
        onDone = remember(keyboardController, focusManager) {
            {
                // The lambda is remembered per keyboard controller and focus manager. The ?. skips
                // hiding when no keyboard controller is present.
                keyboardController?.hide()
                focusManager.clearFocus(force = true)
            }
        },
        onFocusChanged = onFieldFocusChange
    )
    Spacer(modifier = Modifier.height(actionSpacing))

    // The button is enabled only when nothing is loading and all three fields are non-blank. For
    // example, a username of "  " disables it.
    TvActionButton(
        text = if (loading) "LOGIN..." else "LOGIN",
        height = buttonHeight,
        enabled = !loading && server.isNotBlank() && username.isNotBlank() && password.isNotBlank(),
        selected = true,
        icon = {
            if (loading) {
                // While loading, the spinner (15 or 18 dp) replaces the check icon and the label
                // changes to "LOGIN...".
                CircularProgressIndicator(
                    modifier = Modifier.size(if (compactMode) 15.dp else 18.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
            } else {
                Icon(Icons.Filled.CheckCircle, contentDescription = null, modifier = Modifier.size(if (compactMode) 16.dp else 19.dp))
            }
        },
        onClick = remember(keyboardController, focusManager, onLogin) {
            {
                // The keyboard is hidden and focus cleared before onLogin runs; onLogin is a
                // remember key so a new callback replaces the old lambda.
                keyboardController?.hide()
                focusManager.clearFocus(force = true)
                onLogin()
            }
        }
    )

    // The test button appears only outside compact mode and is disabled while loading.
    if (!compactMode) {
        Spacer(modifier = Modifier.height(3.dp))
        TextButton(
            onClick = onTest,
            enabled = !loading,
            content = TvXtreamLoginButtonContents.testListButtonContent
        )
    }
}
