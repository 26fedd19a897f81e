/*
 * Provides the two layout pieces shared by the account screens: a top app bar whose buttons and
 * menu entries appear only for the callbacks supplied, and a scrolling column body. The bar keeps
 * one piece of local state, whether the avatar menu is open, and every menu action closes the menu
 * before it runs. SignInSignUpScreen applies the scaffold's padding outside the scroll and a fixed
 * margin inside it, so content scrolls within the area the bars leave.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R

/**
 * The top bar of the account and signed-in screens: back or close, a title, and for a signed-in
 * [user] the avatar menu with profile, settings, parent dashboard and sign-out (each shown when
 * its action is given).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignInSignUpTopAppBar(
    user: User? = null,
    title: String = "",
    onNavUp: (() -> Unit)? = null,
    onSignOut: (() -> Unit)? = null,
    onSettings: (() -> Unit)? = null,
    onDashboard: (() -> Unit)? = null,
    onProfile: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null,
) {
    // Plain remember, so the menu is closed again after a configuration change.
    var menuOpen by remember { mutableStateOf(false) }
    // For the navigation icon, onBack takes precedence over onNavUp. A screen passing both gets
    // onBack, and with neither given no icon is drawn.
    CenterAlignedTopAppBar(
        title = { Text(title, style = MaterialTheme.typography.titleMedium) },
        navigationIcon = {
            (onBack ?: onNavUp)?.let { back ->
                IconButton(onClick = back) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                }
            }
        },
        actions = {
            onClose?.let {
                // The close action is independent of the back icon, so a screen can show both at
                // once.
                IconButton(onClick = it) {
                    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.close))
                }
            }
            if (user is User.LoggedInUser) {
                // The avatar and its menu exist only for a LoggedInUser; for a null or any other
                // user nothing is shown, whatever actions are passed.
                IconButton(onClick = { menuOpen = true }) {
                    Image(
                        painterResource(R.drawable.ic_user),
                        contentDescription = stringResource(R.string.user_avatar),
                        modifier = Modifier.size(32.dp)
                    )
                }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // The list order fixes the menu order: profile, settings, parent panel, sign
                    // out. A null action drops its entry, so passing only onSignOut gives a
                    // one-item menu.
                    listOf(
                        R.string.profile to onProfile,
                        R.string.settings_title to onSettings,
                        R.string.dashboard_parent_panel to onDashboard,
                        R.string.sign_out to onSignOut,
                    ).forEach { (label, action) ->
                        action?.let {
                            // Closing the menu before calling the action resets the menu state
                            // whichever entry is chosen.
                            DropdownMenuItem(
                                text = { Text(stringResource(label)) },
                                onClick = {
                                    menuOpen = false
                                    it()
                                }
                            )
                        }
                    }
                }
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = MaterialTheme.colorScheme.background)
    )
}

/** The scrolling body of the account screens, inside the scaffold's padding. */
@Composable
fun SignInSignUpScreen(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    content: @Composable () -> Unit,
) {
    // Order matters here. padding(contentPadding) comes before verticalScroll, which keeps the
    // scroll region clear of the scaffold's bars. The 20/16 dp padding comes after it, which makes
    // the margin part of the scrolled content, so it moves with the fields.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(contentPadding)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp)
    ) {
        content()
    }
}
