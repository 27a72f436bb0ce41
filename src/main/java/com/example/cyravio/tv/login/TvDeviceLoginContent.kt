/*
 * Draws a device-activation card that shows two identifier values, a connection type and a status
 * line, with a check action and a refresh action below them. The caller owns all state. Values
 * arrive as plain strings plus a `loading` flag, and clicks go straight to `onCheck` or
 * `onRefresh` with nothing stored here. While `loading` is true, the status text and button label
 * both read "PROVERA...", spinners appear and both actions are disabled, so only the caller
 * clearing the flag re-enables them. `TvDeviceInfoBox` lays out one titled, single-line value tile
 * and is used twice, side by side.
 */
package com.example.cyravio.tv.login

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Strings are displayed exactly as passed, so an empty `macAddress` or `deviceKey` gives an empty
 * value line. From `dimensions`, only `buttonHeight` is read.
 */
@Composable
fun TvDeviceLoginContent(
    macAddress: String,
    deviceKey: String,
    connectionType: String,
    deviceStatus: String,
    loading: Boolean,
    dimensions: TvLoginDimensions,
    onRefresh: () -> Unit,
    onCheck: () -> Unit
) {
    // `clip` comes before `background` so the fill follows the 18dp corners, and the border reuses
    // the same shape so the outline matches the clipped edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(tvCardBlack)
            .border(
                width = 1.dp,
                color = tvFieldBorder,
                shape = RoundedCornerShape(18.dp)
            )
            .padding(horizontal = 22.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 40dp badge filled with the icon's orange at 15% alpha, with a 22dp icon centered
            // inside it.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(tvOrange.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Devices,
                    contentDescription = null,
                    tint = tvOrange,
                    modifier = Modifier.size(22.dp)
                )
            }

            Spacer(Modifier.width(11.dp))

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "AKTIVACIJA UREĐAJA",
                    color = tvTextWhite,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                Spacer(Modifier.height(3.dp))

                Text(
                    text = "Pošalji MAC adresu i Device Key administratoru",
                    color = tvTextGray,
                    fontSize = 10.sp
                )
            }
        }

        Spacer(Modifier.height(14.dp))

        // Both tiles use `weight(1f)`, so they split whatever width is left after the 10dp gap
        // equally: a row width of W gives each tile (W − 10)/2 dp.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            TvDeviceInfoBox(
                modifier = Modifier.weight(1f),
                title = "MAC ADRESA",
                value = macAddress,
                icon = TvDeviceLoginSlotContents.macAddressIcon
            )

            TvDeviceInfoBox(
                modifier = Modifier.weight(1f),
                title = "DEVICE KEY",
                value = deviceKey,
                icon = TvDeviceLoginSlotContents.deviceKeyIcon
            )
        }

        Spacer(Modifier.height(10.dp))

        // Fixed-height status bar styled like the info tiles: 11dp corners, field background and a
        // 1dp border.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(tvFieldBackground)
                .border(
                    width = 1.dp,
                    color = tvFieldBorder,
                    shape = RoundedCornerShape(11.dp)
                )
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Wifi,
                contentDescription = null,
                tint = tvGreen,
                modifier = Modifier.size(19.dp)
            )

            Spacer(Modifier.width(8.dp))

            Text(
                text = "VEZA:",
                color = tvTextGray,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.width(6.dp))

            Text(
                text = connectionType,
                color = tvTextWhite,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )

            // The weighted spacer takes all free width, pushing the spinner and status text to the
            // right edge; without it they would sit directly after the connection text.
            Spacer(Modifier.weight(1f))

            // The 16dp spinner and its 7dp gap exist only while loading, so the status text starts
            // 23dp further left during a check.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = tvOrange,
                    strokeWidth = 2.dp
                )

                Spacer(Modifier.width(7.dp))
            }

            // While loading, `deviceStatus` is not shown at all and the label switches to the
            // brighter orange.
            Text(
                text = if (loading) "PROVERA..." else deviceStatus,
                color = if (loading) tvOrangeBright else tvTextGray,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.height(12.dp))

        // `enabled = !loading` blocks repeated `onCheck` calls while a check is running.
        // `selected` is always true here.
        TvActionButton(
            text = if (loading) "PROVERA..." else "PROVERI AKTIVACIJU",
            height = dimensions.buttonHeight,
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading,
            selected = true,
            icon = {
                if (loading) {
                    // The spinner is white during loading. In the other case, the check icon sets
                    // no tint and takes the default content color of its surroundings.
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                } else {
                    Icon(
                        imageVector = Icons.Default.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.size(19.dp)
                    )
                }
            },
            onClick = onCheck
        )

        Spacer(Modifier.height(1.dp))

        // Disabled under the same condition as the check button. `align` centers it even though
        // the parent column aligns children to the start, and its content is supplied by
        // `TvDeviceLoginSlotContents.refreshButtonContent`.
        TextButton(
            onClick = onRefresh,
            enabled = !loading,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            content = TvDeviceLoginSlotContents.refreshButtonContent
        )
    }
}

/**
 * The caller's `modifier` goes first in the chain, so the parent's `weight` keeps effect before
 * the fixed 72dp height and styling are added. The `icon` slot is confined to a 22dp centered box
 * whatever it draws.
 */
@Composable
private fun TvDeviceInfoBox(
    modifier: Modifier,
    title: String,
    value: String,
    icon: @Composable () -> Unit
) {
    Row(
        modifier = modifier
            .height(72.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(tvFieldBackground)
            .border(
                width = 1.dp,
                color = tvFieldBorder,
                shape = RoundedCornerShape(11.dp)
            )
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(22.dp),
            contentAlignment = Alignment.Center
        ) {
            icon()
        }

        Spacer(Modifier.width(11.dp))

        // `weight(1f)` gives the text column exactly the width left after the icon and spacer.
        // This is what lets `maxLines = 1` with ellipsis cut a long value instead of letting it
        // overflow the tile.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // The line heights of 9sp for the title and 14sp for the value are just above the font
            // sizes. This keeps the two lines plus the 4dp gap compact inside the 72dp tile.
            Text(
                text = title,
                color = tvTextGray,
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 9.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            Spacer(Modifier.height(4.dp))

            Text(
                text = value,
                color = tvTextWhite,
                fontSize = 13.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
