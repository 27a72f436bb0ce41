package com.example.cyravio

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.cyravio.ui.activation.ApkActivationGate
import com.example.cyravio.ui.update.AppUpdateGate
import com.example.iptvplayer.IptvApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ApkActivationGate {
                AppUpdateGate {
                    IptvApp(channelViewModel = viewModel())
                }
            }
        }
    }
}
