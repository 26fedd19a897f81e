package com.lanlera.compose.quiz.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.signinsignup.UserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val dashboardRepository: DashboardRepository
) : ViewModel() {

    // ── Dashboard data ────────────────────────────────────────────────────────
    private val _uiState = MutableStateFlow<DashboardUiState>(DashboardUiState.Loading)
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    /**
     * Last successful fetch result. refresh shows it while refetching, and lock clears it.
     */
    private var cachedDashboard: UserDashboard? = null

    // ── PIN state ─────────────────────────────────────────────────────────────
    // null = still checking, true = has PIN, false = no PIN
    private val _hasPin = MutableStateFlow<Boolean?>(null)
    val hasPin: StateFlow<Boolean?> = _hasPin.asStateFlow()

    // false = locked, true = dashboard unlocked
    private val _isUnlocked = MutableStateFlow(false)
    val isUnlocked: StateFlow<Boolean> = _isUnlocked.asStateFlow()

    // ── Sync error (only set when cached data is being shown) ─────────────────
    private val _syncErrorMessage = MutableStateFlow<String?>(null)
    val syncErrorMessage: StateFlow<String?> = _syncErrorMessage.asStateFlow()

    fun clearSyncError() {
        _syncErrorMessage.value = null
    }

    init {
        // Runs once per ViewModel, so call checkPin again after a PIN is stored or removed.
        checkPin()
    }

    /** Checks if a PIN is stored. */
    fun checkPin() {
        // The stored-PIN lookup runs on IO, and hasPin stays null until it finishes.
        viewModelScope.launch(Dispatchers.IO) {
            _hasPin.value = UserRepository.getStoredPin() != null
        }
    }

    /** Locks the dashboard. */
    fun lock() {
        _isUnlocked.value = false
        // Clear cached data so stale results from the previous session are not flashed
        // on the next unlock before the network response arrives.
        cachedDashboard = null
    }

    /** Unlocks the dashboard and starts loading data in background. */
    fun unlockAndLoad() {
        _isUnlocked.value = true
        // The flag must be set first because refresh returns early while locked.
        refresh()
    }

    /**
     * Fetches dashboard data in the background. No-ops while locked.
     *
     * Strategy (cache-then-refresh):
     *  - Cache present : show DashboardUiState.Data(cached) immediately, fetch in background.
     *                    On success emit new data. On error set syncErrorMessage — user sees stale data.
     *  - No cache      : show DashboardUiState.Loading, fetch.
     *                    On success cache and emit Data. On error emit DashboardUiState.Error.
     */
    fun refresh() {
        // While locked, no fetch starts and uiState is left untouched.
        if (!_isUnlocked.value) return

        // Read before launching, so the whole fetch sees one cache state even if lock clears it
        // meanwhile.
        val cached = cachedDashboard
        viewModelScope.launch {
            if (cached != null) {
                // Show stale data right away; user never sees a loading screen
                _uiState.value = DashboardUiState.Data(cached)
            } else {
                _uiState.value = DashboardUiState.Loading
            }

            when (val result = dashboardRepository.fetchDashboard()) {
                is Result.Success -> {
                    // Locked meanwhile: lock() cleared the cache, and the next unlock fetches again.
                    if (!_isUnlocked.value) return@launch
                    // Only a success replaces the cache, so errors leave the previous copy in
                    // place.
                    cachedDashboard = result.data
                    _uiState.value = DashboardUiState.Data(result.data)
                }
                is Result.Error -> {
                    if (cached != null) {
                        // Silently keep showing cached data; surface a brief sync error
                        _syncErrorMessage.value = result.message
                    } else {
                        // Only reached with no cache, so Error replaces Loading and hides no data.
                        _uiState.value = DashboardUiState.Error(result.message, result.httpCode)
                    }
                }
                else -> {}
            }
        }
    }
}
