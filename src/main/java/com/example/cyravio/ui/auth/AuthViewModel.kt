/*
 * Logs a device in to an Xtream Codes IPTV source through an activation server, then exposes the
 * result to the UI as state flows. Each check sends the MAC address, device key and stable device
 * id, builds a source from the credentials the server returns, fetches account info, saves the
 * login and publishes source and account together. The loading flag blocks overlapping calls to
 * checkDeviceActivation and loginXtream. restoreXtreamLogin re-checks a saved login at startup.
 * The checks, manualLogout and logout all reset state through clearSession, while the last
 * activation token lives in its own preferences file.
 */
package com.example.cyravio.ui.auth

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.cyravio.data.DeviceActivationClient
import com.example.cyravio.data.DeviceKeyManager
import com.example.cyravio.data.DeviceLogClient
import com.example.cyravio.data.StableDeviceId
import com.example.cyravio.data.XtreamPreferences
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.XtreamAccountInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Every coroutine runs in viewModelScope, so pending checks are cancelled when the view model is
 * cleared, and callbacks run on the main thread.
 */
class AuthViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = ChannelRepository()
    private val xtreamPreferences = XtreamPreferences(application.applicationContext)
    private val deviceActivationClient = DeviceActivationClient()

    /**
     * Exposed inside the module; here it only sends the manual_logout event.
     */
    internal val deviceLogClient = DeviceLogClient()
    /**
     * Separate from XtreamPreferences and holds only the last consumed activation token, so
     * clearSession does not erase it.
     */
    private val deviceCommandPreferences = application.applicationContext.getSharedPreferences(
        "device_command_state",
        Context.MODE_PRIVATE
    )

    /**
     * Null before the first successful activation, so that first token is never treated as a
     * repeat.
     */
    private fun lastActivationToken(): String? {
        return deviceCommandPreferences.getString("last_activation_token", null)
    }

    /**
     * apply writes asynchronously; the token is saved only after the account fetch has succeeded.
     */
    private fun saveLastActivationToken(token: String?) {
        deviceCommandPreferences.edit()
            .putString("last_activation_token", token)
            .apply()
    }


    /**
     * Null until a login or activation succeeds, and reset by clearSession.
     */
    private val _account = MutableStateFlow<XtreamAccountInfo?>(null)
    val account: StateFlow<XtreamAccountInfo?> = _account.asStateFlow()

    /**
     * True while a network check is running; checkDeviceActivation and loginXtream refuse to start
     * while it is set.
     */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * Holds the last failure message for the UI, or null after success or a plain not-activated
     * answer.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _currentSource = MutableStateFlow<PlaylistSource.XtreamCodes?>(null)
    val currentSource: StateFlow<PlaylistSource.XtreamCodes?> = _currentSource.asStateFlow()

    /**
     * Synchronous snapshot for callers that cannot collect the flow.
     */
    val currentXtreamSource: PlaylistSource.XtreamCodes?
        get() = _currentSource.value

    fun getDeviceMac(): String {
        return DeviceKeyManager.getMacAddress(getApplication<Application>().applicationContext)
    }

    fun getDeviceKey(): String {
        return DeviceKeyManager.getDeviceKey(getApplication<Application>().applicationContext)
    }


    fun getDeviceConnectionType(): String {
        return DeviceKeyManager.getConnectionType(getApplication<Application>().applicationContext)
    }

    /**
     * Results arrive only through onResult: synchronously for blank identifiers, otherwise after
     * the server round trip. Success needs an activated answer, a fresh token, complete
     * credentials and a working account fetch.
     */
    fun checkDeviceActivation(
        macAddress: String,
        deviceKey: String,
        onResult: (activated: Boolean, message: String) -> Unit
    ) {
        // A call made while another is loading returns without ever calling onResult.
        if (_loading.value) return

        if (macAddress.isBlank() || macAddress == "") {
            onResult(false, "MAC adresa uređaja nije dostupna.")
            return
        }

        if (deviceKey.isBlank()) {
            onResult(false, "Device Key nije dostupan.")
            return
        }

        // Set before launching so that a second call made right away is rejected.
        _loading.value = true
        _error.value = null

        viewModelScope.launch {
            try {
                val activationResult = deviceActivationClient.checkActivation(
                    macAddress = macAddress,
                    deviceKey = deviceKey,
                    deviceId = StableDeviceId.get(getApplication<Application>().applicationContext)
                )

                // Not being activated is not treated as an error: _error stays null and the server
                // message, or an empty string, is passed on.
                if (!activationResult.activated) {
                    _error.value = null
                    onResult(false, activationResult.message ?: "")
                    return@launch
                }

                // Surrounding whitespace is removed and a blank token becomes null.
                val activationToken = activationResult.activationToken
                    ?.trim()
                    ?.takeIf { it.isNotBlank() }

                if (activationToken.isNullOrBlank()) {
                    _error.value = "Server nije vratio aktivacionu komandu."
                    onResult(false, _error.value!!)
                    return@launch
                }

                val lastToken = lastActivationToken()

                // A token equal to the last consumed one means this activation command was already
                // used. For example, a stored "abc" and a returned " abc " match after trimming,
                // so the waiting status is reported and nothing else changes.
                if (lastToken != null && lastToken == activationToken) {
                    _error.value = null
                    onResult(false, "ČEKA AKTIVACIJU")
                    return@launch
                }

                // Each credential is trimmed and a blank one becomes null, so all three must be
                // present to build a source.
                val url = activationResult.url
                    ?.trim()
                    ?.trimEnd()
                    ?.takeIf { it.isNotBlank() }

                val username = activationResult.username
                    ?.trim()
                    ?.takeIf { it.isNotBlank() }

                val password = activationResult.password
                    ?.trim()
                    ?.takeIf { it.isNotBlank() }

                if (url == null || username == null || password == null) {
                    _error.value = "Server nije vratio kompletne IPTV podatke."
                    onResult(false, _error.value!!)
                    return@launch
                }

                val source = PlaylistSource.XtreamCodes(
                    host = url,
                    username = username,
                    password = password
                )

                // Runs before anything is saved. If it throws, the catch reports the error and the
                // token stays unconsumed, so the same command can be retried.
                val accountInfo = repository.getXtreamAccountInfo(source)

                saveLastActivationToken(activationToken)
                xtreamPreferences.saveLogin(source)
                _currentSource.value = source
                _account.value = accountInfo
                _error.value = null

                onResult(true, "AKTIVIRAN")
            } catch (e: Exception) {
                // Uses the exception message when there is one, otherwise a fixed fallback.
                val message =
                    e.message ?: "Nije moguće proveriti aktivaciju uređaja."

                _error.value = message

                onResult(
                    false,
                    message
                )
            } finally {
                // Clears the loading flag on every path, including the early returns and
                // exceptions.
                _loading.value = false
            }
        }
    }

    /**
     * Silent background check that runs only while a source is active. It does not touch the
     * loading flag, so it can overlap other calls.
     */
    fun checkDeviceStillActivated(
        onDeactivated: () -> Unit
    ) {
        _currentSource.value ?: return

        val app = getApplication<Application>().applicationContext

        val macAddress = DeviceKeyManager.getMacAddress(app)
        val deviceKey = DeviceKeyManager.getDeviceKey(app)

        if (macAddress.isBlank() || macAddress == "" || deviceKey.isBlank()) {
            return
        }

        viewModelScope.launch {
            try {
                val activationResult = deviceActivationClient.checkActivation(
                    macAddress = macAddress,
                    deviceKey = deviceKey,
                    deviceId = StableDeviceId.get(app)
                )

                // Only an explicit not-activated answer ends the session; network failures are
                // ignored by the catch below.
                if (!activationResult.activated) {
                    clearSession()
                    onDeactivated()
                }
            } catch (_: Exception) {
                // namerno ništa: dok server trenutno ne radi, korisnik i dalje može otvoriti app
            }
        }
    }

    /**
     * Uses the credentials the caller passes in, with no activation check. Failures appear only
     * through _error, and onSuccess runs after the account is fetched and saved.
     */
    fun loginXtream(source: PlaylistSource.XtreamCodes, onSuccess: () -> Unit) {
        if (_loading.value) return

        _loading.value = true
        _error.value = null

        viewModelScope.launch {
            try {
                val accountInfo = repository.getXtreamAccountInfo(source)

                xtreamPreferences.saveLogin(source)

                _currentSource.value = source
                _account.value = accountInfo
                _error.value = null

                onSuccess()
            } catch (e: Exception) {
                _error.value = e.message ?: "Login nije uspeo."
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * Runs only when a saved login exists. Unlike checkDeviceActivation, it ignores the loading
     * guard and the token history, and it rebuilds the source from the server answer, overwriting
     * the saved login.
     */
    fun restoreXtreamLogin(
        onSuccess: () -> Unit = {}
    ) {
        xtreamPreferences.getLogin() ?: return

        _loading.value = true
        _error.value = null

        viewModelScope.launch {
            try {
                val app = getApplication<Application>().applicationContext

                val macAddress = DeviceKeyManager.getMacAddress(app)
                val deviceKey = DeviceKeyManager.getDeviceKey(app)

                // Sets an error and leaves the saved login in place when the device cannot be
                // identified.
                if (macAddress.isBlank() || macAddress == "" || deviceKey.isBlank()) {
                    _error.value = "Nije moguće proveriti uređaj."
                    return@launch
                }

                val activationResult = deviceActivationClient.checkActivation(
                    macAddress = macAddress,
                    deviceKey = deviceKey,
                    deviceId = StableDeviceId.get(app)
                )

                // A deactivated device loses its saved login; no error is set and onSuccess is not
                // called.
                if (!activationResult.activated) {
                    clearSession()
                    return@launch
                }

                val url = activationResult.url
                    ?.trim()
                    ?.trimEnd()
                    ?.takeIf { it.isNotBlank() }

                val username = activationResult.username
                    ?.trim()
                    ?.takeIf { it.isNotBlank() }

                val password = activationResult.password
                    ?.trim()
                    ?.takeIf { it.isNotBlank() }

                if (url == null || username == null || password == null) {
                    _error.value = "Server nije vratio kompletne IPTV podatke."
                    return@launch
                }

                val source = PlaylistSource.XtreamCodes(
                    host = url,
                    username = username,
                    password = password
                )

                val accountInfo = repository.getXtreamAccountInfo(source)

                xtreamPreferences.saveLogin(source)

                _currentSource.value = source
                _account.value = accountInfo
                _error.value = null

                onSuccess()
            } catch (e: Exception) {
                _error.value = e.message ?: "Nije moguće proveriti aktivaciju uređaja."
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * Leaves the loading flag and the last activation token untouched, so the same activation
     * command still cannot be reused after logout.
     */
    fun clearSession() {
        xtreamPreferences.clearLogin()

        _currentSource.value = null
        _account.value = null
        _error.value = null
    }

    /**
     * The event is sent on a best-effort basis; local logout and onLogout happen after it whether
     * it succeeds or fails.
     */
    fun manualLogout(onLogout: () -> Unit = {}) {
        val app = getApplication<Application>().applicationContext

        val macAddress = DeviceKeyManager.getMacAddress(app)
        val deviceKey = DeviceKeyManager.getDeviceKey(app)

        viewModelScope.launch {
            try {
                // The event is skipped when either identifier is blank.
                if (
                    macAddress.isNotBlank() &&
                    macAddress != "" &&
                    deviceKey.isNotBlank()
                ) {
                    deviceLogClient.sendEvent(
                        macAddress = macAddress,
                        deviceKey = deviceKey,
                        event = "manual_logout"
                    )
                }
            } catch (_: Exception) {
                // Mrežna greška neće sprečiti korisnika da se odjavi lokalno.
            }

            clearSession()
            onLogout()
        }
    }

    /**
     * Local only: no server event, and it completes synchronously.
     */
    fun logout() {
        clearSession()
    }
}
