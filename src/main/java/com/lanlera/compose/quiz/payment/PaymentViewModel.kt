/*
 * Runs a payment screen: it loads a category, asks the payment repository to create a payment,
 * then polls that payment's status until it reaches a final state or the poll window runs out. All
 * screen data lives in one state flow that each step changes by copying, and one-off actions (open
 * a URL, QR save result) go out through a channel. The polling job and current payment id are
 * shared between initiatePayment, onResume and startPolling. onResume and openCardCheckout do
 * nothing until initiatePayment has succeeded and the phase is AwaitingPayment.
 */
package com.lanlera.compose.quiz.payment

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.signinsignup.CategoryRepository
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PaymentViewModel(
    private val categoryRepository: CategoryRepository,
    private val paymentRepository: PaymentRepository,
    private val appContext: Context
) : ViewModel() {

    private val _uiState = MutableStateFlow(PaymentUiState())
    val uiState: StateFlow<PaymentUiState> = _uiState.asStateFlow()

    /**
     * A default Channel suspends send until a collector takes the event, and receiveAsFlow hands
     * each event to just one collector, so events are not replayed on re-collection.
     */
    private val _eventFlow = Channel<PaymentEvent>()
    val eventFlow: Flow<PaymentEvent> = _eventFlow.receiveAsFlow()

    /**
     * Holds at most one live polling loop, because startPolling cancels the previous job before
     * launching a new one.
     */
    private var pollingJob: Job? = null
    /**
     * Set only after a successful initiation, so onResume has nothing to restart before that.
     */
    private var currentPaymentId: String? = null

    private companion object {
        /**
         * Worked numbers: the fast phase makes 30000 / 2000 = 15 polls, and the rest of the window
         * makes (300000 - 30000) / 5000 = 54 polls. That is 69 delayed polls, plus one undelayed
         * poll when immediateFirst is true.
         */
        private const val POLL_WINDOW_MS = 5 * 60 * 1000L
        private const val FAST_PHASE_MS = 30 * 1000L
        private const val FAST_INTERVAL_MS = 2000L
        private const val SLOW_INTERVAL_MS = 5000L
    }

    fun loadCategory(categoryId: String) {
        val current = _uiState.value
        // Returns early only when the same category is already held and the phase is neither
        // Failed nor LoadingCategory; any other case fetches again.
        if (current.category?.id == categoryId && current.phase != PaymentPhase.Failed && current.phase != PaymentPhase.LoadingCategory) {
            return
        }

        _uiState.update { it.copy(phase = PaymentPhase.LoadingCategory, error = null) }

        viewModelScope.launch {
            when (val result = categoryRepository.getCategoryById(categoryId)) {
                is Result.Success -> {
                    // On error the previous category value is kept; only phase and error change.
                    _uiState.update { it.copy(category = result.data, phase = PaymentPhase.Ready) }
                }
                is Result.Error -> {
                    _uiState.update {
                        it.copy(
                            phase = PaymentPhase.Failed,
                            error = PaymentErrorMapper.map(result)
                        )
                    }
                }
            }
        }
    }

    fun initiatePayment(categoryId: String) {
        // A payment is already pending, so this re-shows it instead of creating a second one.
        if (_uiState.value.phase == PaymentPhase.AwaitingPayment) {
            _uiState.update { it.copy(returnedToDetail = false) }
            return
        }
        // Ignores repeat calls while a request is in flight.
        if (_uiState.value.phase == PaymentPhase.Initiating) return
        _uiState.update { it.copy(phase = PaymentPhase.Initiating, error = null) }

        viewModelScope.launch {
            when (val result = paymentRepository.initiatePayment(categoryId)) {
                is Result.Success -> {
                    _uiState.update {
                        it.copy(
                            phase = PaymentPhase.AwaitingPayment,
                            qrImageUrl = result.data.qrImageUrl,
                            transactionId = result.data.transactionId,
                            expiresAt = formatExpiresAt(result.data.expiresAt),
                            paymentUrl = result.data.paymentUrl,
                            selectedMethod = if (result.data.paymentUrl == null) PaymentMethod.QR else it.selectedMethod,
                            isOpeningCheckout = false,
                            returnedToDetail = false
                        )
                    }
                    // Stored before polling starts so that a later onResume can restart polling
                    // for this payment.
                    currentPaymentId = result.data.paymentId
                    startPolling(result.data.paymentId)
                }
                is Result.Error -> {
                    // Falls back to Ready rather than Failed, so the user can try to initiate
                    // again.
                    _uiState.update {
                        it.copy(
                            phase = PaymentPhase.Ready,
                            error = PaymentErrorMapper.map(result, R.string.payment_generation_failed)
                        )
                    }
                }
            }
        }
    }

    fun backToDetail() {
        // Only sets a flag: the phase stays as it was and any polling keeps running.
        if (_uiState.value.phase == PaymentPhase.AwaitingPayment || _uiState.value.phase == PaymentPhase.Expired) {
            _uiState.update { it.copy(returnedToDetail = true) }
        }
    }

    fun selectMethod(method: PaymentMethod) {
        if (method == PaymentMethod.CARD && _uiState.value.paymentUrl == null) return
        _uiState.update { it.copy(selectedMethod = method) }
    }

    fun openCardCheckout() {
        val url = _uiState.value.paymentUrl ?: return
        if (_uiState.value.phase != PaymentPhase.AwaitingPayment) return
        _uiState.update { it.copy(isOpeningCheckout = true) }
        viewModelScope.launch {
            // Sent from a coroutine because send may suspend until the UI collects the event.
            _eventFlow.send(PaymentEvent.OpenUrl(url))
        }
    }

    fun onResume() {
        val paymentId = currentPaymentId ?: return
        if (_uiState.value.phase != PaymentPhase.AwaitingPayment) return
        _uiState.update { it.copy(error = null) }
        // A restart resets elapsed to zero, so each resume opens a fresh five-minute window and
        // checks status at once.
        startPolling(paymentId, immediateFirst = true)
    }

    // Polls quickly during the first phase, then more slowly, until the poll window runs out.
    private fun startPolling(paymentId: String, immediateFirst: Boolean = false) {
        // Cancelling first keeps two loops from racing to write the phase.
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            var elapsed = 0L
            var first = immediateFirst

            while (elapsed < POLL_WINDOW_MS) {
                // When immediateFirst is set, the first pass skips the wait and polls at once.
                if (!first) {
                    val delayMs = if (elapsed < FAST_PHASE_MS) FAST_INTERVAL_MS else SLOW_INTERVAL_MS
                    delay(delayMs)
                    // Only delay time is counted, not request time, so real time spent can exceed
                    // the window.
                    elapsed += delayMs
                }
                first = false

                when (val statusResult = paymentRepository.getPaymentStatus(paymentId)) {
                    is Result.Success -> {
                        // Any status other than the three listed leaves the loop running.
                        when (statusResult.data.status) {
                            "COMPLETED" -> {
                                _uiState.update { it.copy(phase = PaymentPhase.Completed) }
                                return@launch
                            }
                            "EXPIRED" -> {
                                _uiState.update { it.copy(phase = PaymentPhase.Expired) }
                                return@launch
                            }
                            "FAILED" -> {
                                _uiState.update {
                                    it.copy(
                                        phase = PaymentPhase.Failed,
                                        error = UiText.StringResource(R.string.payment_not_completed)
                                    )
                                }
                                return@launch
                            }
                        }
                    }
                    is Result.Error -> {
                        // Only an unauthorized error ends polling; other errors are skipped and
                        // the next poll is tried.
                        if (statusResult.isUnauthorized()) {
                            _uiState.update {
                                it.copy(
                                    phase = PaymentPhase.Failed,
                                    error = PaymentErrorMapper.map(statusResult)
                                )
                            }
                            return@launch
                        }
                    }
                }
            }

            // Reached only when the window runs out without a final status. The phase stays
            // AwaitingPayment with a notice, so onResume can still restart polling.
            _uiState.update {
                it.copy(
                    phase = PaymentPhase.AwaitingPayment,
                    error = UiText.StringResource(R.string.payment_not_confirmed)
                )
            }
        }
    }

    private fun formatExpiresAt(iso: String?): String? {
        // Parsing expects UTC with milliseconds and a trailing Z. A value without milliseconds
        // throws and yields null, as does any other exception.
        if (iso.isNullOrBlank()) return null
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val date = sdf.parse(iso) ?: return null
            // The output formatter has no time zone set, so the time is shown in the device
            // default zone, with month names in Spanish.
            SimpleDateFormat("dd MMM, HH:mm", Locale("es", "ES")).format(date)
        } catch (e: Exception) {
            null
        }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    fun downloadQr(imageUrl: String, transactionId: String) {
        // Without gallery support, a failure event is sent and the downloading flag is never set.
        if (!QrSaver.isSupported()) {
            viewModelScope.launch {
                _eventFlow.send(PaymentEvent.QrDownloadResult(success = false))
            }
            return
        }
        // Ignores a second download while one is running.
        if (_uiState.value.isDownloadingQr) return
        _uiState.update { it.copy(isDownloadingQr = true) }
        viewModelScope.launch {
            // Any non-Success download result counts as not saved.
            val saved = when (val result = paymentRepository.downloadImage(imageUrl)) {
                is Result.Success -> QrSaver.saveQrToGallery(appContext, result.data, transactionId)
                else -> false
            }
            // The flag is cleared before sending, so the UI is unblocked even while send waits for
            // a collector.
            _uiState.update { it.copy(isDownloadingQr = false) }
            _eventFlow.send(PaymentEvent.QrDownloadResult(success = saved))
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops any status polls still scheduled for this payment.
        pollingJob?.cancel()
    }
}
