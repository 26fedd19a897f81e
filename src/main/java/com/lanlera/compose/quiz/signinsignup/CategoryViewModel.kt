/*
 * Exposes a category fetched by id through a StateFlow, with a loading flag raised while each
 * fetchCategory call runs; callers must run it inside a coroutine.
 */
package com.lanlera.compose.quiz.signinsignup

import android.util.Log
import androidx.lifecycle.ViewModel
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CategoryViewModel(
    private val categoryRepository: CategoryRepository,
) : ViewModel() {

    /**
     * Starts as a success holding null, so observers see no category before the first fetch.
     */
    private val _category = MutableStateFlow<Result<Category?>>(Result.Success(null))
    val category: StateFlow<Result<Category?>> = _category

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    suspend fun fetchCategory(id: String) {
        _isLoading.value = true
        try {
            val result = categoryRepository.getCategoryById(id)
            _category.value = result
        } catch (e: Exception) {
            // The previous category value is kept on an exception, and the failure is only logged.
            Log.e("CategoryViewModel", "Error fetching category", e)
        } finally {
            _isLoading.value = false
        }
    }
}
